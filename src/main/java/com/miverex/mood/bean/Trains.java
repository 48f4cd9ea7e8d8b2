/*
 * Ties a trainId to a planId with a title, an int status and an int timeIndex, all set and read
 * through plain accessors.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A training of a plan week.
 */
public class Trains implements Serializable {

    private int trainId;
    private int planId;
    private String title;
    private int status;
    /**
     * An int position with no range check here; any ordering by it is left to callers.
     */
    private int timeIndex;

    public int getTrainId() {
        return trainId;
    }

    public void setTrainId(int trainId) {
        this.trainId = trainId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    public void setTimeIndex(int timeIndex) {
        this.timeIndex = timeIndex;
    }
}
