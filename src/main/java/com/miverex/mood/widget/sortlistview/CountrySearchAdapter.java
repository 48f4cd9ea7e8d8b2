/*
 * A BaseAdapter over a caller's list of Country objects whose rows are built in code. Each row is
 * a horizontal LinearLayout, with the name taking the spare width and the dialling code after it.
 * A ViewHolder stored as the row's tag keeps both TextViews, so recycled rows skip the building
 * and only get new text.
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
 * The country search results: one row per country with its name and dialling code.
 */
public class CountrySearchAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show up on the next refresh.
     */
    private List<Country> list;

    public CountrySearchAdapter(Context context, List<Country> list) {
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
        // The id is the row position, so it changes whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding((int) (15 * density), (int) (12 * density), (int) (15 * density), (int) (12 * density));
            holder.txt_name = new TextView(context);
            holder.txt_name.setTextColor(Color.parseColor("#333333"));
            holder.txt_name.setTextSize(15);
            // A width of 0 with weight 1 makes the name fill whatever the code leaves, which
            // pushes the code to the right edge.
            row.addView(holder.txt_name, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.txt_code = new TextView(context);
            holder.txt_code.setTextColor(Color.parseColor("#999999"));
            holder.txt_code.setTextSize(15);
            row.addView(holder.txt_code);
            convertView = row;
            // The tag ties the row to its holder; the else branch relies on every recycled row
            // carrying it.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Country country = list.get(position);
        holder.txt_name.setText(country.getName());
        holder.txt_code.setText(country.getCode());
        return convertView;
    }

    static class ViewHolder {
        TextView txt_name;
        TextView txt_code;
    }
}
