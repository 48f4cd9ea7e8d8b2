/*
 * Feeds a vertical list of group categories, one text cell each, and styles each cell from its
 * category's checked flag. A checked cell gets blue text on white; the others get content-black
 * text on the gray line color. The adapter only reads the flags. Other code must set them and call
 * notifyDataSetChanged for a change to show. Cells come from group_type_item and are recycled
 * through a view holder stored in the tag.
 */
package com.miverex.mood.dynamic.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.dynamic.group.bean.GroupType;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Left-hand list of group categories. The checked category is drawn highlighted; the owner sets
 * the checked flags and handles the taps.
 */
public class GroupCategoryAdapter extends BaseAdapter {
    private Context context;
    private List<GroupType> list;

    public GroupCategoryAdapter(Context context, List<GroupType> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_type_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupType groupType = list.get(position);
        viewHolder.txt_name.setText(groupType.getName());
        // Both branches set the text color and the background, since a recycled cell keeps
        // whatever colors its previous category left on it.
        if (groupType.isChecked()) {
            viewHolder.txt_name.setTextColor(context.getResources().getColor(R.color.app_blue));
            // 0xFFFFFFFF is ARGB with full alpha, that is opaque white.
            viewHolder.txt_name.setBackgroundColor(0xFFFFFFFF);
        } else {
            viewHolder.txt_name.setTextColor(context.getResources().getColor(R.color.black_content));
            viewHolder.txt_name.setBackgroundColor(context.getResources().getColor(R.color.line_gray));
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
