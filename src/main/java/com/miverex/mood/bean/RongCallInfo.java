/*
 * Holds two int minute counts with plain accessors. Both default to 0, and nothing relates one to
 * the other, so a used count above the booked one is stored as given.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * Minutes of a consultation call: booked and already used.
 */
public class RongCallInfo implements Serializable {

    private int consultMinute;
    private int totalCallMinute;

    public int getConsultMinute() {
        return consultMinute;
    }

    public void setConsultMinute(int consultMinute) {
        this.consultMinute = consultMinute;
    }

    public int getTotalCallMinute() {
        return totalCallMinute;
    }

    public void setTotalCallMinute(int totalCallMinute) {
        this.totalCallMinute = totalCallMinute;
    }
}
