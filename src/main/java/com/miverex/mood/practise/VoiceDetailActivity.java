/*
 * Plays one audio item passed as the serializable "audio" extra and shows its image, its
 * description and the "title" extra. onCreate closes the screen at once when the item is missing.
 * Otherwise it builds a Player bound to the seek bar and attaches the click and seek listeners.
 * The play button moves through the status values. The seek listener turns bar positions into
 * milliseconds and seeks when the user lets go. onDestroy stops and releases the media player.
 */
package com.miverex.mood.practise;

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

	@ViewInject(R.id.personImg)
	private ImageView personImg;
	@ViewInject(R.id.txt_desc)
	private TextView txt_desc;
	@ViewInject(R.id.btnPlayUrl)
	private ImageView btnPlayUrl;// 播放按钮
	@ViewInject(R.id.skbProgress)
	private SeekBar skbProgress;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	private VideoEg audio;
	/**
	 * Play state: 0 before a source is set, 1 after start or resume, 2 after pause.
	 */
	private int status = 0;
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
		// With no item there is nothing to play, so the screen finishes before player is built;
		// onDestroy's null check covers this case.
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

	@OnClick(R.id.imgBack)
	private void goBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.stop();
			// Stop comes before release; after release the media player can't be used again.
			player.mediaPlayer.release();
		}
		super.onDestroy();
	}

	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == btnPlayUrl) {
				// The first click only hands the link to the player; later clicks switch between
				// pause and start.
				if (status == 0) {
					player.setDataResourse(audio.getLink());
					btnPlayUrl.setImageResource(R.drawable.icon_pause);
					status = 1;
				} else {
					// If playback ends by itself while status is 1, isPlaying is false, so the
					// click starts playback again instead of pausing.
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
		 * Last target position in milliseconds, applied only when the user lets go of the bar.
		 */
		int progress;

		/**
		 * Turns a bar position into a time. With a max of 100 and a 200000 ms track, position 25
		 * gives 25*200000/100 = 50000 ms. This also runs when the position changes from code.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 将进度条位置换算为播放时间
			this.progress = progress * (player.mediaPlayer.getDuration())
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek happens once, on release, not on every change.
			player.mediaPlayer.seekTo(progress);
		}
	}
}
