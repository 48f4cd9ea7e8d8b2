/*
 * A serializable teacher with an id, a name and a thumbnail image address. SelectTeacherDialog
 * shows the name and loads thumbImage into each row's avatar.
 */
package com.miverex.mood.home.mindfulness.bean;

import java.io.Serializable;

/**
 * A mindfulness teacher.
 */
public class Teacher implements Serializable {

    private int id;
    private String name;
    private String thumbImage;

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

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }
}
