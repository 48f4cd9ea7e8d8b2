/*
 * Links a log id to a trainId, with a title and a createTime string, all behind plain accessors.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A log of a finished training.
 */
public class TrainLog implements Serializable {

    private int id;
    private int trainId;
    private String title;
    /**
     * Held as text, not a date type, so any sorting or parsing depends on the format it was given
     * in.
     */
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTrainId() {
        return trainId;
    }

    public void setTrainId(int trainId) {
        this.trainId = trainId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
