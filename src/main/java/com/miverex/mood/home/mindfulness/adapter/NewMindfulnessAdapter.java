/*
 * Binds PlanSingle items to grid cells that show a cover image and a title, plus a lock label on
 * items whose isReadable is 0. The adapter reads the caller's list on each call. One BitmapUtils
 * is shared by all cells, and its default image covers both loading and failure. Cell views are
 * reused through a holder kept in each view's tag.
 */
package com.miverex.mood.home.mindfulness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.bean.PlanSingle;

import java.util.List;

/**
 * 正念训练首页宫格：封面、标题；未开通（isReadable 为 0）的显示“未开通”。
 */
public class NewMindfulnessAdapter extends BaseAdapter {

    private Context context;
    private List<PlanSingle> list;
    private BitmapUtils bitmapUtils;

    public NewMindfulnessAdapter(Context context, List<PlanSingle> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated cell and then cached in the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mindfulness_new_grid_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txt_lock = (TextView) convertView.findViewById(R.id.txt_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlanSingle planSingle = list.get(position);
        bitmapUtils.display(holder.img, planSingle.getImage());
        holder.txt_title.setText(planSingle.getTitle());
        // Only 0 shows the label; any other value, such as 1, hides it with GONE. Setting the
        // visibility both ways on every bind stops a recycled cell from keeping the previous
        // item's lock state.
        holder.txt_lock.setVisibility(planSingle.getIsReadable() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView txt_title;
        TextView txt_lock;
    }
}
