/*
 * A read-only holder of one tool's id, title and hasExerciseModel int flag; nothing here sets
 * them.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 常用工具
 */
public class CommonTools implements Serializable {

    private int id;
    private String toolTitle;
    private int hasExerciseModel;

    public int getId() {
        return id;
    }

    public String getToolTitle() {
        return toolTitle;
    }

    public int getHasExerciseModel() {
        return hasExerciseModel;
    }
}
