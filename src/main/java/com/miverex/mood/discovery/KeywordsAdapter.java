/*
 * Feeds a list view one text row per keyword string. getView recycles row views through a
 * ViewHolder stored as the view's tag, so each row's TextView is looked up only once. getCount and
 * getView read the caller's list directly, so its current size and order are what the list shows.
 */
package com.miverex.mood.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;

import java.util.List;

/**
 * Rows of search keywords (the search history). It keeps the caller's list by reference, so the
 * caller changes that list in place and then calls notifyDataSetChanged.
 */
public class KeywordsAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public KeywordsAdapter(Context context, List<String> list) {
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
        // The position doubles as the id, so an item's id changes when entries are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its holder is injected and stored as the tag. Recycled rows
        // reuse the stored holder.
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the row layout's parameters without
            // adding the row to the list directly.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discovery_search_history, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows are always rebound, so no text from an earlier position remains.
        viewHolder.txt_name.setText(list.get(position));
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        private ViewHolder(View view) {
            // Fills txt_name from the row view through the xUtils annotation.
            ViewUtils.inject(this, view);
        }
    }
}
