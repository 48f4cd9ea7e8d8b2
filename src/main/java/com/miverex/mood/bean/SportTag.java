package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A sport tag from the server's tag list.
 */
public class SportTag implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
