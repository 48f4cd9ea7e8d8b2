package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A topic tag from the server's tag list.
 */
public class TweetTopicTag implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
