/*
 * Holds one counselor's profile as a serializable data object: identity, display text, image
 * addresses, consultation options with their fees, and booking state. The class has no logic
 * beyond get/set pairs, so each value is whatever was last set. Support options such as video,
 * voice and home visits are ints rather than booleans, and every money amount is a String that
 * callers must parse before doing arithmetic. Only three fields start non-null: consultMinute as
 * "0", thumbImage as an empty string and problems as an empty list; every other reference field
 * starts null.
 */
package com.miverex.mood.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 咨询师信息
 */
public class Counselor implements Serializable {

    /**
     * Counselor id; stays 0 until setId is called, since int fields default to zero.
     */
    private int id;
    /**
     * Int flag rather than a boolean; this class never reads it, so its allowed values come from
     * whoever fills it.
     */
    private int isFull;
    /**
     * 咨询师姓名
     */
    private String name;
    /**
     * 咨询次数
     */
    private int recordNum;
    /**
     * 回执消息
     */
    private String reback;
    /**
     * 介绍
     */
    private String descs;
    /**
     * 擅长
     */
    private String title;
    /**
     * 微博数
     */
    private int tweetNum;
    /**
     * 头像地址
     */
    private String image;
    /**
     * 视频费用
     */
    private String videoMoney;
    /**
     * 是否有视频咨询
     */
    private int hasVideo;
    /**
     * 是否有语音咨询
     */
    private int hasVoice;
    /**
     * 语音费用
     */
    private String voiceMoney;
    /**
     * 最小费用
     */
    private String minMoney;
    /**
     * 风格
     */
    private String style;
    /**
     * 擅长领域
     */
    private String area;
    /**
     * 咨询类型
     */
    private int consultType;
    /**
     * 医院
     */
    private String hospital;
    /**
     * 领域
     */
    private String section;

    /**
     * Starts as "0", so getConsultMinute returns that text instead of null before any set;
     * setConsultMinute can still store null.
     */
    private String consultMinute = "0";
    /**
     *层级描述
     */
    private String timeDesc;

    /**
     * 工作经历
     */
    private String experience;
    /**
     * 背景
     */
    private String background;
    /**
     * 收费标准描述
     */
    private String chargeDesc;
    /**
     * 评论
     */
    private String mark;

    /**
     * Kept as unparsed text; no formatting is applied here, unlike the date getters in KScoreData
     * and SelfExamScore.
     */
    private String consultDate;

    private int status;

    /**
     * subjectUserId, subjectType and subjectId are three independent ints; nothing here links
     * them.
     */
    private int subjectUserId;

    private int subjectType;
    /**
     * 积分
     */
    private float score;

    /**
     * Upper fee as a String, paired with minMoney; nothing here checks that it is numeric or at
     * least minMoney.
     */
    private String maxMoney;
    /**
     * 融云id
     */
    private String rongUserId;

    /**
     * 咨询问题
     */
    private List<CounsultField> problems = new ArrayList<>();

    /**
     * Separate from image and thumbImage; the three picture fields are set and read independently.
     */
    private String photo;

    /**
     * Defaults to an empty string, so reading it before any set gives "" rather than null.
     */
    private String thumbImage = "";

    /**
     * Kept as text like consultMinute but, unlike it, starts null.
     */
    private String callMinute;

    private int isStopExam;

    private int subjectId;

    /**
     * 上门费
     **/
    private String interViewMoney;

    /**
     * 是否支持上门
     **/
    private int hasInterView;
    /**
     * isOnline and reservationType are plain ints that read 0 until set.
     */
    private int isOnline;
    private int reservationType;

    public int getReservationType() {
        return reservationType;
    }

    public void setReservationType(int reservationType) {
        this.reservationType = reservationType;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getInterViewMoney() {
        return interViewMoney;
    }

    public void setInterViewMoney(String interViewMoney) {
        this.interViewMoney = interViewMoney;
    }

    public int getHasInterView() {
        return hasInterView;
    }

    public void setHasInterView(int hasInterView) {
        this.hasInterView = hasInterView;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getIsStopExam() {
        return isStopExam;
    }

    public void setIsStopExam(int isStopExam) {
        this.isStopExam = isStopExam;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this counselor.
     */
    public List<CounsultField> getProblems() {
        return problems;
    }

    /**
     * Keeps the caller's reference; passing null makes later getProblems calls return null instead
     * of the initial empty list.
     */
    public void setProblems(List<CounsultField> problems) {
        this.problems = problems;
    }

    public String getCallMinute() {
        return callMinute;
    }

    public void setCallMinute(String callMinute) {
        this.callMinute = callMinute;
    }

    /**
     * Score is a float, unlike the int counts recordNum and tweetNum.
     */
    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getConsultMinute() {
        return consultMinute;
    }

    public void setConsultMinute(String consultMinute) {
        this.consultMinute = consultMinute;
    }

    public String getRongUserId() {
        return rongUserId;
    }

    public void setRongUserId(String rongUserId) {
        this.rongUserId = rongUserId;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public int getSubjectUserId() {
        return subjectUserId;
    }

    public void setSubjectUserId(int subjectUserId) {
        this.subjectUserId = subjectUserId;
    }

    public String getConsultDate() {
        return consultDate;
    }

    public void setConsultDate(String consultDate) {
        this.consultDate = consultDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getConsultType() {
        return consultType;
    }

    public void setConsultType(int consultType) {
        this.consultType = consultType;
    }

    public int getTweetNum() {
        return tweetNum;
    }

    public void setTweetNum(int tweetNum) {
        this.tweetNum = tweetNum;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getVideoMoney() {
        return videoMoney;
    }

    public void setVideoMoney(String videoMoney) {
        this.videoMoney = videoMoney;
    }

    public int getHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(int hasVoice) {
        this.hasVoice = hasVoice;
    }

    public String getVoiceMoney() {
        return voiceMoney;
    }

    public void setVoiceMoney(String voiceMoney) {
        this.voiceMoney = voiceMoney;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getChargeDesc() {
        return chargeDesc;
    }

    public void setChargeDesc(String chargeDesc) {
        this.chargeDesc = chargeDesc;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    /**
     * Replaces the empty-string default with whatever is passed, including null.
     */
    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the lower fee text exactly as set; no parsing or formatting is applied.
     */
    public String getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(String minMoney) {
        this.minMoney = minMoney;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsFull() {
        return isFull;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    public String getReback() {
        return reback;
    }

    public void setReback(String reback) {
        this.reback = reback;
    }

    public String getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(String maxMoney) {
        this.maxMoney = maxMoney;
    }
}
