/*
 * Lays out two tool lists side by side in one list view, with knowledge tools in the left cell of
 * each row and action tools in the right. Each row pairs the items at the same index. The row
 * count follows the longer list, and cells past the end of the shorter list are blank and not
 * clickable. Tapping a filled cell starts ExerciseActivity for that tool.
 */
package com.miverex.mood.practise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.CommonTools;

import java.util.List;

/**
 * 常用工具适配器
 * 
 */
public class CommonToolAdapter extends BaseAdapter {
	/**
	 * Holds whichever of the two lists is longer, or the knowledge list on a tie; it gives the row
	 * count, and getItem returns items only from it.
	 */
	private List<CommonTools> list;
	private List<CommonTools> knowledgeTools;
	private List<CommonTools> actionTools;
	private Context context;

	public CommonToolAdapter(Context context, List<CommonTools> knowledgeTools, List<CommonTools> actionTools) {
		this.context = context;
		// Both lists must be non-null. Example: 3 knowledge tools and 5 action tools give 5 rows.
		if (knowledgeTools.size() >= actionTools.size()) {
			list = knowledgeTools;
		} else {
			list = actionTools;
		}
		this.knowledgeTools = knowledgeTools;
		this.actionTools = actionTools;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.common_practise_tool_item, null);
			itemListView = new ItemListView();
			itemListView.txt_cognize = (TextView) convertView.findViewById(R.id.txt_cogzine);
			itemListView.txt_action = (TextView) convertView.findViewById(R.id.txt_action);
			convertView.setTag(itemListView);
		} else {
			itemListView = (ItemListView) convertView.getTag();
		}

		// Same test as position < size. With 3 knowledge tools, rows 3 and 4 get an empty left
		// cell.
		if (position <= knowledgeTools.size() - 1) {
			itemListView.txt_cognize.setText(knowledgeTools.get(position).getToolTitle());
			itemListView.txt_cognize.setOnClickListener(new TrainClicklistener(knowledgeTools.get(position).getId(), knowledgeTools.get(position).getHasExerciseModel()));
		} else {
			itemListView.txt_cognize.setText("");
			// The listener must be cleared because a recycled view still carries the listener from
			// the row it last showed.
			itemListView.txt_cognize.setOnClickListener(null);
		}
		if (position <= actionTools.size() - 1) {
			itemListView.txt_action.setText(actionTools.get(position).getToolTitle());
			itemListView.txt_action.setOnClickListener(new TrainClicklistener(actionTools.get(position).getId(), actionTools.get(position).getHasExerciseModel()));
		} else {
			itemListView.txt_action.setText("");
			itemListView.txt_action.setOnClickListener(null);
		}
		return convertView;
	}

	static class ItemListView {
		private TextView txt_cognize;
		private TextView txt_action;
	}

	class TrainClicklistener implements View.OnClickListener {
		private int trainId;
		private int hasExerciseModel;

		private TrainClicklistener(int trainId, int hasExerciseModel) {
			this.trainId = trainId;
			this.hasExerciseModel = hasExerciseModel;
		}

		@Override
		public void onClick(View v) {
			// Starts the exercise with planId 0, isTrainTool 1, isDailyModule false and type 0;
			// only trainId and hasExerciseModel change from tool to tool.
			context.startActivity(ExerciseActivity.getIntent(context, 0, trainId, hasExerciseModel, 1, false, 0));// 开启训练
		}
	}
}
