/*
 * Serializable record of one consultation order, holding its parties, money, timing and state
 * behind plain getters and setters. Unset ints read as 0 and unset strings as null, except
 * consultMoney and consultMinute, which start as "0".
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/***
 * 问诊订单实体类
 */
public class ConsultOrder implements Serializable{

	private int id;
	private String name;
	/**
	 * money and consultMoney are both Strings, so amounts are kept as text and no arithmetic or
	 * format check happens here.
	 */
	private String money;

	/**
	 * Defaulting to "0" makes the getter return "0" rather than null when the field was never set,
	 * unless a caller passes null to the setter.
	 */
	private String consultMoney="0";


	public String getConsultMoney() {
		return consultMoney;
	}

	public void setConsultMoney(String consultMoney) {
		this.consultMoney = consultMoney;
	}

	public String getConsultMinute() {
		return consultMinute;
	}

	public void setConsultMinute(String consultMinute) {
		this.consultMinute = consultMinute;
	}

	/**
	 * Same "0" default as consultMoney, also held as text rather than a number.
	 */
	private String consultMinute="0";


	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * createTime and consultDate are both Strings, so no date parsing happens in this class.
	 */
	private String createTime;
	public int getConsultType() {
		return consultType;
	}
	public void setConsultType(int consultType) {
		this.consultType = consultType;
	}
	private String hospital;
	private int consultType; //0 匿名     1 实名
	private String image;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getConsultDate() {
		return consultDate;
	}
	public void setConsultDate(String consultDate) {
		this.consultDate = consultDate;
	}
	private String consultDate;
	private int orderId;
	/**
	 * 被问诊接收人主键   也为 接收人得主键
	 */
	private int subjectUserId;
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public int getSubjectUserId() {
		return subjectUserId;
	}
	public void setSubjectUserId(int subjectUserId) {
		this.subjectUserId = subjectUserId;
	}
	/**
	 * 当前能问诊的 次数
	 */
	private int consultCount;
	public int getConsultCount() {
		return consultCount;
	}
	public void setConsultCount(int consultCount) {
		this.consultCount = consultCount;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	private String section;
	
	/**
	 * 问诊结束标记： 
	 * 0：  正在问诊中
	 * 1：   已经问诊完毕。 
	 * 2：   被拉黑
	 */
	private int isFinish;
	/**
	 * 0：返回	subjectId 就是他的id。  
	 * 1：返回subjectId 就是专家的id。
	 */
	private int subjectType;
	/**
	 * 此字段 根据上面的字段来显示  可能是专家  可能是病人
	 */
	private int subjectId;
	/**
	 * 下面是 专家的一些数据
	 */
	private int totalConsultCount ;
	private String thumbImage;
	
	/**
	 * isFinish has no initializer, so an order whose state was never set reads as 0, the first
	 * state listed above.
	 */
	public int getIsFinish() {
		return isFinish;
	}
	public void setIsFinish(int isFinish) {
		this.isFinish = isFinish;
	}
	/**
	 * subjectType decides how subjectId is read; the class does not check the pair, so callers
	 * must read the two together.
	 */
	public int getSubjectType() {
		return subjectType;
	}
	public void setSubjectType(int subjectType) {
		this.subjectType = subjectType;
	}
	public int getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	public int getTotalConsultCount() {
		return totalConsultCount;
	}
	public void setTotalConsultCount(int totalConsultCount) {
		this.totalConsultCount = totalConsultCount;
	}
	public String getThumbImage() {
		return thumbImage;
	}
	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	
	
}
