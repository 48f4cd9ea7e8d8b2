/*
 * Holds one chapter's fields, each with a getter and a setter; being Serializable, the object can
 * travel in an Intent extra or a Bundle.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 音频课程章节
 */
public class Course implements Serializable {

    private int id;
    private String title;
    private String subTitle;
    private String imgUrl;
    private String video;
    /**
     * The duration stays a string in whatever form it was given; nothing here parses it.
     */
    private String videoTime;
    /**
     * A count held as given; nothing here increases it.
     */
    private int recordNum;
    /**
     * An int flag rather than a boolean; this class gives its values no meaning.
     */
    private int isNeedPay;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    public int getIsNeedPay() {
        return isNeedPay;
    }

    public void setIsNeedPay(int isNeedPay) {
        this.isNeedPay = isNeedPay;
    }
}
