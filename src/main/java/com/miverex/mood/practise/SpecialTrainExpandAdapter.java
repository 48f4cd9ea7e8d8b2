/*
 * Adapts a list of SpecialTrainExpand groups, each holding a list of SpecialTrain children, to an
 * expandable list. Group rows and child rows reuse recycled views through small holders kept in
 * the view tag. A group without children, and every child, gets a click handler. That handler
 * opens WebCommonActivity with the item's title and url and reports the item as read on a
 * background thread.
 */
package com.miverex.mood.practise;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.SpecialTrain;
import com.miverex.mood.bean.SpecialTrainExpand;

import java.util.List;

/*
 * 专项计划  适配器
 */
public class SpecialTrainExpandAdapter extends BaseExpandableListAdapter {

	private List<SpecialTrainExpand> list;
	private Context context;
	

	public SpecialTrainExpandAdapter(List<SpecialTrainExpand> list,
			Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's child list must be non-null, even for groups that have no children.
		return list.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are positions, so they are not stable across data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemGroupListView self = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_special_plan_group_item, null);
			self = new ItemGroupListView();
			self.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			convertView.setTag(self);
		} else {
			self = (ItemGroupListView) convertView.getTag();
		}
		SpecialTrainExpand ste = list.get(groupPosition);
		self.txt_name.setText(ste.getTitle());
		// A hasChildren value of 0 makes the group title itself a link, drawn in blue. Any other
		// value clears the listener, so a recycled view does not keep an earlier group's link.
		if(ste.getHasChildren() == 0){
			self.txt_name.setOnClickListener(new ItemOnClickListener(ste.getTitle(), ste.getUrl(), ste.getId()));
			self.txt_name.setTextColor(context.getResources().getColor(R.color.app_blue));
		}else{
			self.txt_name.setOnClickListener(null);
			self.txt_name.setTextColor(context.getResources().getColor(R.color.black_content));
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemChildListView self = null;

		if (convertView == null) {
			self = new ItemChildListView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_special_plan_home_list_item, null);
			self.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(self);
		} else {
			self = (ItemChildListView) convertView.getTag();
		}
		SpecialTrain st = list.get(groupPosition).getChildList().get(childPosition);
		// A new listener is set on every bind, so a recycled view always opens the current child.
		self.txt_name.setOnClickListener(new ItemOnClickListener(st.getTitle(), st.getUrl(), st.getId()));
		// Child position 0 with title T reads "  1、T".
		self.txt_name.setText("  " + (childPosition + 1) + "、"
				+ st.getTitle());
		return convertView;
	}

	/**
	 * Children report as not selectable; clicks are handled by the title view's own listener.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	static class ItemGroupListView {

		private TextView txt_name;
	}

	static class ItemChildListView {

		private TextView txt_name;
	}
	
	private class ItemOnClickListener implements OnClickListener{
		private String title;
		private String url ;
		private int id ;
		
		public ItemOnClickListener(String title, String url, int id){
			this.title = title;
			this.url = url;
			this.id = id;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = WebCommonActivity.getIntent(context, title, url);
			context.startActivity(intent);
			// The read report runs on a plain thread after the web screen is started, and its
			// result is not used.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerAPI.getInstance(context).trainTopicRead(id);
				}
			}).start();
		}
		
	}
}
