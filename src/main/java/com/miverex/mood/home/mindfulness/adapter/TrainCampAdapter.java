/*
 * Adapter that shows a list of TrainingCamp entries, each with a thumbnail, date, title, status
 * badge and attendance count. Rows are recycled through a tagged ViewHolder. One BitmapUtils
 * instance, set up in the constructor, loads every row's thumbnail.
 */
package com.miverex.mood.home.mindfulness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

public class TrainCampAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so getCount and getView always see the caller's current list; after
     * changing it the caller should call notifyDataSetChanged.
     */
    private List<TrainingCamp> list;
    BitmapUtils bitmapUtils;

    private static class ViewHolder{

        @ViewInject(R.id.headImg)
        CircularImage headImg;
        @ViewInject(R.id.txt_date)
        TextView txt_date;
        @ViewInject(R.id.txt_title)
        TextView txt_title;
        @ViewInject(R.id.txt_status)
        TextView txt_status;
        @ViewInject(R.id.txt_attentNum)
        TextView txt_attentNum;

        private ViewHolder(View view){
            // Binds the annotated fields to children of the given row view, not to an activity.
            ViewUtils.inject(this,view);
        }
    }

    public TrainCampAdapter(Context context,List<TrainingCamp> list){
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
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
        // The row position is used as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a missing convertView triggers inflation and a new holder; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.mindfulness_train_item,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        TrainingCamp trainingCamp = list.get(position);
        bitmapUtils.display(viewHolder.headImg,trainingCamp.getThumbImage());
        viewHolder.txt_date.setText("日期："+trainingCamp.getTrainTime());
        viewHolder.txt_title.setText(trainingCamp.getTitle());
        // Status 1 gets a red "registering" badge with a registered count; any other value gets a
        // gray "ended" badge with an attended count. Both branches set the text and the
        // background, so a recycled row keeps nothing from its previous camp.
        if (trainingCamp.getStatus()==1){
            viewHolder.txt_status.setText("报名中");
            viewHolder.txt_status.setBackgroundResource(R.drawable.txt_bg_circle_30_red);
            viewHolder.txt_attentNum.setText(trainingCamp.getAttendNum()+"人已报名");
        }else {
            viewHolder.txt_status.setText("已结束");
            viewHolder.txt_status.setBackgroundResource(R.drawable.txt_bg_circle_30_gray);
            viewHolder.txt_attentNum.setText(trainingCamp.getAttendNum()+"人参加");
        }

        return convertView;
    }
}
