/*
 * Holds one FM item whose id and title are fixed, while tweetNum and isCollect have setters, so
 * the count and the collect flag can change locally.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * FM
 */
public class Fm implements Serializable {

    private int id;
    private String title;
    private int tweetNum;
    private int isCollect;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTweetNum() {
        return tweetNum;
    }

    public void setTweetNum(int tweetNum) {
        this.tweetNum = tweetNum;
    }

    public int getIsCollect() {
        return isCollect;
    }

    /**
     * isCollect is an int flag; nothing here limits it to 0 or 1.
     */
    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }
}
