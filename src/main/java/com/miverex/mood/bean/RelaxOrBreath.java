/*
 * Holds an audio entry's name, address and image string next to two separate play flags, with
 * plain accessors and no logic, so any rule tying the flags together is left to callers.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A relaxing or breathing audio, with its play state in the list.
 */
public class RelaxOrBreath implements Serializable {

    private String name;
    private String url;
    private String timeLenImg;
    /**
     * Kept apart from pause; nothing here stops both being true at once, and both start false.
     */
    private boolean play;
    private boolean pause;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTimeLenImg() {
        return timeLenImg;
    }

    public void setTimeLenImg(String timeLenImg) {
        this.timeLenImg = timeLenImg;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
