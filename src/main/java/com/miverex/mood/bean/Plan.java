/*
 * Holds one plan-list entry: id, title, description, image, level, status, a duration split into a
 * number and a unit, and a user count. Each field has a plain getter and setter.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A training plan in the plan list.
 */
public class Plan implements Serializable {

    private int id;
    private String title;
    private String descs;
    private String image;
    /**
     * level and status are raw ints with no ranges or constants in this class.
     */
    private int level;
    private int status;
    /**
     * timeNum and timeUnit are kept apart and never joined here, so a display label needs both of
     * them.
     */
    private int timeNum;
    private String timeUnit;
    /**
     * A plain count with no bounds check.
     */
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimeNum() {
        return timeNum;
    }

    public void setTimeNum(int timeNum) {
        this.timeNum = timeNum;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }
}
