/*
 * Shows one row per ThinkingTable, with its negative text beside its positive text on fixed
 * background colours. The list is held by reference, so the rows follow whatever the owning
 * activity adds before it calls notifyDataSetChanged.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.ThinkingTable;

import java.util.List;

/**
 * 积极思考表适配器
 */
public class ThinkingTableAdapter extends BaseAdapter {

    /**
     * The caller's list, not a copy. getCount and getView read it on each call.
     */
    private List<ThinkingTable> list;
    private Context context;

    public ThinkingTableAdapter(Context context, List<ThinkingTable> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemListView itemListView;
        // A row is inflated only when there is none to recycle, and its holder is kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_thinking_tab_item, null);
            itemListView = new ItemListView();
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        // The two TextViews are looked up and stored in the holder on every bind, not only when
        // the row is inflated.
        itemListView.txt_nagetive = convertView.findViewById(R.id.txt_negative);
        itemListView.txt_positive = convertView.findViewById(R.id.txt_positive);
        // Both background colours are set again on each bind, so every row looks the same whether
        // it is new or recycled.
        itemListView.txt_nagetive.setBackgroundColor(context.getResources().getColor(R.color.color_navitive_child));
        itemListView.txt_positive.setBackgroundColor(context.getResources().getColor(R.color.color_positive_child));
        ThinkingTable thinkingTable=list.get(i);
        itemListView.txt_nagetive.setText(thinkingTable.getNegative());
        itemListView.txt_positive.setText(thinkingTable.getPositive());
        return convertView;
    }

    static class ItemListView {
        TextView txt_nagetive;
        TextView txt_positive;
    }

}
