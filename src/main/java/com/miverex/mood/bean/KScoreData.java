/*
 * Holds a date string and an integer score; the date is reformatted when read.
 */
package com.miverex.mood.bean;

import com.miverex.mood.utils.StringUtils;

import java.util.Date;

/**
 * K积分数据
 */
public class KScoreData {

    /** 日期 **/
    private String date;
    /** 积分 **/
    private int integral;

    public KScoreData() {
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    /**
     * A 10-character value is parsed as yyyy-MM-dd, any other length as yyyy-MM-dd HH:mm:ss, then
     * printed as MM/dd; date must be non-null.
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
}
