/*
 * Stores ten personal fields with plain accessors and no checks; no field is derived from another.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * The user's medical record basics.
 */
public class UserBasicInfo implements Serializable {

    private String name;
    /**
     * gender and isMarried are int codes, not booleans or enums; this class gives their values no
     * meaning, and both default to 0.
     */
    private int gender;
    /**
     * age and birthday are stored separately and never reconciled here, so changing one leaves the
     * other as it was.
     */
    private int age;
    private String birthday;
    private int isMarried;
    private String tel;
    private String wxid;
    private String history;
    /**
     * city and cityId sit side by side; setting one leaves the other unchanged, so a city change
     * needs both set.
     */
    private String city;
    private int cityId;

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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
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
}
