/*
 * Holds one price option; money stays a string and is not parsed here, and checked is a selection
 * flag that is false until it is set.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 咨询价格套餐
 */
public class CounsultPrice implements Serializable {

    private String title;
    private String money;
    private int count;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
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
