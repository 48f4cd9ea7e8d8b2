/*
 * Holds one piece of user feedback as content and user strings, exposed only through getters.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 用户反馈
 */
public class FeedBack implements Serializable {

    private String content;
    private String user;

    public String getContent() {
        return content;
    }

    public String getUser() {
        return user;
    }
}
