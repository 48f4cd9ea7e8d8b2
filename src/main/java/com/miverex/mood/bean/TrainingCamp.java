/*
 * Carries nineteen fields, mostly ints and strings, each with a getter and setter and no logic
 * between them; the int type field is stored like any other, and nothing here branches on it.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A training camp, reading party or audio course.
 */
public class TrainingCamp implements Serializable {

    private int id;
    /**
     * An int code with no meaning assigned in this class; any branching on it happens in callers.
     */
    private int type;
    private String title;
    /**
     * Stored separately from title; nothing derives one from the other, so both must be set when
     * an item is built by hand.
     */
    private String shortTitle;
    /**
     * The three image strings are independent; none falls back to another when null.
     */
    private String image;
    private String thumbImage;
    private String bannerImage;
    private String teacher;
    private String trainTime;
    private String mark;
    private int status;
    /**
     * These counters default to 0 and are never updated by the class itself; they reflect whatever
     * was last set or deserialized.
     */
    private int attendNum;
    private int recordNum;
    private int tweetNum;
    /**
     * The is-prefixed fields are ints, not booleans, so callers compare them against numbers; each
     * defaults to 0.
     */
    private int isAttend;
    private int isPreferential;
    private int isHasNeedPayCourse;
    /**
     * charge is a double while preferentialCharge is a String, so comparing or subtracting them
     * needs the string parsed first, and a double cannot hold every decimal amount exactly.
     */
    private double charge;
    private String preferentialCharge;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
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

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTrainTime() {
        return trainTime;
    }

    public void setTrainTime(String trainTime) {
        this.trainTime = trainTime;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAttendNum() {
        return attendNum;
    }

    public void setAttendNum(int attendNum) {
        this.attendNum = attendNum;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    public int getTweetNum() {
        return tweetNum;
    }

    public void setTweetNum(int tweetNum) {
        this.tweetNum = tweetNum;
    }

    public int getIsAttend() {
        return isAttend;
    }

    public void setIsAttend(int isAttend) {
        this.isAttend = isAttend;
    }

    public int getIsPreferential() {
        return isPreferential;
    }

    public void setIsPreferential(int isPreferential) {
        this.isPreferential = isPreferential;
    }

    public int getIsHasNeedPayCourse() {
        return isHasNeedPayCourse;
    }

    public void setIsHasNeedPayCourse(int isHasNeedPayCourse) {
        this.isHasNeedPayCourse = isHasNeedPayCourse;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public String getPreferentialCharge() {
        return preferentialCharge;
    }

    public void setPreferentialCharge(String preferentialCharge) {
        this.preferentialCharge = preferentialCharge;
    }
}
