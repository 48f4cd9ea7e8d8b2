/*
 * Holds an int id, a title and a url string with plain accessors; it is also the element type of
 * SpecialTrainExpand's child list.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A topic of a special training.
 */
public class SpecialTrain implements Serializable {

    private int id;
    private String title;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
