/*
 * Holds a userId, a display name and a photo string with plain accessors; it records no time or
 * action, so nothing here tells a visit from a like.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A user who visited or liked something.
 */
public class Visitor implements Serializable {

    private int userId;
    private String name;
    private String photo;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
