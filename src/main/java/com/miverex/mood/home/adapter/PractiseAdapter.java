/*
 * Binds PractisePlan entries into cards. Each card shows a title, an editable target, a
 * finished/total count with a rounded percentage and a progress bar, an optional level badge, the
 * next week's cognition and action items, and a row of diamonds. Tapping a cognition or action
 * item opens PlanDetailActivity directly, with no week gate. Tapping the target opens a
 * CustomDialog prefilled with the current text. A non-blank entry is written to the label at once
 * and sent through updateTarget, an AsyncTask that calls ServerAPI.modifyPlanTarget.
 */
package com.miverex.mood.home.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.PlanList;
import com.miverex.mood.bean.PractisePlan;
import com.miverex.mood.bean.Trains;
import com.miverex.mood.home.PlanDetailActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CustomDialog;
import com.miverex.mood.widget.SpringProgressView;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

public class PractiseAdapter extends BaseAdapter {

	private Context context;
	private List<PractisePlan> list;

	public PractiseAdapter(Context context, List<PractisePlan> list) {
		this.context = context;
		this.list = list;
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
		// Inflates once per new row and caches the eleven looked-up views in the tag; recycled
		// rows reuse them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.practise_plan_item, null);
			listView = new ItemListView();
			listView.progressBar = (SpringProgressView) convertView
					.findViewById(R.id.progressBar);
			listView.txt_descs = (TextView) convertView
					.findViewById(R.id.txt_descs);
			listView.txt_finishNum = (TextView) convertView
					.findViewById(R.id.txt_finishNum);
			listView.txt_progress = (TextView) convertView
					.findViewById(R.id.txt_progress);
			listView.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			listView.txt_time = (TextView) convertView
					.findViewById(R.id.txt_time);
			listView.cognizeLayout = (LinearLayout) convertView
					.findViewById(R.id.cognizeLayout);
			listView.actionLayout = (LinearLayout) convertView
					.findViewById(R.id.actionLayout);
			listView.diamondLayout = (LinearLayout) convertView
					.findViewById(R.id.diamondLayout);
			listView.levelImg = (ImageView) convertView
					.findViewById(R.id.levelImg);
			listView.taskLayout = (LinearLayout) convertView
					.findViewById(R.id.taskLayout);
			
			convertView.setTag(listView);
		} else {
			listView = (ItemListView) convertView.getTag();
		}
		

		PractisePlan practisePlan = list.get(position);
		listView.txt_title.setText(practisePlan.getTitle());
		listView.txt_descs.setText(practisePlan.getTarget());
		listView.txt_finishNum.setText(practisePlan.getFinishNum() + "/"
				+ practisePlan.getTotalNum());
		// Math.round gives the nearest whole percent, so a rate of 66.6 shows as 67%, while the
		// bar below receives the unrounded value as a float.
		listView.txt_progress
				.setText(Math.round(practisePlan.getFinishRate()) + "%");
		listView.progressBar.setCurrentCount(Float
				.parseFloat(String.valueOf(practisePlan.getFinishRate())));
		// A new listener is attached on every bind, so its planId always matches the row's current
		// plan even when the view came from another position.
		listView.txt_descs.setOnClickListener(new UpdateTargetOnClickListener(
				practisePlan.getId(), listView.txt_descs));

		int level = practisePlan.getLevel();
		// The badge shows only when getShowCertificate is 1. Levels 1 to 3 pick an icon; any other
		// level leaves the badge visible but empty.
		if (practisePlan.getShowCertificate() == 1) {
			listView.levelImg.setVisibility(View.VISIBLE);
			if (level == 1) {
				listView.levelImg.setImageResource(R.drawable.icon_level_one);
			} else if (level == 2) {
				listView.levelImg.setImageResource(R.drawable.icon_level_two);
			} else if (level == 3) {
				listView.levelImg.setImageResource(R.drawable.icon_level_three);
			} else {
				listView.levelImg.setImageDrawable(null);
			}
		} else {
			listView.levelImg.setVisibility(View.GONE);
		}

		// A next week index of 0 hides the whole task block; any other value shows it.
		if (practisePlan.getNextTimeIndex() == 0) {
			listView.taskLayout.setVisibility(View.GONE);
		} else {
			listView.taskLayout.setVisibility(View.VISIBLE);
		}
		listView.txt_time.setText("第" + practisePlan.getNextTimeIndex() + "周");

		// The cognition and action lists are read from this PlanList with no null check, so every
		// bound plan must carry one, even when the task block is hidden.
		PlanList planList = practisePlan.getPlanList();

		List<Trains> trainList = planList.getTrainsList();// 周认知
		// Both item lists are cleared before refilling, because a recycled row still holds the
		// previous plan's items.
		listView.cognizeLayout.removeAllViews();
		for (int i = 0; i < trainList.size(); i++) {
			TextView item_cognizeTxt = (TextView) LayoutInflater.from(context)
					.inflate(R.layout.item_trains, null);
			item_cognizeTxt.setText(trainList.get(i).getTitle());
			Drawable img_off;
			if (trainList.get(i).getStatus() == 1) {// 已完成
				img_off = context.getResources().getDrawable(
						R.drawable.icon_checkbox_focus);
			} else {
				img_off = context.getResources().getDrawable(
						R.drawable.icon_checkbox_default);
			}
			// Bounds must be set before setCompoundDrawables or the checkbox icon is not drawn.
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			item_cognizeTxt.setCompoundDrawables(null, null, img_off, null);
			listView.cognizeLayout.addView(item_cognizeTxt);
			item_cognizeTxt
					.setOnClickListener(new CourseOnClickListener(trainList
							.get(i)));
		}

