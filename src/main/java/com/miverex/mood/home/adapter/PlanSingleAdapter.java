/*
 * Binds PlanSingle entries into rows showing description, participant count, title, a comment line
 * and a status label, using a tag-cached holder so recycled rows skip the view lookups. The status
 * depends on getTrainCount: zero gives a gray label with no icon, and anything else gives an
 * orange completed-count label with a finish icon on its left. The cbt flag, set only through the
 * three-argument constructor, changes one thing: the zero-count label is empty instead of reading
 * not started.
 */
package com.miverex.mood.home.adapter;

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

@SuppressLint("NewApi")
public class PlanSingleAdapter extends BaseAdapter {
	private Context context;
	private List<PlanSingle> list = new ArrayList<PlanSingle>();
	/**CBT标识**/
	private boolean cbt = false;
	
	public PlanSingleAdapter(Context context, List<PlanSingle> list) {
		this.context = context;
		// The passed list replaces the empty ArrayList from the field initializer, so the adapter
		// reads the caller's list object directly.
		this.list = list;
	}
	
	public PlanSingleAdapter(Context context, List<PlanSingle> list,boolean cbt) {
		this.context = context;
		this.list = list;
		this.cbt = cbt;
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
		ItemListView listView;
		if (convertView == null) {
			listView = new ItemListView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.plan_single_fragment_item, null);
			listView.txt_desc = (TextView) convertView
					.findViewById(R.id.txt_desc);
			listView.txt_joinCount = (TextView) convertView
					.findViewById(R.id.txt_joinCount);
			listView.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			listView.txt_time = (TextView) convertView
					.findViewById(R.id.txt_time);
			listView.txt_status = (TextView) convertView
					.findViewById(R.id.txt_status);
			convertView.setTag(listView);
		} else {
			listView = (ItemListView) convertView.getTag();
		}

		PlanSingle planSingle = list.get(position);
		listView.txt_desc.setText(planSingle.getDescs());
		listView.txt_joinCount.setText(planSingle.getUserNum() + "人已参加");
		listView.txt_name.setText(planSingle.getTitle());
		listView.txt_time.setText(planSingle.getComment());
		// Each branch sets text, color and drawable together, because a recycled row keeps
		// whatever the other branch set last. Clearing the drawables to null in the zero branch
		// removes a finish icon left from an earlier row.
		if (planSingle.getTrainCount() == 0) {
			if(!cbt){
				listView.txt_status.setText("未开始");
			} else {
				listView.txt_status.setText("");
			}
			listView.txt_status.setTextColor(context.getResources().getColor(
							R.color.font_gray));
			listView.txt_status.setCompoundDrawables(null, null, null, null);
		} else {
			// A count of 3 reads as completed 3 trainings.
			listView.txt_status.setText("已完成" + planSingle.getTrainCount()
					+ "次训练");
			listView.txt_status.setTextColor(context.getResources().getColor(
					R.color.orange));
			Drawable img_left = context.getResources().getDrawable(
					R.drawable.icon_finish);
			img_left.setBounds(0, 0, img_left.getMinimumWidth(),
					img_left.getMinimumHeight());
			listView.txt_status.setCompoundDrawables(img_left, null, null, null);
		}
		return convertView;
	}

	static class ItemListView {
		private TextView txt_desc;
		private TextView txt_joinCount;
		private TextView txt_name;
		private TextView txt_time;
		private TextView txt_status;
	}

}
