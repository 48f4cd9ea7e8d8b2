/*
 * Holds an int id, the two text halves of a pair and an int isBase value, each behind plain
 * accessors.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A pair of a negative thought and its positive answer.
 */
public class ThinkingTable implements Serializable {

    private int id;
    private String negative;
    private String positive;
    /**
     * An int rather than a boolean; the class gives its values no meaning, and it defaults to 0.
     */
    private int isBase;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNegative() {
        return negative;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    public String getPositive() {
        return positive;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public int getIsBase() {
        return isBase;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }
}
