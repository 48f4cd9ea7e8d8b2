/*
 * Holds a date string, an int score and an int type with plain accessors; startDate stays text, so
 * ordering records by it relies on the string's format.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A mood record in the mood history.
 */
public class V4MoodData implements Serializable {

    private String startDate;
    private int score;
    private int type;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
