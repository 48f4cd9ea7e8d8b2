/*
 * Adapts the activity's list of thinking-error types to rows showing a remote icon, title,
 * description and a check mark that is visible only for items with isChecked 1. It keeps the
 * caller's list reference, so changes the caller makes appear after notifyDataSetChanged, and it
 * reuses row views through a holder stored as the view tag.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.bean.WrongThinkType;

import java.util.List;

public class WrongThinkTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same object as the caller's list, not a copy, so the count and the items reflect
     * whatever the caller has added.
     */
    private List<WrongThinkType> list;
    private BitmapUtils bitmapUtils;

    public WrongThinkTypeAdapter(Context context, List<WrongThinkType> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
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
        // Row ids are positions, not the items' own ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView = null;
        // Child views are inflated and looked up only for a new row; recycled rows reuse the
        // holder stored as their tag.
        if (convertView == null) {
            itemListView = new ItemListView();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_wrong_think_type_item, null);
            itemListView.icCheckBox = (ImageView) convertView.findViewById(R.id.icCheckBox);
            itemListView.icWrongType = (ImageView) convertView.findViewById(R.id.icWrongType);
            itemListView.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            itemListView.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        WrongThinkType wtt = list.get(position);
        bitmapUtils.display(itemListView.icWrongType, wtt.getLogoUrl());
        itemListView.txt_name.setText(wtt.getTitle());
        itemListView.txt_desc.setText(wtt.getContent());
        // Both branches set visibility because a recycled row may still show the previous item's
        // check mark.
        if (wtt.getIsChecked() == 1) {
            itemListView.icCheckBox.setVisibility(View.VISIBLE);
        } else {
            itemListView.icCheckBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ItemListView {
        ImageView icWrongType;
        TextView txt_name;
        TextView txt_desc;
        ImageView icCheckBox;
    }
}
