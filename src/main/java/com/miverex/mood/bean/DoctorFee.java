/*
 * Holds one consultation price option: an id, a money string and a minute count, plus a checked
 * flag.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 咨询费用
 */
public class DoctorFee implements Serializable {

    private int id;
    private String money;
    private int minute;
    /**
     * The only field with a setter; it starts false, and toggling it leaves id, money and minute
     * untouched.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
