/*
 * Binds TrainLog entries to rows that show the title and creation time. The adapter keeps the
 * caller's list and reads it on each call. It inflates a row only when no recycled view is given,
 * and otherwise reuses the holder stored in the view's tag.
 */
package com.miverex.mood.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.TrainLog;

import java.util.List;

/**
 * 训练日志列表：训练名称和时间（点击、长按删除由页面处理）
 */
public class TrainLogAdapter extends BaseAdapter {

    private Context context;
    private List<TrainLog> list;

    public TrainLogAdapter(Context context, List<TrainLog> list) {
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
        // The position stands in as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.train_log_listview_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TrainLog trainLog = list.get(position);
        viewHolder.txt_title.setText(trainLog.getTitle());
        // The creation time is shown exactly as the bean returns it; nothing here formats it.
        viewHolder.txt_time.setText(trainLog.getCreateTime());
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_time)
        private TextView txt_time;

        /**
         * ViewUtils injects both text views from the row once, when a new row is inflated.
         */
        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
