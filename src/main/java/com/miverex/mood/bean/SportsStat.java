/*
 * Stores a date as three separate ints plus a record count, with plain accessors and no date
 * validation.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * The count of sport records on one day.
 */
public class SportsStat implements Serializable {

    private int year;
    private int month;
    /**
     * No range checks; whether month counts from 0 or 1 is left to whatever fills it.
     */
    private int day;
    private int count;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
