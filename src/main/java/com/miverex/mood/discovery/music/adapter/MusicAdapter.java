/*
 * Binds a list of Music items to rows that show a thumbnail, name, duration, play count and a like
 * toggle, and drives playback from those rows. Each item's playing flag is the shared state. A
 * play click clears the flag on every other item, sets it on the clicked one and starts the shared
 * player through a caching proxy. The list is then redrawn so the icons follow the flags. Likes
 * and started plays are posted to the server on background tasks, and local counts change only
 * after a usable reply.
 */
package com.miverex.mood.discovery.music.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Music;
import com.miverex.mood.utils.PlayerManager;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.audio.Player;

import java.util.List;

import org.json.JSONException;

public class MusicAdapter extends BaseAdapter {
    private Context context;

    /**
     * This is the caller's list, held by reference. Items' playing, like and count fields are
     * changed in place, so the caller sees those changes.
     */
    private List<Music> list;

    /**
     * The Player is taken once from the PlayerManager singleton at construction. Pausing other
     * items calls it directly, while starting and toggling the clicked item go through
     * PlayerManager.
     */
    private Player player;

    private BitmapUtils bitmapUtils;

    public MusicAdapter(Context context, List<Music> list) {
        this.context = context;
        this.list = list;
        player = PlayerManager.getInstatnce().getPlayer();
        // Thumbnails load through this BitmapUtils instance. It shows image_default both while an
        // image loads and when loading fails.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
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
        // Row ids are just positions, so the same item gets a new id whenever items are inserted,
        // removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and a ViewHolder injected only when there is no recycled view.
        // Otherwise the holder stored as the view's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_discovery_music_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Music music = list.get(position);
        bitmapUtils.display(viewHolder.musicImg, music.getThumbImage());
        viewHolder.txt_name.setText(music.getName());
        viewHolder.txt_time.setText(music.getDuration());
        viewHolder.txt_playTimes.setText(String.valueOf(music.getPlayNum()));
        // The icon is chosen from the item's playing flag on every bind, so a recycled row never
        // keeps the previous item's icon.
        if (music.isPlaying()) {
            viewHolder.btnPlay.setImageResource(R.drawable.icon_music_play);
        } else {
            viewHolder.btnPlay.setImageResource(R.drawable.icon_music_pause);
        }

        // New listeners are attached on each bind so that a recycled row acts on the item now at
        // this position.
        viewHolder.btnPlay.setOnClickListener(new PlayOnClickListener(music));

        viewHolder.txt_likes.setOnClickListener(new LikeOnClickListener(music));

        viewHolder.txt_likes.setText(String.valueOf(music.getLoveNum()));

        // isLove is an int flag. The value 1 checks the button, and any other value leaves it
        // unchecked.
        if (music.getIsLove() == 1) {
            viewHolder.txt_likes.setChecked(true);
        } else {
            viewHolder.txt_likes.setChecked(false);
        }

        return convertView;
    }

    /**
     * Delegates to PlayerManager without clearing any item's playing flag, so icons keep their
     * current state until pause() or a redraw after the flags change.
     */
    public void stop() {
        PlayerManager.getInstatnce().stop();
    }

    /**
     * Pauses the player once for each item flagged as playing, clears that flag, then redraws.
     * With no playing item it only redraws.
     */
    public void pause() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isPlaying()) {
                player.pause();
                list.get(i).setPlaying(false);
            }
        }
        notifyDataSetChanged();
    }


    private class LikeOnClickListener implements View.OnClickListener {
        private Music music;

        private LikeOnClickListener(Music music) {
            this.music = music;
        }

        @Override
        public void onClick(View v) {
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected ResponseBean<String> doInBackground(Void... voids) {
                    String json = ServerAPI.getInstance(context).musicLove(music.getId());
                    ResponseBean<String> responseBean = null;
                    try {
                        responseBean = new ResponseBean<String>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseBean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    super.onPostExecute(result);
                    // A null result, from a reply that is not valid JSON, is handled like a
                    // network problem. A failure shows the server's message and leaves the item
                    // unchanged.
                    if (result != null && !result.isNetProblem()) {
                        if (result.isFailure()) {
                            ToastBox.show(context, result.getMsg());
                        } else {
                            // Example: isLove 1 with loveNum 5 becomes isLove 0 with loveNum 4,
                            // and isLove 0 with loveNum 5 becomes isLove 1 with loveNum 6.
                            if (music.getIsLove() == 1) {
                                music.setIsLove(0);
                                music.setLoveNum(music.getLoveNum() - 1);
                            } else {
                                music.setIsLove(1);
                                music.setLoveNum(music.getLoveNum() + 1);
                            }
                            notifyDataSetChanged();
                        }
                    } else {
                        ToastBox.show(context, R.string.net_problem);
                    }
                }
            }.execute();
        }
    }

    private class PlayOnClickListener implements View.OnClickListener {

        private Music music;

        private PlayOnClickListener(Music music) {
            this.music = music;
        }

        @Override
        public void onClick(View v) {
            // Every other item still flagged as playing is paused and unflagged first, so after a
            // start only the clicked item is marked.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() != music.getId() && list.get(i).isPlaying()) {
                    player.pause();
                    list.get(i).setPlaying(false);
                }
            }
            // Clicking the playing item pauses it. A blank or null play URL shows a toast and
            // starts nothing.
            if (music.isPlaying()) {
                music.setPlaying(false);
                PlayerManager.getInstatnce().pause();
            } else if (StringUtils.isBlankOrNull(music.getPlayUrl())) {
                ToastBox.show(context, "音频不存在");
            } else {
                music.setPlaying(true);
                // HttpProxyCacheServer turns the remote URL into a local proxy URL that caches the
                // stream while it plays.
                HttpProxyCacheServer proxy = AppContext.getProxy(context);
                String proxyUrl = proxy.getProxyUrl(music.getPlayUrl());
                PlayerManager.getInstatnce().start(proxyUrl, context.getClass().getName());
                // A play is reported only when playback starts, not when it is paused.
                recordPlayNum(music);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Adds one to the local playNum and redraws only when the reply parses, has no network problem
     * and is a success. Every other outcome is silent.
     */
    private void recordPlayNum(final Music music) {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                String json = ServerAPI.getInstance(context).musicPlay(music.getId());
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                if (result != null && !result.isNetProblem() && result.isSuccess()) {
                    music.setPlayNum(music.getPlayNum() + 1);
                    notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private static class ViewHolder {

        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.musicImg)
        private CircularImage musicImg;

        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        @ViewInject(R.id.txt_time)
        private TextView txt_time;

        @ViewInject(R.id.btnPlay)
        private ImageView btnPlay;

        @ViewInject(R.id.txt_playTimes)
        private TextView txt_playTimes;

        @ViewInject(R.id.txt_likes)
        private RadioButton txt_likes;
    }
}
