/*
 * Binds a list of PlanList weeks into rows. Each row shows a 1-based week label and two lists of
 * Trains: the cognition items from getTrainsList and the action items from getActionList. Each
 * Trains becomes an inflated TextView with a right-side checkbox icon showing whether its status
 * is 1. Tapping an item opens PlanDetailActivity for that plan and train, but only if its
 * timeIndex does not exceed the value passed to setUnFinishTimeIndex; otherwise a toast asks the
 * user to finish the previous week first.
 */
package com.miverex.mood.home.adapter;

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
import com.miverex.mood.home.PlanDetailActivity;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

public class PlanListAdapter extends BaseAdapter{

	private Context context;
	private List<PlanList> list;
	/** 用户可进入的最大课程 timeIndex */
	private int unFinishTimeIndex;
	
	public PlanListAdapter(Context context, List<PlanList> list){
		this.context = context;
		this.list = list;
	}

	/**
	 * The value is read at click time, not at bind time, so a new value applies to rows already on
	 * screen without a rebind. Until this is called the value is 0, and any item with a timeIndex
	 * above 0 is refused.
	 */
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
		ItemListView listView;
		// Rows are recycled. A new row inflates the layout once and caches its three views in an
		// ItemListView tag; a reused row just reads the tag back.
		if(convertView == null){
			listView = new ItemListView();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_plan_list_item, null);
			listView.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			listView.cognizeLayout = (LinearLayout) convertView.findViewById(R.id.cognizeLayout);
			listView.actionLayout = (LinearLayout) convertView.findViewById(R.id.actionLayout);
			convertView.setTag(listView);
		}else{
			listView = (ItemListView) convertView.getTag();
		}
		
		PlanList planList = list.get(position);//周
		// The label comes from the position, not from the PlanList, so position 0 reads as week 1.
		listView.txt_time.setText("第" + (position+1) + "周");
		
		List<Trains> trainList = planList.getTrainsList();//周认知
		// The row may be recycled from another week, so its old item views are cleared before new
		// ones are added; without this the lists would grow on every rebind.
		listView.cognizeLayout.removeAllViews();
		for(int i =0; i<trainList.size(); i++){
			TextView item_cognizeTxt = (TextView) LayoutInflater.from(context).inflate(R.layout.item_trains, null);
			item_cognizeTxt.setText(trainList.get(i).getTitle());
			Drawable img_off ;
			if(trainList.get(i).getStatus() == 1){//已完成
				img_off = context.getResources().getDrawable(R.drawable.icon_checkbox_focus);
			}else{
				img_off = context.getResources().getDrawable(R.drawable.icon_checkbox_default);
			}
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			item_cognizeTxt.setCompoundDrawables(null, null, img_off, null);
			listView.cognizeLayout.addView(item_cognizeTxt);
			item_cognizeTxt.setOnClickListener(new CourseOnClickListener(trainList.get(i)));
		}
		
		List<Trains> actionList = planList.getActionList();//周行动
		listView.actionLayout.removeAllViews();
		for(int i =0; i<actionList.size(); i++){
			TextView item_actionTxt = (TextView) LayoutInflater.from(context).inflate(R.layout.item_trains, null);
			item_actionTxt.setText(actionList.get(i).getTitle());
			Drawable img_off ;
			if(actionList.get(i).getStatus() == 1){//已完成
				img_off = context.getResources().getDrawable(R.drawable.icon_checkbox_focus);
			}else{
				img_off = context.getResources().getDrawable(R.drawable.icon_checkbox_default);
			}
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			item_actionTxt.setCompoundDrawables(null, null, img_off, null);
			listView.actionLayout.addView(item_actionTxt);
			item_actionTxt.setOnClickListener(new CourseOnClickListener(actionList.get(i)));
		}
		return convertView;
	}
	
	
	class  CourseOnClickListener implements View.OnClickListener{
		
		private Trains trains;
		public CourseOnClickListener(Trains trains){
			this.trains = trains;
		}
		
		@Override
		public void onClick(View v) {
			if(trains != null){
				// The check is strictly greater: with unFinishTimeIndex 2, an item at timeIndex 2
				// opens and one at 3 gets the toast.
				if(trains.getTimeIndex() > unFinishTimeIndex){//超出可进入的课程，须先完成上一周
					ToastBox.show(context, "请先完成上一周的任务");
				}else{
					context.startActivity(PlanDetailActivity.getIntent(context, trains.getPlanId(), trains.getTrainId()));
				}
			}
		}
	}
	
	static class ItemListView{
		private TextView txt_time;//周
		private LinearLayout cognizeLayout;
		private LinearLayout actionLayout;
	}

}
