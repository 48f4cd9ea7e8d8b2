/*
 * Holds one visiting-hours entry (week and time as strings, plus a raw int type), all read-only
 * through getters.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 出诊时间
 */
public class DoctorTime implements Serializable {

    private String week;
    private String time;
    private int type;

    public String getWeek() {
        return week;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