		List<Trains> actionList = planList.getActionList();// 周行动
		listView.actionLayout.removeAllViews();
		for (int i = 0; i < actionList.size(); i++) {
			TextView item_actionTxt = (TextView) LayoutInflater.from(context)
					.inflate(R.layout.item_trains, null);
			item_actionTxt.setText(actionList.get(i).getTitle());
			Drawable img_off;
			if (actionList.get(i).getStatus() == 1) {// 已完成
				img_off = context.getResources().getDrawable(
						R.drawable.icon_checkbox_focus);
			} else {
				img_off = context.getResources().getDrawable(
						R.drawable.icon_checkbox_default);
			}
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			item_actionTxt.setCompoundDrawables(null, null, img_off, null);
			listView.actionLayout.addView(item_actionTxt);
			item_actionTxt
					.setOnClickListener(new CourseOnClickListener(actionList
							.get(i)));
		}

		// The diamond row is rebuilt on each bind: one visible diamond per finished item, then
		// invisible ones for the rest. Every cell has weight 1, so the row splits into totalNum
		// equal slots. With 2 of 5 finished, two diamonds fill the first two fifths and three
		// invisible cells hold the rest of the space.
		listView.diamondLayout.removeAllViews();

		for (int i = 0; i < practisePlan.getFinishNum(); i++) {// 已完成数
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			lp.gravity = Gravity.CENTER;
			Drawable img_off = context.getResources().getDrawable(
					R.drawable.icon_diamond);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			textView.setCompoundDrawables(null, null, img_off, null);
			textView.setLayoutParams(lp);
			listView.diamondLayout.addView(textView);

		}

		// When finishNum equals or exceeds totalNum, no placeholders are added and the finished
		// diamonds share the whole row.
		if (practisePlan.getFinishNum() < practisePlan.getTotalNum()) {
			int unFinishNum = practisePlan.getTotalNum()
					- practisePlan.getFinishNum();

			for (int i = 0; i < unFinishNum; i++) {// 未完成数，用不可见的占位填充
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				lp.gravity = Gravity.CENTER;
				Drawable img_off = context.getResources().getDrawable(
						R.drawable.icon_diamond);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				textView.setCompoundDrawables(null, null, img_off, null);
				textView.setLayoutParams(lp);
				// INVISIBLE rather than GONE, so the cell keeps its weighted width.
				textView.setVisibility(View.INVISIBLE);
				listView.diamondLayout.addView(textView);
			}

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
			// No timeIndex limit applies here: any non-null Trains opens its detail page.
			if (trains != null) {
				context.startActivity(PlanDetailActivity.getIntent(context, trains.getPlanId(), trains.getTrainId()));
			}
		}
	}

	/**
	 * Shows a progress box while the request runs and closes it in onPostExecute whatever the
	 * outcome.
	 */
	private void updateTarget(final int planId, final String target) {
		new AsyncTask<Void, Void, ResponseBean<String>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressBox.show(context, "请稍后...");
			}

			@Override
			protected ResponseBean<String> doInBackground(Void... params) {

				ServerAPI serverAPI = ServerAPI.getInstance(context);
				String resultJson = serverAPI.modifyPlanTarget(planId, target);
				// Stays null when the reply cannot be parsed as JSON, which onPostExecute reports
				// the same way as a network problem.
				ResponseBean<String> response = null;
				try {
					response = new ResponseBean<String>(resultJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(ResponseBean<String> result) {
				super.onPostExecute(result);
				ProgressBox.disMiss();
				// A null result from a parse error and a network problem both end in the same
				// toast, and the label keeps the text the dialog put there either way.
				if (result == null || result.isNetProblem()) {
					ToastBox.show(context, R.string.net_problem);
				} else {
					// Only a failure gives feedback. On success the label already holds the new
					// text, because the dialog set it before the request started, and the plan
					// takes it too, so a rebound row keeps it.
					if (result.isFailure()) {
						// 失败
						ToastBox.show(context, result.getMsg());
					} else if (result.isSuccess()) {
						// 成功
						for (PractisePlan plan : list) {
							// Every plan with this id is updated, not just the first.
							if (plan.getId() == planId) {
								plan.setTarget(target);
							}
						}
					}
				}
			}

		}.execute();
	}

	class UpdateTargetOnClickListener implements View.OnClickListener {

		private int planId;
		private TextView txt_target;

		/**
		 * Holds the row's id and label as they were at bind time; the dialog takes the label's
		 * current text as its starting message.
		 */
		public UpdateTargetOnClickListener(int planId, TextView txt_target) {
			this.planId = planId;
			this.txt_target = txt_target;
		}

		@Override
		public void onClick(View v) {
			CustomDialog dialog = new CustomDialog.Builder(context)
					.setTitle("输入目标计划").setMessage(txt_target.getText().toString())
					.setPositiveButton("确定", new CustomDialog.CustomDialogInterface() {

						@Override
						public void positiveButtonClick(DialogInterface dialog,
								int which, String content) {
							// A blank or null entry only shows a toast and does not dismiss the
							// dialog, so the user can type again.
							if (StringUtils.isBlankOrNull(content)) {
								ToastBox.show(context, "请输入目标");
							} else {
								// The label changes before the request starts and is not restored
								// if the server later rejects the change.
								txt_target.setText(content);
								updateTarget(planId, content);
								dialog.dismiss();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}

	}

	static class ItemListView {
		private SpringProgressView progressBar;
		private TextView txt_progress;
		private TextView txt_time;// 周
		private TextView txt_title;
		private TextView txt_descs;
		private TextView txt_finishNum;
		private LinearLayout cognizeLayout;
		private LinearLayout actionLayout;
		private LinearLayout diamondLayout;
		private ImageView levelImg;
		private LinearLayout taskLayout;// 任务布局
	}

}
