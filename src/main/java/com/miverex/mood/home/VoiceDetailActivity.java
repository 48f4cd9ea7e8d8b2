/*
 * Plays one audio item passed in the launching intent and shows its title, description and image
 * next to a single play/pause button and a seek bar. onCreate reads the extras and finishes early
 * when there is no "audio" extra. Otherwise it builds the Player around the seek bar and attaches
 * both listeners. ClickEvent drives playback through the status field, SeekBarChangeEvent seeks
 * the player's media player, and onDestroy stops and releases it.
 */
package com.miverex.mood.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.bean.VideoEg;
import com.miverex.mood.widget.audio.Player;

public class VoiceDetailActivity extends BaseActivity {

    private VideoEg audio;

    @ViewInject(R.id.btnPlayUrl)
    private ImageView btnPlayUrl;
    @ViewInject(R.id.skbProgress)
    private SeekBar skbProgress;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_desc)
    private TextView txt_desc;
    @ViewInject(R.id.personImg)
    private ImageView personImg;

    private int status = 0;// 0播放 1暂停播放 2继续播放

    private Player player;

    private BitmapUtils bitmapUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        ViewUtils.inject(this);
        audio = (VideoEg) getIntent().getSerializableExtra("audio");
        String title = getIntent().getStringExtra("title");
        txt_title.setText(title);

        // Without the audio item there is nothing to play, and returning here leaves player null,
        // which onDestroy checks.
        if (audio == null) {
            finish();
            return;
        }
        txt_desc.setText(audio.getDescs());
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(personImg, audio.getImage());

        player = new Player(skbProgress);
        btnPlayUrl.setOnClickListener(new ClickEvent());
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

    }

    @OnClick(R.id.back)
    private void goBack(View v) {
        finish();
    }

    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == btnPlayUrl) {
                // Example of how status moves: on the first tap it is 0, so the link goes to the
                // player and status becomes 1. A tap while playing with status 1 pauses and sets
                // 2. Any other tap calls start and sets 1 again, including one at status 1 when
                // the player is no longer playing.
                if (status == 0) {
                    player.setDataResourse(audio.getLink());
                    btnPlayUrl.setImageResource(R.drawable.icon_pause);
                    status = 1;
                } else {
                    if (player.isPlaying() && status == 1) {
                        btnPlayUrl.setImageResource(R.drawable.icon_player);
                        player.pause();
                        status = 2;
                    } else {
                        btnPlayUrl.setImageResource(R.drawable.icon_pause);
                        player.start();
                        status = 1;
                    }
                }
            }
        }
    }

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position, recomputed on each progress change and applied only when the user
         * releases the thumb.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Scales the bar position to the media duration: with duration 180000, progress 50 and
            // max 100, the target is 90000. fromUser is not checked, so every progress change
            // overwrites the target.
            this.progress = player.mediaPlayer.getDuration() * progress
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            player.mediaPlayer.seekTo(progress);
        }
    }

    @Override
    protected void onDestroy() {
        // player is null when onCreate returned early, and then stop and release are skipped.
        if (player != null) {
            player.stop();
            player.mediaPlayer.release();
        }
        super.onDestroy();
    }
}
