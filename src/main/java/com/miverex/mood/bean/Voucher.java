/*
 * Carries nine fields with plain accessors and no logic; price and end time are held as strings
 * rather than numbers or dates.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A voucher (coupon); refType and refId name what it is for.
 */
public class Voucher implements Serializable {

    /**
     * Two distinct ids are kept; neither is derived from or checked against the other.
     */
    private int id;
    private int couponId;
    private String title;
    private String image;
    /**
     * A String, so any arithmetic on the price needs a parse first, and that parse fails on
     * non-numeric text.
     */
    private String price;
    private String endTimeStr;
    /**
     * An int code with no meaning given here; like every int field it defaults to 0.
     */
    private int status;
    private int refType;
    private int refId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRefType() {
        return refType;
    }

    public void setRefType(int refType) {
        this.refType = refType;
    }

    public int getRefId() {
        return refId;
    }

    public void setRefId(int refId) {
        this.refId = refId;
    }
}
