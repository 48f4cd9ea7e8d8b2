/*
 * Holds one consult field; besides title, only checked can change, a selection flag kept on the
 * bean that is false until it is set.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 咨询领域（问题）
 */
public class CounsultField implements Serializable {

    private int id;
    private String title;
    private int count;
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
