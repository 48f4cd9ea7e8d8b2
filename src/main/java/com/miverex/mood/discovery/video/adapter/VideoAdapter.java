/*
 * Builds video rows for a list view. getView recycles row views through a ViewHolder kept in the
 * view tag and fills the thumbnail, title and comment label from the Video at that position.
 * Thumbnails load through one BitmapUtils created in the constructor. It shows the default image
 * while loading and on failure.
 */
package com.miverex.mood.discovery.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.Video;

import java.util.List;

/**
 * Video rows: thumbnail, title and comment count. It keeps the caller's list by reference, so
 * the caller must call notifyDataSetChanged after changing that list.
 */
public class VideoAdapter extends BaseAdapter {

    private Context context;
    private List<Video> list;
    /**
     * One loader per adapter, shared by every row and configured once in the constructor.
     */
    private BitmapUtils bitmapUtils;

    public VideoAdapter(Context context, List<Video> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        // The same drawable is used for the loading and failed states.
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
        // The position serves as the id, so it is not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row gets a holder stored as its tag. Recycled rows reuse that holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_discovery_video_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Video video = list.get(position);
        // Runs on every bind, so recycled rows are pointed at this video's thumbnail URL.
        bitmapUtils.display(viewHolder.img_thumb, video.getThumbImage());
        viewHolder.txt_title.setText(video.getTitle());
        // The comment word comes before the count. For example, 7 gives "评论7".
        viewHolder.txt_commentNum.setText("评论" + video.getTweetNum());
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.img_thumb)
        private ImageView img_thumb;
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_commentNum)
        private TextView txt_commentNum;

        private ViewHolder(View view) {
            // Fills the three annotated fields from the inflated row.
            ViewUtils.inject(this, view);
        }
    }
}
