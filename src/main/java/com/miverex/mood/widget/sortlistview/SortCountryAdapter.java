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
 * The sorted country list: each row shows the name and the dialling code, and the first row of
 * each letter shows the letter as a section header above it.
 */
public class SortCountryAdapter extends BaseAdapter {
    private Context context;
    private List<Country> list;

    public SortCountryAdapter(Context context, List<Country> list) {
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
            int padH = (int) (15 * density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            holder.txt_catalog = new TextView(context);
            holder.txt_catalog.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.txt_catalog.setTextColor(Color.parseColor("#999999"));
            holder.txt_catalog.setPadding(padH, (int) (4 * density), padH, (int) (4 * density));
            layout.addView(holder.txt_catalog);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padH, (int) (12 * density), padH, (int) (12 * density));
            holder.txt_name = new TextView(context);
            holder.txt_name.setTextColor(Color.parseColor("#333333"));
            holder.txt_name.setTextSize(15);
            row.addView(holder.txt_name, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.txt_code = new TextView(context);
            holder.txt_code.setTextColor(Color.parseColor("#999999"));
            holder.txt_code.setTextSize(15);
            row.addView(holder.txt_code);
            layout.addView(row);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Country country = list.get(position);
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.txt_catalog.setVisibility(View.VISIBLE);
            holder.txt_catalog.setText(country.getSortLetters());
        } else {
            holder.txt_catalog.setVisibility(View.GONE);
        }
        holder.txt_name.setText(country.getName());
        holder.txt_code.setText(country.getCode());
        return convertView;
    }

    /** The section (first sort letter as a char) of the row at position. */
    private int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /** The first row whose sort letter is section, or -1 if no row has it. */
    public int getPositionForSection(int section) {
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
        TextView txt_code;
    }
}
