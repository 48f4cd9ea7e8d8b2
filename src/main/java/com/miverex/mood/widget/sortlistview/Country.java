package com.miverex.mood.widget.sortlistview;

import java.io.Serializable;

/**
 * A country or region with its dialling code (e.g. "中国", "+86") and the letter of its section
 * in the picker.
 */
public class Country implements Serializable {
    private String name;
    private String code;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
