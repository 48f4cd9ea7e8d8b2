package com.miverex.mood.widget.sortlistview;

import java.io.Serializable;

/**
 * A city from the server's city list (id, name), with its pinyin spelling and the letter of its
 * section in the picker.
 */
public class City implements Serializable {
    private int id;
    private String name;
    private String pinyin;
    private String sortLetters;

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

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
