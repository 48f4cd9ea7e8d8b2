/*
 * Holds an int id, a name and a url string with plain accessors; nothing is validated, so a null
 * or empty url is kept as given.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A self test.
 */
public class TestExam implements Serializable {

    private int id;
    private String name;
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
