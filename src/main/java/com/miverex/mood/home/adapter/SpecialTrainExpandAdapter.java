/*
 * Feeds an expandable list whose groups are SpecialTrainExpand entries and whose children come
 * from each group's getChildList, cast to SpecialTrain. A group title is clickable only when
 * getHasChildren is 0; children are always clickable and carry a 1-based index. Every click goes
 * through ItemOnClickListener, which opens WebCommonActivity with the item's title and url. It
 * then calls ServerAPI.trainTopicRead with the item's id on a separate thread.
 */
package com.miverex.mood.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.SpecialTrain;
import com.miverex.mood.bean.SpecialTrainExpand;
import com.miverex.mood.home.WebCommonActivity;

import java.util.List;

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

	/**
	 * Every group must return a non-null child list, since its size is read directly.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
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

	/**
	 * Child ids restart at 0 in each group, so they are unique only within a group; hasStableIds
	 * returning false tells the list not to rely on them across changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ItemGroupListView listView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_special_plan_group_item, null);
			listView = new ItemGroupListView();
			listView.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			convertView.setTag(listView);
		} else {
			listView = (ItemGroupListView) convertView.getTag();
		}

		SpecialTrainExpand ste = list.get(groupPosition);

		listView.txt_name.setText(ste.getTitle());
		// Both branches set the listener, clearing it with null in the else, because a recycled
		// group view may still carry the listener and blue color from a childless group.
		if (ste.getHasChildren() == 0) { // 无子级课程才可点击
			listView.txt_name.setOnClickListener(new ItemOnClickListener(ste.getTitle(),
					ste.getUrl(), ste.getId()));
			listView.txt_name.setTextColor(context.getResources().getColor(
					R.color.app_blue));
		} else {
			listView.txt_name.setOnClickListener(null);
			listView.txt_name.setTextColor(context.getResources().getColor(
					R.color.black_content));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ItemChildListView listView;
		if (convertView == null) {
			listView = new ItemChildListView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_special_plan_home_list_item, null);
			listView.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			convertView.setTag(listView);
		} else {
			listView = (ItemChildListView) convertView.getTag();
		}

		// The cast requires every element of getChildList to be a SpecialTrain.
		SpecialTrain st = (SpecialTrain) list.get(groupPosition)
				.getChildList().get(childPosition);

		listView.txt_name.setOnClickListener(new ItemOnClickListener(st.getTitle(),
				st.getUrl(), st.getId()));
		// childPosition 0 gives two spaces, then 1 and the separator, then the title.
		listView.txt_name.setText("  " + (childPosition + 1) + "、"
				+ st.getTitle());
		return convertView;
	}

	/**
	 * Children are not selectable as list items; their clicks come only from the listener on the
	 * name TextView.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class ItemOnClickListener implements View.OnClickListener {
		
		private String title;
		private String url;
		private int id;
		
		public ItemOnClickListener(String title, String url, int id){
			this.title = title;
			this.url = url;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// The activity starts first. The trainTopicRead call then runs on a plain Thread, off
			// the main thread, and neither its result nor any failure is handled here.
			Intent intent = WebCommonActivity.getIntent(context, title, url, false);
			context.startActivity(intent);
			new Thread(new Runnable() {
				public void run() {
					ServerAPI api = ServerAPI.getInstance(context);
					api.trainTopicRead(id);
				}
			}).start();
		}

	}

	static class ItemGroupListView {
		private TextView txt_name;
	}

	static class ItemChildListView {
		private TextView txt_name;
	}
}
