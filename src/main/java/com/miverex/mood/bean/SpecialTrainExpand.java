/*
 * Mirrors SpecialTrain's id, title and url and adds an int hasChildren value plus a list of
 * SpecialTrain children.
 */
package com.miverex.mood.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A topic group of a special training, with its child topics.
 */
public class SpecialTrainExpand implements Serializable {

    private int id;
    private String title;
    private String url;
    /**
     * Stored independently of childList; nothing here keeps the two consistent, so the list may be
     * null whatever this holds.
     */
    private int hasChildren;
    private List<SpecialTrain> childList;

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

    public int getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(int hasChildren) {
        this.hasChildren = hasChildren;
    }

    public List<SpecialTrain> getChildList() {
        return childList;
    }

    /**
     * Keeps the given list reference without copying, so later changes to that list show through
     * getChildList.
     */
    public void setChildList(List<SpecialTrain> childList) {
        this.childList = childList;
    }
}
