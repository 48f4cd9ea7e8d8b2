/*
 * An id and name pair fixed at construction; nothing can change either one afterwards.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 动态分类
 */
public class Classify implements Serializable {

    private int id;
    private String name;

    public Classify(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
