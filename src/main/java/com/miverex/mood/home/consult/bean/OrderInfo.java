/*
 * Serializable bean with plain getters and setters and no logic. It holds the ids that pick what
 * is booked (consultant, consult, subject, mode and problem) and the order's terms: type, subject
 * type, count, energy currency and channel. It also holds the client's personal and contact
 * details and a health record with text and image fields. Int fields start at 0 and String fields
 * at null until a setter runs. Being Serializable, the whole order can be passed between screens
 * in an Intent or Bundle extra.
 */
package com.miverex.mood.home.consult.bean;

import java.io.Serializable;

/**
 * A consultation order being filled in, with the client's record.
 */
public class OrderInfo implements Serializable {

    /**
     * Like every int field here, these ids stay 0 until set, so this class cannot tell an unset id
     * from a real id of 0.
     */
    private int consultantId;
    private int consultId;
    private int subjectId;
    private int modeId;
    private int problemId;
    private int type;
    private int consultSubjectType;
    /**
     * Plain ints, so the count and the energy currency amount hold whole units only, with no check
     * for negative values.
     */
    private int consultCount;
    private int energyCurrency;
    private String channel;
    private String consultName;
    private String name;
    private int gender;
    /**
     * Kept as a String; nothing here parses it or checks its format.
     */
    private String birthday;
    /**
     * The city name and cityId are separate fields that this class does not keep in step. Setting
     * one leaves the other unchanged.
     */
    private String city;
    private int cityId;
    private int isMarried;
    /**
     * The contact fields are independent Strings with no validation here, and any of them may stay
     * null.
     */
    private String tel;
    private String wxid;
    private String wxname;
    private String qq;
    private String email;
    private String history;
    private int isSeeingDoctor;
    private String illnessState;
    /**
     * A single String, not a list, so several images must be joined into it by whoever fills it.
     * This class neither joins nor splits it.
     */
    private String illnessStateImages;
    private String medicineRecord;
    /**
     * Same form as illnessStateImages: one String that this class never joins or splits.
     */
    private String medicineRecordImages;

    public int getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(int consultantId) {
        this.consultantId = consultantId;
    }

    public int getConsultId() {
        return consultId;
    }

    public void setConsultId(int consultId) {
        this.consultId = consultId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public int getProblemId() {
        return problemId;
    }

    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getConsultSubjectType() {
        return consultSubjectType;
    }

    public void setConsultSubjectType(int consultSubjectType) {
        this.consultSubjectType = consultSubjectType;
    }

    public int getConsultCount() {
        return consultCount;
    }

    public void setConsultCount(int consultCount) {
        this.consultCount = consultCount;
    }

    public int getEnergyCurrency() {
        return energyCurrency;
    }

    public void setEnergyCurrency(int energyCurrency) {
        this.energyCurrency = energyCurrency;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getConsultName() {
        return consultName;
    }

    public void setConsultName(String consultName) {
        this.consultName = consultName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getIsMarried() {
        return isMarried;
    }

    public void setIsMarried(int isMarried) {
        this.isMarried = isMarried;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public String getWxname() {
        return wxname;
    }

    public void setWxname(String wxname) {
        this.wxname = wxname;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public int getIsSeeingDoctor() {
        return isSeeingDoctor;
    }

    public void setIsSeeingDoctor(int isSeeingDoctor) {
        this.isSeeingDoctor = isSeeingDoctor;
    }

    public String getIllnessState() {
        return illnessState;
    }

    public void setIllnessState(String illnessState) {
        this.illnessState = illnessState;
    }

    public String getIllnessStateImages() {
        return illnessStateImages;
    }

    public void setIllnessStateImages(String illnessStateImages) {
        this.illnessStateImages = illnessStateImages;
    }

    public String getMedicineRecord() {
        return medicineRecord;
    }

    public void setMedicineRecord(String medicineRecord) {
        this.medicineRecord = medicineRecord;
    }

    public String getMedicineRecordImages() {
        return medicineRecordImages;
    }

    public void setMedicineRecordImages(String medicineRecordImages) {
        this.medicineRecordImages = medicineRecordImages;
    }
}
