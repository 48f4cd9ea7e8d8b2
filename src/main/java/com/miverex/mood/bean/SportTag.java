package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A sport tag from the server's tag list.
 */
public class SportTag implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
