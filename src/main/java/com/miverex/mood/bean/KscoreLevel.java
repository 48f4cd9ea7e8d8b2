/*
 * Holds one K-score level row (name, record time and charge as strings; integral, userCount and
 * isRecord as ints), all read-only through getters.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * K积分等级
 */
public class KscoreLevel implements Serializable {

    private String name;
    private String recordTime;
    private int integral;
    private String charge;
    private int userCount;
    /**
     * An int flag with no constants defined here; it is 0 when not set.
     */
    private int isRecord;

    public String getName() {
        return name;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public int getIntegral() {
        return integral;
    }

    public String getCharge() {
        return charge;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getIsRecord() {
        return isRecord;
    }
}
