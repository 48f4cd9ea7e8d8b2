/*
 * A serializable price option with an id, a title and a charge, held in plain fields with getters
 * and setters and no checks.
 */
package com.miverex.mood.home.mindfulness.bean;

import java.io.Serializable;

/**
 * A price of the mindfulness membership.
 */
public class MindfulnessPrice implements Serializable {

    private int id;
    private String title;
    /**
     * Stored as a double, so adding several charges together can carry binary rounding error.
     */
    private double charge;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }
}
