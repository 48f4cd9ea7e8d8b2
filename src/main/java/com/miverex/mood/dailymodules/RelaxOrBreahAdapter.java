/*
 * Binds relaxation or breathing items to rows and drives one audio player obtained from
 * PlayerManager. Each item carries play and pause flags. A row whose play flag is set shows an
 * animated GIF plus a pause or play button, chosen by the pause flag; all other rows hide all
 * three. The row buttons pause or resume the player, flip the flags and rebind. A new audio source
 * is loaded only through play(String), which the activity calls on row taps.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.bean.RelaxOrBreath;
import com.miverex.mood.utils.PlayerManager;
import com.miverex.mood.widget.audio.Player;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RelaxOrBreahAdapter extends BaseAdapter {

	private BitmapUtils bitmapUtils;
	/**
	 * Same list object the activity fills, so the activity's additions appear after
	 * notifyDataSetChanged.
	 */
	private List<RelaxOrBreath> list;
	private Context context;
	/**
	 * Overwritten on every getView call; it holds the GIF of the most recently bound row.
	 */
	GifDrawable gifDrawable = null;
	int selection = -1;
	private Player player;

	public RelaxOrBreahAdapter(Context context, List<RelaxOrBreath> list) {
		super();
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		// The player comes from PlayerManager instead of being created here, so pause and play act
		// on whatever source it was last given.
		player = PlayerManager.getInstatnce().getPlayer();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holder pattern: the views are looked up once per inflated row and taken from the tag
		// when the row is recycled.
		ItemListView listView = null;
		if (convertView == null) {
			listView = new ItemListView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_relax_item, null);
			listView.gifView = (GifImageView) convertView
					.findViewById(R.id.gifView);
			listView.imgClock = (ImageView) convertView
					.findViewById(R.id.imgClock);
			listView.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			listView.btnPause = (ImageView) convertView
					.findViewById(R.id.btnPause);
			listView.btnPlay = (ImageView) convertView
					.findViewById(R.id.btnPlayer);
			convertView.setTag(listView);
		} else {
			listView = (ItemListView) convertView.getTag();
		}
		RelaxOrBreath rb = list.get(position);
		bitmapUtils.display(listView.imgClock, rb.getTimeLenImg());
		listView.txt_name.setText(rb.getName());

		// A playing row shows the GIF; the pause button is visible while the item is not paused,
		// and the play button while it is paused.
		if (rb.isPlay()) {

			listView.gifView.setVisibility(View.VISIBLE);
			listView.btnPause.setVisibility(View.VISIBLE);
			listView.btnPlay.setVisibility(View.VISIBLE);
			if (selection == position) {
				if (rb.isPause()) {
					listView.btnPause.setVisibility(View.GONE);
					listView.btnPlay.setVisibility(View.VISIBLE);
				} else {
					listView.btnPause.setVisibility(View.VISIBLE);
					listView.btnPlay.setVisibility(View.GONE);
				}
			} else {

				if (rb.isPause()) {
					listView.btnPause.setVisibility(View.GONE);
					listView.btnPlay.setVisibility(View.VISIBLE);
				} else {
					listView.btnPause.setVisibility(View.VISIBLE);
					listView.btnPlay.setVisibility(View.GONE);
				}

			}
		} else {
			listView.gifView.setVisibility(View.GONE);
			listView.btnPause.setVisibility(View.GONE);
			listView.btnPlay.setVisibility(View.GONE);
		}

		// A new GifDrawable is decoded from R.drawable.music on each bind; if loading throws, the
		// error is logged and the view keeps its previous drawable.
		try {
			gifDrawable = new GifDrawable(context.getResources(),
					R.drawable.music);
			listView.gifView.setImageDrawable(gifDrawable);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// New listeners are set on every bind, so a recycled row acts on its current item and not
		// on the one it showed before.
		listView.btnPlay
				.setOnClickListener(new PlayOnClickListener(rb, position));

		listView.btnPause.setOnClickListener(new PauseOnClickListener(rb,
				position));

		return convertView;
	}

	class PauseOnClickListener implements View.OnClickListener {

		RelaxOrBreath rb;
		int position;

		public PauseOnClickListener(RelaxOrBreath rb, int position) {
			this.rb = rb;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Keeps the play flag set so the row stays expanded and swaps to the play button.
			player.pause();
			rb.setPause(true);
			rb.setPlay(true);
			notifyDataSetChanged();
		}

	}

	class PlayOnClickListener implements View.OnClickListener {
		RelaxOrBreath rb;
		int position;

		public PlayOnClickListener(RelaxOrBreath rb, int position) {
			this.rb = rb;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Resumes the player's current source; it does not load this item's url.
			player.play();
			rb.setPlay(true);
			rb.setPause(false);
			notifyDataSetChanged();
		}

	}

	static class ItemListView {
		private GifImageView gifView;
		private ImageView imgClock;
		private TextView txt_name;
		private ImageView btnPause;
		private ImageView btnPlay;
	}

	/**
	 * Replaces the player's source and starts it; the activity uses this when a different row is
	 * picked.
	 */
	public void play(String dataSource) {
		player.setDataResourse(dataSource);
		player.start();
	}

	public void stop() {
		// Pauses the shared player rather than releasing it.
		player.pause();
	}

}
