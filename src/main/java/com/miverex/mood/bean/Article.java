/*
 * Holds one article's id, title, thumbnail and counts; id, tweetNum and isCollect can change after
 * the object is built, while title and thumbImage have no setter.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 文章
 */
public class Article implements Serializable {

    private int id;
    private String title;
    private int tweetNum;
    /**
     * An int flag rather than a boolean; nothing here gives its values a meaning.
     */
    private int isCollect;
    private String thumbImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public String getThumbImage() {
        return thumbImage;
    }
}
