/*
 * Holds three strings, a description, an image and a link, each with a plain getter and setter and
 * no validation; a null link is stored as given.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * An example audio or video of a training.
 */
public class VideoEg implements Serializable {

    private String descs;
    private String image;
    private String link;

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
