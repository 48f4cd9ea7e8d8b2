/*
 * Holds one order row (a title, a money string, an int status and a refund mark), each with a
 * plain getter and setter.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A paid order as listed under the user's orders (training camps and consultations).
 */
public class Order implements Serializable {

    private String title;
    private String money;
    /**
     * A raw int; the class defines no status values and checks none.
     */
    private int status;
    /**
     * Null when not set, like the other strings.
     */
    private String refundMark;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRefundMark() {
        return refundMark;
    }

    public void setRefundMark(String refundMark) {
        this.refundMark = refundMark;
    }
}
