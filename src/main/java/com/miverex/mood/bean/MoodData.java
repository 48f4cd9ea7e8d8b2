/*
 * Holds one mood point: a creation-time string and an int score, both read-only through getters.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 心情数据
 */
public class MoodData implements Serializable {

    private String createTime;
    private int score;

    public String getCreateTime() {
        return createTime;
    }

    public int getScore() {
        return score;
    }
}
