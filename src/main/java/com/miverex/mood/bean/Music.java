/*
 * Holds one music track whose name, image, duration and play url are fixed, while the play count,
 * love count, love flag and playing flag have setters.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 音乐
 */
public class Music implements Serializable {

    private int id;
    private String name;
    private String thumbImage;
    private String duration;
    private String playUrl;
    private int playNum;
    private int loveNum;
    /**
     * An int flag kept apart from loveNum, so changing one does not update the other.
     */
    private int isLove;
    /**
     * Not filled from any fixed field; it defaults to false and changes only through setPlaying.
     */
    private boolean playing;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(int loveNum) {
        this.loveNum = loveNum;
    }

    public int getIsLove() {
        return isLove;
    }

    public void setIsLove(int isLove) {
        this.isLove = isLove;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
