/*
 * Holds an int id and a name with plain accessors and no validation; id stays 0 and name null
 * until set.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * An entry of the user's social support list.
 */
public class SocialSupport implements Serializable {

    private int id;
    private String name;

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
}
