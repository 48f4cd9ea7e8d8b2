/*
 * Holds one live-stream entry with text, image and play fields, counters and int flags. Only
 * tweetNum and isCollect have setters, so every other field keeps the value it was given when the
 * object was filled.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 直播
 */
public class Live implements Serializable {

    private int id;
    private String title;
    private String descs;
    private String image;
    private String dept;
    private String socialTime;
    /**
     * attendNum, starNum and tweetNum are plain ints; only tweetNum can be changed afterwards.
     */
    private int attendNum;
    private int starNum;
    private int tweetNum;
    /**
     * isStar, isCollect, isVideo and isHerald are ints, not booleans, and this class gives them no
     * meaning or range.
     */
    private int isStar;
    private int isCollect;
    private int isVideo;
    private int isHerald;
    /**
     * A string that is never parsed here, so its format is whatever it was given.
     */
    private String playTime;
    private String playUrl;
    private String videoImage;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescs() {
        return descs;
    }

    public String getImage() {
        return image;
    }

    public String getDept() {
        return dept;
    }

    public String getSocialTime() {
        return socialTime;
    }

    public int getAttendNum() {
        return attendNum;
    }

    public int getStarNum() {
        return starNum;
    }

    public int getTweetNum() {
        return tweetNum;
    }

    public void setTweetNum(int tweetNum) {
        this.tweetNum = tweetNum;
    }

    public int getIsStar() {
        return isStar;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public int getIsHerald() {
        return isHerald;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getVideoImage() {
        return videoImage;
    }
}
