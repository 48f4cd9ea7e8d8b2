/*
 * Holds one self-test question with its options array, answer string and chosen option index, each
 * with a getter and setter.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A question of a self test; checkedIndex is the chosen option, 1-based, 0 for none.
 */
public class Question implements Serializable {

    private int id;
    private String title;
    /**
     * Null until set. getOptions and setOptions pass the array reference itself, so a change made
     * through either reference shows in both.
     */
    private String[] options;
    private String answer;
    /**
     * Not checked against options.length. For example, with 4 options the valid picks are 1 to 4,
     * but 5 would still be stored unchanged.
     */
    private int checkedIndex;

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

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }
}
