/*
 * A VideoView that reports each call to its own start() and pause() to one optional listener,
 * after the platform call has run.
 */
package com.miverex.mood.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells an OnStartListener when playback is started or paused.
 */
public class MyVideoView extends VideoView {

    public interface OnStartListener {
        void onStart();

        void onPause();
    }

    /**
     * Single listener slot; setting a new one replaces the old, and null turns reporting off.
     */
    private OnStartListener onStartListener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    @Override
    public void start() {
        super.start();
        if (onStartListener != null) {
            onStartListener.onStart();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (onStartListener != null) {
            onStartListener.onPause();
        }
    }
}
