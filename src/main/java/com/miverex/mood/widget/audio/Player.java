package com.miverex.mood.widget.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Plays one audio source (URL or file path) with a MediaPlayer, and, when given a SeekBar, moves
 * it along with the playback once a second and shows the buffered part as secondary progress.
 * Callers may set their own listeners on {@link #mediaPlayer}; a prepared listener set by a caller
 * is still told, and this class still knows when the source is ready.
 */
public class Player {

    public MediaPlayer mediaPlayer;

    private final SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared = false;
    /** Set when start() came before the source was ready: playback begins once it is. */
    private boolean startWhenPrepared = false;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    seekBar.setProgress((int) ((long) seekBar.getMax()
                            * mediaPlayer.getCurrentPosition() / duration));
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** seekBar may be null when nothing shows the progress. */
    public Player(SeekBar seekBar) {
        this.seekBar = seekBar;
        mediaPlayer = new MediaPlayer() {
            @Override
            public void setOnPreparedListener(final OnPreparedListener listener) {
                super.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        if (listener != null) {
                            listener.onPrepared(mp);
                        }
                        if (startWhenPrepared && !mp.isPlaying()) {
                            start();
                        }
                        startWhenPrepared = false;
                    }
                });
            }
        };
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // With no listener of the caller's, a prepared source starts playing.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });
        if (seekBar != null) {
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Player.this.seekBar.setSecondaryProgress(Player.this.seekBar.getMax() * percent / 100);
                }
            });
            handler.postDelayed(updateProgress, 1000);
        }
    }

    /** Loads a new source and prepares it in the background; see the prepared listener. */
    public void setDataResourse(String source) {
        prepared = false;
        startWhenPrepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Starts or resumes playback; before the source is ready, playback waits for it. */
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    /** Resumes the current source. */
    public void play() {
        start();
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** Stops playback and drops the source, and stops moving the SeekBar. */
    public void stop() {
        handler.removeCallbacks(updateProgress);
        startWhenPrepared = false;
        if (prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
        mediaPlayer.reset();
    }
}
