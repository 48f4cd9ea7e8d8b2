/*
 * A BaseAdapter over a caller's list of City objects; each row is a vertical LinearLayout built in
 * code, with a section header above the name. The list is expected to be sorted by sort letter, as
 * PinyinComparator orders it, so each letter's rows sit together. getView shows the header only on
 * the first row of its letter, found by getPositionForSection scanning from the top. That method
 * is public, so it can also be used to jump to a letter.
 */
package com.miverex.mood.widget.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The sorted city list: each row shows the city name, and the first row of each letter shows the
 * letter as a section header above it.
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private List<City> list;

    public SortAdapter(Context context, List<City> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            float density = context.getResources().getDisplayMetrics().density;
            // 15 dp side padding shared by the header and the name, so both line up on the left.
            int padH = (int) (15 * density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            holder.txt_catalog = new TextView(context);
            holder.txt_catalog.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.txt_catalog.setTextColor(Color.parseColor("#999999"));
            holder.txt_catalog.setPadding(padH, (int) (4 * density), padH, (int) (4 * density));
            layout.addView(holder.txt_catalog);
            holder.txt_name = new TextView(context);
            holder.txt_name.setTextColor(Color.parseColor("#333333"));
            holder.txt_name.setTextSize(15);
            holder.txt_name.setPadding(padH, (int) (12 * density), padH, (int) (12 * density));
            layout.addView(holder.txt_name);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        City city = list.get(position);
        // A row is the head of its section when the first row with its letter is the row itself.
        // For example, with letters A, A, B the row at 1 finds 0 and hides its header, while the
        // row at 2 finds 2 and shows "B".
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.txt_catalog.setVisibility(View.VISIBLE);
            holder.txt_catalog.setText(city.getSortLetters());
        } else {
            // GONE rather than INVISIBLE, so recycled rows don't keep the header's height.
            holder.txt_catalog.setVisibility(View.GONE);
        }
        holder.txt_name.setText(city.getName());
        return convertView;
    }

    /** The section (first sort letter as a char) of the row at position. */
    private int getSectionForPosition(int position) {
        // Returns the first char as an int; for example, "B" gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /** The first row whose sort letter is section, or -1 if no row has it. */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each call costs up to one pass over the list. The stored
        // letter is upper-cased before comparing, so "b" also matches section 66.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView txt_catalog;
        TextView txt_name;
    }
}
