/*
 * Holds a discover-page category's id and name; with only getters, neither can be changed through
 * this class.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 发现页分类
 */
public class DiscoverCategory implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
