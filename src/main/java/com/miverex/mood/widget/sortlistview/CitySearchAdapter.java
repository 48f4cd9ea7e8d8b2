/*
 * A BaseAdapter over a caller's list of City objects that builds each row in code as a bare
 * TextView showing the city name. Recycled rows are cast straight back to TextView, so only views
 * made by this adapter may be handed back to it.
 */
package com.miverex.mood.widget.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The city search results: one row per city with its name.
 */
public class CitySearchAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show up on the next refresh.
     */
    private List<City> list;

    public CitySearchAdapter(Context context, List<City> list) {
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
        // The id is the row position, not the city's id, so it changes whenever the list contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt_name;
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            txt_name = new TextView(context);
            txt_name.setTextColor(Color.parseColor("#333333"));
            txt_name.setTextSize(15);
            // 15 dp on the sides and 12 dp top and bottom, for example 45 px and 36 px at density
            // 3.
            txt_name.setPadding((int) (15 * density), (int) (12 * density), (int) (15 * density), (int) (12 * density));
            convertView = txt_name;
        } else {
            txt_name = (TextView) convertView;
        }
        txt_name.setText(list.get(position).getName());
        return convertView;
    }
}
