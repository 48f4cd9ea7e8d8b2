/*
 * Lays out two lists of CommonTools side by side, a knowledge column and an action column, with
 * one pair per row. The longer list sets the row count. getView fills each column from its own
 * list by position and blanks the cell when that list is shorter. Tapping a filled cell opens
 * ExerciseActivity through its getIntent factory, passing that tool's id and hasExerciseModel
 * value.
 */
package com.miverex.mood.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.CommonTools;
import com.miverex.mood.home.ExerciseActivity;

import java.util.List;

public class CommonToolAdapter extends BaseAdapter {
	private List<CommonTools> list;
	private List<CommonTools> knowledgeTools;
	private List<CommonTools> actionTools;
	private Context context;
	
	public CommonToolAdapter(Context context, List<CommonTools> knowledgeTools,
			List<CommonTools> actionTools) {
		super();
		this.context = context;
		// The row count follows the longer list, and a tie goes to knowledgeTools; for example, 5
		// knowledge tools and 3 action tools give 5 rows.
		if(knowledgeTools.size()>=actionTools.size()) {
			list=knowledgeTools;
		} else {
			list=actionTools;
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
	public View getView(final int position, View view, ViewGroup parent) {
		final ItemListView itemListView;
		if (view == null) {
			itemListView = new ItemListView();
			view = LayoutInflater.from(context).inflate(
					R.layout.common_practise_tool_item, null);
			itemListView.txt_cognize = (TextView) view
					.findViewById(R.id.txt_cogzine);
			itemListView.txt_action = (TextView) view
					.findViewById(R.id.txt_action);
			view.setTag(itemListView);
		} else {
			itemListView = (ItemListView) view.getTag();
		}
		// With those example sizes, rows 3 and 4 get text only in the knowledge column. The else
		// branches clear both text and listener because a recycled row may still hold another
		// tool's values.
		if(position<=knowledgeTools.size()-1) {
			itemListView.txt_cognize.setText(knowledgeTools.get(position).getToolTitle());
			itemListView.txt_cognize.setOnClickListener(new TrainClicklistener(knowledgeTools.get(position).getId(),knowledgeTools.get(position).getHasExerciseModel()));
		} else {
			itemListView.txt_cognize.setText("");
			itemListView.txt_cognize.setOnClickListener(null);
		}
		
		if(position<=actionTools.size()-1) {
			itemListView.txt_action.setText(actionTools.get(position).getToolTitle());
			itemListView.txt_action.setOnClickListener(new TrainClicklistener(actionTools.get(position).getId(),actionTools.get(position).getHasExerciseModel()));
		} else {
			itemListView.txt_action.setText("");
			itemListView.txt_action.setOnClickListener(null);
		}
		return view;
	}

	class TrainClicklistener implements View.OnClickListener{
		private int trainId;
		private int hasExerciseModel;
		
		private TrainClicklistener(int trainId,int hasExerciseModel) {
			this.trainId = trainId;
			this.hasExerciseModel = hasExerciseModel;
		}
		
		@Override
		public void onClick(View v) {
			// The other getIntent arguments are fixed values; only trainId and hasExerciseModel
			// change from tool to tool.
			context.startActivity(ExerciseActivity.getIntent(context, 0, trainId,hasExerciseModel, 1, false,0,""));
		}
		
	}
	static class ItemListView {
		private TextView txt_cognize;
		private TextView txt_action;
	}
}
