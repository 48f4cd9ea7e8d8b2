/*
 * Holds one single training: id, title, description, comment, image, a readability flag, state, a
 * train count and a user count. Each field has a plain getter and setter, with no checks.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A single training (knowledge, action or mindfulness course).
 */
public class PlanSingle implements Serializable {

    private int id;
    private String title;
    private String descs;
    /**
     * comment is a separate string from descs, and either may be null when unset.
     */
    private String comment;
    private String image;
    /**
     * An int, not a boolean; nothing here restricts it to two values.
     */
    private int isReadable;
    /**
     * A raw int with no constants or range.
     */
    private int state;
    /**
     * trainCount and userNum are separate counts, and neither is derived from the other.
     */
    private int trainCount;
    private int userNum;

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

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIsReadable() {
        return isReadable;
    }

    public void setIsReadable(int isReadable) {
        this.isReadable = isReadable;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTrainCount() {
        return trainCount;
    }

    public void setTrainCount(int trainCount) {
        this.trainCount = trainCount;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }
}
