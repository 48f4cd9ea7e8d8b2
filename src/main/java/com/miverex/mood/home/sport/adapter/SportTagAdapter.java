/*
 * Adapts a list of SportTag objects to one text row each, showing the tag name. The adapter keeps
 * the caller's list and reads it on every call, so edits to the list appear after
 * notifyDataSetChanged. Row views are inflated once and then reused through a holder stored in
 * each view's tag.
 */
package com.miverex.mood.home.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.SportTag;

import java.util.List;

/**
 * One row per SportTag, showing its name. The list is the caller's, read on every call.
 */
public class SportTagAdapter extends BaseAdapter {
    private Context context;
    private List<SportTag> list;

    public SportTagAdapter(Context context, List<SportTag> list) {
        this.context = context;
        this.list = list;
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
        // The position serves as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tag_name, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, so a recycled row shows the current tag rather than an older one.
        viewHolder.txt_name.setText(list.get(position).getName());
        return convertView;
    }

    /**
     * ViewUtils fills txt_name from the row view once, when the holder is built for a newly
     * inflated row.
     */
    private static class ViewHolder {
        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
