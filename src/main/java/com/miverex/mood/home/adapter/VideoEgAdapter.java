/*
 * Feeds a horizontal list of example clips, showing each VideoEg's cover image and description.
 * Images load through the older xUtils BitmapUtils. One instance is created per adapter and
 * configured with image_default as the picture while loading and after a failed load. Views are
 * found once per inflated cell and kept in a holder in the tag.
 */
package com.miverex.mood.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.bean.VideoEg;

import java.util.List;

/**
 * 训练课程详情里的示例音视频（横向列表）：封面图和说明。
 */
public class VideoEgAdapter extends BaseAdapter {

    private Context context;
    private List<VideoEg> list;
    /**
     * Made in the constructor from the adapter's context, so each adapter has its own loader with
     * these defaults.
     */
    private BitmapUtils bitmapUtils;

    public VideoEgAdapter(Context context, List<VideoEg> list) {
        this.context = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_eg_item, parent, false);
            holder = new ViewHolder();
            // These lookups run only for a newly inflated cell; recycled cells get the views from
            // the holder.
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoEg videoEg = list.get(position);
        // Called on every bind, so a recycled cell swaps in the cover for its current item.
        bitmapUtils.display(holder.img, videoEg.getImage());
        holder.txt_desc.setText(videoEg.getDescs());
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView txt_desc;
    }
}
