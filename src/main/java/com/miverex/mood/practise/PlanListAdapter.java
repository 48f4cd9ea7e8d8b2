/*
 * Draws one row per week of a plan: a week label, plus a checkbox line for every training task and
 * every action task. Tapping a line opens that task's detail screen. The list is the caller's own
 * instance and is read on each getView. unFinishTimeIndex is set by the caller after loading, and
 * each CourseOnClickListener reads it at tap time to keep later weeks locked.
 */
package com.miverex.mood.practise;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.PlanList;
import com.miverex.mood.bean.Trains;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

/**
 * 计划列表
 */
public class PlanListAdapter extends BaseAdapter {

    /**
     * Same instance the caller fills; the adapter only reads it.
     */
    private List<PlanList> list;
    private Context context;
    private int unFinishTimeIndex;

    public PlanListAdapter(Context context, List<PlanList> list) {
        this.context = context;
        this.list = list;
    }

    public void setUnFinishTimeIndex(int unFinishTimeIndex) {
        this.unFinishTimeIndex = unFinishTimeIndex;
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
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        if (convertView == null) {
            itemListView = new ItemListView();
            // Views are found once per inflated row and cached in the tag, and recycled rows reuse
            // them.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_plan_list_item, null);
            itemListView.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            itemListView.cognizeLayout = (LinearLayout) convertView.findViewById(R.id.cognizeLayout);
            itemListView.actionLayout = (LinearLayout) convertView.findViewById(R.id.actionLayout);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        PlanList planList = list.get(position);

        // Positions are 0-based, so position 0 reads as week 1.
        itemListView.txt_time.setText("第" + (position + 1) + "周");
        List<Trains> trainList = planList.getTrainsList();
        // A recycled row still holds the previous week's task lines, so the section is emptied
        // before new lines are added.
        itemListView.cognizeLayout.removeAllViews();
        Drawable drawable;
        for (int i = 0; i < trainList.size(); i++) {
            TextView lineTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_trains, null);
            lineTextView.setText(trainList.get(i).getTitle());
            // Status 1 shows the checked box; any other value shows the empty one.
            if (trainList.get(i).getStatus() == 1) {
                drawable = context.getResources().getDrawable(R.drawable.icon_checkbox_focus);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.icon_checkbox_default);
            }

            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its own minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lineTextView.setCompoundDrawables(null, null, drawable, null);
            itemListView.cognizeLayout.addView(lineTextView);
            lineTextView.setOnClickListener(new CourseOnClickListener(trainList.get(i)));
        }
        List<Trains> actionList = planList.getActionList();
        // The action section repeats the same rebuild, so both sections stay in step with the
        // row's data.
        itemListView.actionLayout.removeAllViews();
        for (int i = 0; i < actionList.size(); i++) {
            TextView lineTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_trains, null);
            lineTextView.setText(actionList.get(i).getTitle());
            if (actionList.get(i).getStatus() == 1) {
                drawable = context.getResources().getDrawable(R.drawable.icon_checkbox_focus);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.icon_checkbox_default);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lineTextView.setCompoundDrawables(null, null, drawable, null);
            itemListView.actionLayout.addView(lineTextView);
            lineTextView.setOnClickListener(new CourseOnClickListener(actionList.get(i)));
        }

        return convertView;
    }

    class CourseOnClickListener implements View.OnClickListener {
        private Trains trains;

        public CourseOnClickListener(Trains trains) {
            this.trains = trains;
        }

        @Override
        public void onClick(View v) {
            // A null task makes the tap do nothing.
            if(trains!=null) {
                // Example: with unFinishTimeIndex 2, a task whose time index is 3 shows the toast
                // and stops, while one with 2 or less opens PlanDetailActivity for its plan and
                // train ids.
                if (trains.getTimeIndex() > unFinishTimeIndex) {
                    ToastBox.show(context, "请先完成上一周的任务");
                    return;
                }
                context.startActivity(PlanDetailActivity.getIntent(context,trains.getPlanId(),trains.getTrainId()));
            }
        }
    }

    /**
     * Holder cached in each row view's tag.
     */
    static class ItemListView {
        private TextView txt_time;
        private LinearLayout cognizeLayout;
        private LinearLayout actionLayout;
    }
}
