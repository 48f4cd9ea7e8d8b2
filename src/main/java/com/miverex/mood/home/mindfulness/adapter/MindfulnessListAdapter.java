/*
 * Binds a list of CourseDetail objects to rows that show a cover image, a title and a description.
 * The adapter keeps the caller's list reference and reads it on every call. The caller can
 * therefore change the list and call notifyDataSetChanged to refresh the rows.
 */
package com.miverex.mood.home.mindfulness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.bean.CourseDetail;

import java.util.List;

/**
 * 正念课程列表的行：封面、标题、简介。
 */
public class MindfulnessListAdapter extends BaseAdapter {

    private Context context;
    private List<CourseDetail> list;
    /**
     * One BitmapUtils per adapter is shared by all rows, so its default-image settings apply to
     * every cover.
     */
    private BitmapUtils bitmapUtils;

    public MindfulnessListAdapter(Context context, List<CourseDetail> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        // The same placeholder shows while a cover loads and when loading fails.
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
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated against the parent for layout params but not attached to it.
        // Recycled rows reuse the holder saved in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mindfulness_list_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CourseDetail courseDetail = list.get(position);
        // All three views are set on every bind, so a recycled row never keeps a previous course's
        // cover or text.
        bitmapUtils.display(holder.img, courseDetail.getImage());
        holder.txt_title.setText(courseDetail.getTitle());
        holder.txt_desc.setText(courseDetail.getDescs());
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView txt_title;
        TextView txt_desc;
    }
}
