/*
 * Pairs an int id and a name with a mutable checked flag, all behind plain accessors.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A tag given with a counselor's rating.
 */
public class ScoreTag implements Serializable {

    private int id;
    private String name;
    /**
     * Starts false; only setChecked changes it, and serialization carries its current value along.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
