/*
 * Holds one mindfulness order for display: title, thumbnail, money and creation time, all strings
 * with plain getters and setters.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 正念订单
 */
public class MindOrder implements Serializable {

    private String title;
    private String thumbImage;
    /**
     * Money is a string, so it is never used in arithmetic here and keeps whatever formatting it
     * was given.
     */
    private String money;
    private String createTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
