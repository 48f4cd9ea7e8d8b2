/*
 * Binds each Attention in the given list to a row, reusing inflated rows through a ViewHolder. A
 * click on a row's button starts an AsyncTask that sends the follow call off the main thread and
 * shows a progress box meanwhile. On success it changes the same Attention object held in the list
 * and redraws, so that list is the only state shared with the caller.
 */
package com.miverex.mood.attention;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Attention;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

/**
 * Rows of followed users or followers: photo, name and a follow button. The button calls
 * followUser, which follows or unfollows, and on success flips the row's isFollow flag.
 */
public class AttentionAdapter extends BaseAdapter {
    private Context context;
    private List<Attention> list;
    private BitmapUtils bitmapUtils;

    public AttentionAdapter(Context context, List<Attention> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        // The default head image is shown while a photo loads and also when loading fails; RGB_565
        // drops alpha and uses two bytes per pixel instead of four.
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
        // The row's position doubles as its id, so ids are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are injected into a holder kept as the row's tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.attention_list_item, parent, false);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Attention attention = list.get(position);
        bitmapUtils.display(viewHolder.headImg, attention.getPhoto());
        viewHolder.txt_name.setText(attention.getName());
        // Only 1 counts as followed; any other value shows the not-followed state.
        if (attention.getIsFollow() == 1) {
            viewHolder.btnFollow.setText("已关注");
            viewHolder.btnFollow.setBackgroundResource(R.drawable.grey_circle_rectange_solid_30);
        } else {
            viewHolder.btnFollow.setText("关注");
            viewHolder.btnFollow.setBackgroundResource(R.drawable.blue_circle_rectange_solid_30);
        }
        // Set on every bind so a recycled row acts on the user it now shows.
        viewHolder.btnFollow.setOnClickListener(new FollowOnClickListener(attention));
        return convertView;
    }

    class FollowOnClickListener implements View.OnClickListener {
        /**
         * The row's own object; a change to it reaches the list because the list holds the same
         * reference.
         */
        private Attention attention;

        FollowOnClickListener(Attention attention) {
            this.attention = attention;
        }

        @Override
        public void onClick(View v) {
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    ProgressBox.show(context, "请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    ResponseBean<String> bean = null;
                    // Runs on a background thread; a JSONException while parsing leaves bean null,
                    // which onPostExecute reports as a network problem.
                    String json = ServerAPI.getInstance(context).followUser(attention.getUserId());
                    try {
                        bean = new ResponseBean<String>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return bean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    ProgressBox.disMiss();
                    // Checked in this order: null or network problem, then failure with the
                    // server's message, then success; if none of these holds, only the progress
                    // box is closed.
                    if (result == null || result.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else if (result.isFailure()) {
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {
                        // The flag changes only on success, and only locally: for example,
                        // isFollow 1 becomes 0, and the redraw shows the follow button again.
                        if (attention.getIsFollow() == 1) {
                            attention.setIsFollow(0);
                            ToastBox.show(context, "已取消关注");
                        } else {
                            attention.setIsFollow(1);
                            ToastBox.show(context, "已关注");
                        }
                        notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    /**
     * The fields are filled by ViewUtils.inject from the row layout's ids.
     */
    static class ViewHolder {
        @ViewInject(R.id.headImg)
        CircularImage headImg;
        @ViewInject(R.id.txt_name)
        TextView txt_name;
        @ViewInject(R.id.btnFollow)
        TextView btnFollow;
    }
}
