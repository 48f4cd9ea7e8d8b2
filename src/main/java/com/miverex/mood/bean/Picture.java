package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * An image of a post or record: full url, thumbnail url (a local path while it is being picked), id and slot number.
 */
public class Picture implements Serializable {

    private int id;
    private String url;
    private String thumbUrl;
    private int orderNo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
