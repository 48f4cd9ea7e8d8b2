/*
 * Holds one reminder's fields as received; only isDisabled can be changed.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 服药提醒闹钟
 */
public class Clock implements Serializable {

    private int id;
    private int isDisabled;
    /**
     * The time and the weekday period stay strings; nothing here parses or checks them.
     */
    private String remindTime;
    private String weekRemindPeriod;
    private String remark;

    public int getId() {
        return id;
    }

    public int getIsDisabled() {
        return isDisabled;
    }

    public void setIsDisabled(int isDisabled) {
        this.isDisabled = isDisabled;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getWeekRemindPeriod() {
        return weekRemindPeriod;
    }

    public String getRemark() {
        return remark;
    }
}
