/*
 * Serializable record of one consultation form, with text for illness state, medication record,
 * history and handling result, two picture lists, and the same order, subject and fee fields
 * ConsultOrder carries, all behind plain getters and setters. Unlike ConsultOrder it has no
 * consultMoney, consultMinute or createTime, and its isFinish comment lists only two states.
 */
package com.miverex.mood.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 问诊单实体类
 */
public class ConsultRecord implements Serializable {
	
	/**
	 * Both picture lists start as empty ArrayLists, so a new record returns an empty list rather
	 * than null until a setter replaces it.
	 */
	private List<Picture> illnessStateImages=new ArrayList<>();
	private String history;

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	/**
	 * Returns the live list, not a copy, so pictures a caller adds stay in this record.
	 */
	public List<Picture> getIllnessStateImages() {
		return illnessStateImages;
	}

	/**
	 * Replaces the list reference outright; passing null makes later getter calls return null.
	 */
	public void setIllnessStateImages(List<Picture> illnessStateImages) {
		this.illnessStateImages = illnessStateImages;
	}

	public List<Picture> getMedicineRecordImages() {
		return medicineRecordImages;
	}

	public void setMedicineRecordImages(List<Picture> medicineRecordImages) {
		this.medicineRecordImages = medicineRecordImages;
	}

	/**
	 * Paired with the medicationRecord text and given the same empty-list default and live-list
	 * getter as illnessStateImages.
	 */
	private List<Picture> medicineRecordImages=new ArrayList<>();
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 是否在就诊 0：不在   1：在
	 */
	private int isSeeingDoctor;

	/**
	 * 处理意见
	 */
	private String result;



	private String title;
	/**
	 * An unset record reads as 0, the not-seeing-a-doctor value in the comment above.
	 */
	public int getIsSeeingDoctor() {
		return isSeeingDoctor;
	}
	public void setIsSeeingDoctor(int isSeeingDoctor) {
		this.isSeeingDoctor = isSeeingDoctor;
	}
	/**
	 * Free text with no default, so it is null until set.
	 */
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMedicationRecord() {
		return medicationRecord;
	}
	public void setMedicationRecord(String medicationRecord) {
		this.medicationRecord = medicationRecord;
	}
	public String getIllnessState() {
		return illnessState;
	}
	public void setIllnessState(String illnessState) {
		this.illnessState = illnessState;
	}
	private String medicationRecord;
	private String illnessState;
	private String hospital;
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public int getConsultType() {
		return consultType;
	}
	public void setConsultType(int consultType) {
		this.consultType = consultType;
	}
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
	 * 当前用户问诊是否结束的标记   0：代表没有结束     1：代表结束
	 */
	private int isFinish;
	/**
	 * 0：这里的返回subjectId 就是他的id。  else 1：这里返回的subjectId 是专家的id。
	 */
	private int subjectType;
	/**
	 * 此字段 根据上面的字段来显示  可能是专家  可能是病人
	 */
	private int subjectId;
	/**
	 * 总的问诊问题数量
	 */
	private int totalConsultCount ;
	private String thumbImage;
	private String money;

	/**
	 * An unset isFinish reads as 0, the not-finished value.
	 */
	public int getIsFinish() {
		return isFinish;
	}
	public void setIsFinish(int isFinish) {
		this.isFinish = isFinish;
	}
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
	/**
	 * Kept as a String as in ConsultOrder, so the amount passes through as text with no numeric
	 * handling.
	 */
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
	/**
	 * name and id are not validated; an unset id simply reads as 0.
	 */
	private String name;
	private int id;
	
	
}
