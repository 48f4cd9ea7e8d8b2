/*
 * Feeds the home page's daily must-read grid. Each cell shows the item's name on a gradient
 * background and a line with how many people use it. The gradient runs from the item's start color
 * to its end color. A new GradientDrawable is made on every bind because each item carries its own
 * colors. Views are found once with findViewById and kept in a holder in the tag for recycled
 * cells.
 */
package com.miverex.mood.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.MustReadings;

import java.util.List;

/**
 * 首页每日必读宫格：每格的标题背景是由该项的起止颜色做成的渐变。
 */
public class EveryDayReadGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<MustReadings> list;

    public EveryDayReadGridViewAdapter(Context context, List<MustReadings> list) {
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

    /**
     * Turns off lint's API-level check for setBackground(Drawable), which Android added in API 16.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_everyday_read_grid_item, parent, false);
            holder = new ViewHolder();
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txt_users = (TextView) convertView.findViewById(R.id.txt_users);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MustReadings mustReadings = list.get(position);
        // 颜色不带“#”，如 "FF8800"
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // With no orientation set, the gradient runs top to bottom. A value that is not valid hex
        // after the "#" makes parseColor throw IllegalArgumentException, and the bind fails.
        bg.setColors(new int[]{Color.parseColor("#" + mustReadings.getStartColor()),
                Color.parseColor("#" + mustReadings.getEndColor())});
        // The radius is in pixels, not dp, so the same 8 px corners look smaller on denser
        // screens.
        bg.setCornerRadius(8f);
        holder.txt_title.setBackground(bg);
        holder.txt_title.setText(mustReadings.getName());
        // A count of 120 shows "120人使用", the number followed by the people-using suffix.
        holder.txt_users.setText(mustReadings.getPeopleCnt() + "人使用");
        return convertView;
    }

    static class ViewHolder {
        TextView txt_title;
        TextView txt_users;
    }
}
