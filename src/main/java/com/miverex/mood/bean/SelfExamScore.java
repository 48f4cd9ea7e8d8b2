/*
 * Stores one self-test result: anxiety and depression scores with their degrees, plus a date that
 * the getter turns into month/day text. The date handling is the same as in KScoreData.
 */
package com.miverex.mood.bean;

import com.miverex.mood.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 自评测试分数
 */
public class SelfExamScore implements Serializable{

    /** 焦虑程度 **/
    private int anxiousDegree;
    /** 抑郁程度 **/
    private int depressedDegree;
    /** 抑郁分数 **/
    private int depressedScore;
    /** 焦虑分数 **/
    private int anxiousScore;
    /**
     * Raw date text as set; only getDate reads it, expecting the date-only or full date-time form.
     */
    private String date;

    public SelfExamScore() {
    }

    /**
     * A 10-character value goes through yyyy-MM-dd, any other length through yyyy-MM-dd HH:mm:ss,
     * then prints MM/dd; a null date throws on length() before any parsing.
     */
    public String getDate() {
        Date mDate;
        if (date.length() == 10) {
            mDate = StringUtils.convertToDate(date, "yyyy-MM-dd");
        } else {
            mDate = StringUtils.convertToDate(date, "yyyy-MM-dd HH:mm:ss");
        }
        return StringUtils.dateFormat(mDate, "MM/dd");
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAnxiousDegree() {
        return anxiousDegree;
    }

    public void setAnxiousDegree(int anxiousDegree) {
        this.anxiousDegree = anxiousDegree;
    }

    public int getDepressedDegree() {
        return depressedDegree;
    }

    public void setDepressedDegree(int depressedDegree) {
        this.depressedDegree = depressedDegree;
    }

    public int getDepressedScore() {
        return depressedScore;
    }

    public void setDepressedScore(int depressedScore) {
        this.depressedScore = depressedScore;
    }

    public int getAnxiousScore() {
        return anxiousScore;
    }

    public void setAnxiousScore(int anxiousScore) {
        this.anxiousScore = anxiousScore;
    }
}
