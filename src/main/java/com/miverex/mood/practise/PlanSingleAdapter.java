/*
 * Binds a list of PlanSingle items to rows that show the title, description, joined-user count,
 * comment text and a status label. State 0 shows a gray "未开始" label with no icon, and any other
 * state shows an orange "已完成" label with an icon on the left. The three-argument constructor can
 * hide the status label for all rows.
 */
package com.miverex.mood.practise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.PlanSingle;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个计划
 */
@SuppressLint("NewApi")
public class PlanSingleAdapter extends BaseAdapter {
    private Context context;
    private List<PlanSingle> list = new ArrayList<>();
    /**
     * Chosen once in the constructor and never changed; the two-argument constructor leaves it
     * false.
     */
    private boolean mbsr = false;

    public PlanSingleAdapter(Context context, List<PlanSingle> list) {
        this.context = context;
        // Replaces the empty list from the field initializer with the caller's list, which getView
        // reads directly.
        this.list = list;
    }
    public PlanSingleAdapter(Context context, List<PlanSingle> list,boolean mbsr) {
        this.context = context;
        this.list = list;
        this.mbsr = mbsr;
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
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        if(convertView==null){
            itemListView = new ItemListView();
            // Views are looked up once per inflated row and kept in the tag for recycled rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.plan_single_fragment_item,null);
            itemListView.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
            itemListView.txt_joinCount = (TextView) convertView.findViewById(R.id.txt_joinCount);
            itemListView.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            itemListView.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            itemListView.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
            convertView.setTag(itemListView);
        }else{
            itemListView = (ItemListView) convertView.getTag();
        }
        PlanSingle planSingle = list.get(position);
        itemListView.txt_desc.setText(planSingle.getDescs());
        itemListView.txt_joinCount.setText(planSingle.getUserNum()+"人已参加");
        itemListView.txt_name.setText(planSingle.getTitle());
        // The comment text goes into the time view.
        itemListView.txt_time.setText(planSingle.getComment());
        // Nothing here makes the label visible again, which holds because mbsr is fixed for the
        // adapter's life.
        if(mbsr){
            itemListView.txt_status.setVisibility(View.GONE);
        }
        if(planSingle.getState()==0){
            itemListView.txt_status.setText("未开始");
            itemListView.txt_status.setTextColor(context.getResources().getColor(R.color.font_gray));
            // Clears an icon that a recycled finished row may still carry.
            itemListView.txt_status.setCompoundDrawables(null,null,null,null);
        }else{
            itemListView.txt_status.setText("已完成");
            itemListView.txt_status.setTextColor(context.getResources().getColor(R.color.orange));
            Drawable drawable;
            drawable = context.getResources().getDrawable(R.drawable.icon_finish);
            // setCompoundDrawables needs bounds, so the icon is sized to its minimum width and
            // height.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            itemListView.txt_status.setCompoundDrawables(drawable,null,null,null);
        }
        return convertView;
    }

    static class ItemListView{
        private TextView txt_name;
        private TextView txt_desc;
        private TextView txt_time;
        private TextView txt_joinCount;
        private TextView txt_status;

    }
}
