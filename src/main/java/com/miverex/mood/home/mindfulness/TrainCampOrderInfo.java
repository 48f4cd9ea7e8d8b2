/*
 * Holds the values of one training camp order in plain fields with getters and setters. Because it
 * is Serializable, it can be passed between screens in Intent extras or bundles. Nothing here
 * checks or links the fields, so any combination of values, including nulls, is accepted.
 */
package com.miverex.mood.home.mindfulness;

import java.io.Serializable;

/**
 * A training camp order being filled in.
 */
public class TrainCampOrderInfo implements Serializable {

    /**
     * This field, energyCurrency and couponId all read as 0 until set, so a stored 0 cannot be
     * told apart from a value that was never set.
     */
    private int trainingCampId;
    /**
     * Every String field stays null until its setter is called.
     */
    private String name;
    private String tel;
    private String wxid;
    private String wxname;
    private String qq;
    private String email;
    private String channel;
    private int energyCurrency;
    private int couponId;

    public int getTrainingCampId() {
        return trainingCampId;
    }

    public void setTrainingCampId(int trainingCampId) {
        this.trainingCampId = trainingCampId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getEnergyCurrency() {
        return energyCurrency;
    }

    public void setEnergyCurrency(int energyCurrency) {
        this.energyCurrency = energyCurrency;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }
}
