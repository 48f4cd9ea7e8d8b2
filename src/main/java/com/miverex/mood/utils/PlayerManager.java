package com.miverex.mood.utils;

import android.widget.SeekBar;

import com.miverex.mood.widget.audio.Player;

/**
 * Holds the app's one audio player, shared by every screen that plays sound, so that only one
 * track plays at a time. It also remembers which screen started the current track, so a screen
 * that closes can tell whether the sound is its own.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private final Player player = new Player((SeekBar) null);

    private String className = "";

    public static synchronized PlayerManager getInstatnce() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Plays the url from its start as soon as it is loaded, in place of whatever was playing,
     * and records className as the owner. Listeners that other screens left on the player are
     * dropped, so they do not hear this track.
     */
    public void start(String url, String className) {
        this.className = className;
        player.mediaPlayer.setOnCompletionListener(null);
        player.mediaPlayer.setOnErrorListener(null);
        player.mediaPlayer.setOnPreparedListener(null);
        player.setDataResourse(url);
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    /**
     * The class name given with the last start(), "" before any.
     */
    public String getClassName() {
        return className;
    }
}
