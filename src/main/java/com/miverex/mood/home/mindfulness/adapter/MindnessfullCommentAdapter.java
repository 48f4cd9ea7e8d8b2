/*
 * Reuses the parent DynamicAdapter's row rendering but gives new rows a comment-specific layout.
 * getView inflates that layout and tags it with an ItemListView only when there is no recycled
 * view. It then passes the view to the parent's getView and returns the parent's result.
 */
package com.miverex.mood.home.mindfulness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miverex.mood.R;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;

import java.util.List;

public class MindnessfullCommentAdapter extends DynamicAdapter {


    public MindnessfullCommentAdapter(Context context, List<Dynamic> list, boolean grounpedByDate, boolean titleVisiable) {
        super(context, list, grounpedByDate, titleVisiable);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView item;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_listview_item_for_mindnessful_comment,parent,false);
            item = new ItemListView(convertView);
            convertView.setTag(item);
        }else {
            item = (ItemListView)convertView.getTag();
        }
        // The view passed here may be the freshly inflated comment layout, and the parent's result
        // is what the list shows.
        convertView = super.getView(position,convertView,parent);
        return convertView;
    }


}
