/*
 * Holds one listed user; only isFollow can change after the object is built.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 关注/粉丝用户
 */
public class Attention implements Serializable {

    private int userId;
    private String name;
    private String photo;
    /**
     * AttentionAdapter treats 1 as followed and switches it between 1 and 0.
     */
    private int isFollow;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
