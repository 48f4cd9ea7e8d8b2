/*
 * Builds FM rows for a list view from the caller's list, which it keeps by reference, so changes
 * show only after notifyDataSetChanged. Each row shows the title and a comment label. Row views
 * are recycled through a ViewHolder stored as the view tag.
 */
package com.miverex.mood.discovery.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.Fm;

import java.util.List;

/**
 * FM列表：标题和评论数
 */
public class FmAdapter extends BaseAdapter {

    private Context context;
    private List<Fm> list;

    public FmAdapter(Context context, List<Fm> list) {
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
        // The position serves as the id, so it is not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets a holder stored as its tag. Recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fm_listview_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Fm fm = list.get(position);
        viewHolder.txt_title.setText(fm.getTitle());
        // The count comes first here. For example, 12 gives "12评论", while the article and video
        // rows put the word first.
        viewHolder.txt_commentNum.setText(fm.getTweetNum() + "评论");
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_commentNum)
        private TextView txt_commentNum;

        private ViewHolder(View view) {
            // Fills the two annotated text fields from the row.
            ViewUtils.inject(this, view);
        }
    }
}
