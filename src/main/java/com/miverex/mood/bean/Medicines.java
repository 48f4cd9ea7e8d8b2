/*
 * Holds one drug entry with name, times, dosage and start and end times, each with a plain getter
 * and setter and no validation.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 药品
 */
public class Medicines implements Serializable {

    private String name;
    /**
     * An int with no range check; it is 0 when unset.
     */
    private int times;
    private String dosage;
    /**
     * Start and end are strings that are neither compared nor parsed here, so nothing keeps
     * endTime after startTime.
     */
    private String startTime;
    private String endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
