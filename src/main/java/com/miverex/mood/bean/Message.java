/*
 * Holds one notification: its type, the source and user ids, the sender's name and photo, the
 * content and the time, all read-only through getters.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class Message implements Serializable {

    /**
     * A raw int with no constants or checks here; it is 0 when unset.
     */
    private int type;
    /**
     * sourceId, sourceUserId and userId are stored separately, and each defaults to 0.
     */
    private int sourceId;
    private int sourceUserId;
    private int userId;
    private String name;
    private String photo;
    private String content;
    private String socialTime;

    public int getType() {
        return type;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getSourceUserId() {
        return sourceUserId;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }

    public String getSocialTime() {
        return socialTime;
    }
}
