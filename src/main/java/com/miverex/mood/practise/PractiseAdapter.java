/*
 * Binds a list of practice plans to rows showing title, target, progress, certificate level, week,
 * course entries and a row of diamonds. getView reuses recycled rows through the ItemListView
 * holder and rebuilds the row's dynamic child views on every bind. Tapping a course opens
 * PlanDetailActivity. Tapping the target opens a dialog whose confirmed text is shown at once and
 * sent to the server by updateTarget, which on success writes the target into the matching plans
 * of the shared list.
 */
package com.miverex.mood.practise;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CustomDialog;
import com.miverex.mood.widget.SpringProgressView;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

public class PractiseAdapter extends BaseAdapter {

	/**
	 * The list passed in is kept as given, so changes that updateTarget makes to its plans are
	 * seen by the caller too.
	 */
	private List<PractisePlan> list;
	private Context context;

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
		ItemListView self = null;
		// A fresh row is inflated and its views are looked up once; a recycled row brings its
		// holder back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.practise_plan_item, null);
			self = new ItemListView();
			self.progressBar = (SpringProgressView) convertView
					.findViewById(R.id.progressBar);
			self.txt_descs = (TextView) convertView.findViewById(R.id.txt_descs);
			self.txt_finishNum = (TextView) convertView
					.findViewById(R.id.txt_finishNum);
			self.txt_progress = (TextView) convertView
					.findViewById(R.id.txt_progress);
			self.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			self.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			self.cognizeLayout = (LinearLayout)convertView.findViewById(R.id.cognizeLayout);
			self.actionLayout = (LinearLayout)convertView.findViewById(R.id.actionLayout);
			self.diamondLayout = (LinearLayout)convertView.findViewById(R.id.diamondLayout);
			self.levelImg = (ImageView)convertView.findViewById(R.id.levelImg);
			self.taskLayout = (LinearLayout)convertView.findViewById(R.id.taskLayout);
			convertView.setTag(self);
		} else {
			self = (ItemListView) convertView.getTag();
		}
		PractisePlan pp = list.get(position);
		self.txt_title.setText(pp.getTitle());
		self.txt_descs.setText(pp.getTarget());
		self.txt_finishNum.setText(pp.getFinishNum() + "/" + pp.getTotalNum());
		// For a rate of 66.6 the label reads 67%, while the bar gets the unrounded value,
		// converted to float through its string form.
		self.txt_progress.setText(String.valueOf(Math.round(pp.getFinishRate())) + "%");
		self.progressBar.setCurrentCount(Float.parseFloat(String.valueOf(pp
				.getFinishRate())));
		
		//修改目标计划
		self.txt_descs.setOnClickListener(new UpdateTargetOnClickListener(pp.getId(), self.txt_descs));
		
		//设置等级图标
		int level = pp.getLevel();
		// Levels 1 to 3 pick an icon. Any other level clears the drawable but leaves the view
		// visible, so a recycled row does not keep an earlier plan's icon.
		if(pp.getShowCertificate() == 1){
			self.levelImg.setVisibility(View.VISIBLE);
			if(level == 1){
				self.levelImg.setImageResource(R.drawable.icon_level_one);
			}else if(level == 2){
				self.levelImg.setImageResource(R.drawable.icon_level_two);
			}else if(level == 3){
				self.levelImg.setImageResource(R.drawable.icon_level_three);
			}else{
				self.levelImg.setImageDrawable(null);
			}
		}else{
			self.levelImg.setVisibility(View.GONE);
		}
		
		//第几周
		if(pp.getNextTimeIndex() == 0){
			// A next-week index of 0 hides the week row; its text is still set below.
			self.taskLayout.setVisibility(View.GONE);
		}else{
			self.taskLayout.setVisibility(View.VISIBLE);
		}	
		// For index 3 this shows 第3周.
		self.txt_time.setText("第" + pp.getNextTimeIndex() + "周");
		
		//课程
		PlanList planList = pp.getPlanList();
		List<Trains> trainList = planList.getTrainsList();
		// Child views left from the row's previous plan are removed before adding, since recycled
		// rows still hold them.
		self.cognizeLayout.removeAllViews();
		for (int i = 0; i < trainList.size(); i++) {
			// Each train becomes a text view with a checkbox icon on its right: status 1 uses the
			// focused icon, and any other status uses the default one.
			TextView txtView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_trains,null);// inflate一个布局文件
			txtView.setText(trainList.get(i).getTitle());
			Drawable drawable = null;
			if(trainList.get(i).getStatus() == 1){
				drawable = context.getResources().getDrawable(R.drawable.icon_checkbox_focus);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.icon_checkbox_default);
			}
			// setCompoundDrawables uses the bounds exactly as set, so they are given the
			// drawable's minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			txtView.setCompoundDrawables(null, null, drawable, null);
			self.cognizeLayout.addView(txtView);
			txtView.setOnClickListener(new CourseOnClickListener(trainList.get(i)));
		}

		List<Trains> actionList = planList.getActionList();
		// Action entries are built the same way as trains, but into their own layout.
		self.actionLayout.removeAllViews();
		for (int i = 0; i < actionList.size(); i++) {
			TextView txtView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_trains,null);// inflate一个布局文件
			txtView.setText(actionList.get(i).getTitle());
			Drawable drawable = null;
			if(actionList.get(i).getStatus() == 1){
				drawable = context.getResources().getDrawable(R.drawable.icon_checkbox_focus);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.icon_checkbox_default);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			txtView.setCompoundDrawables(null, null, drawable, null);
			self.actionLayout.addView(txtView);
			txtView.setOnClickListener(new CourseOnClickListener(actionList.get(i)));
		}
		self.diamondLayout.removeAllViews();
		// The diamond row has one slot per total task. Finished tasks get visible diamonds, and
		// the rest are added invisible so they still take up space. With weight 1 each, finishing
		// 2 of 5 gives five equal slots, of which the first two show a diamond.
		for(int i = 0; i < pp.getFinishNum(); i++){
			TextView txtView = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			lp.gravity = Gravity.CENTER;
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_diamond);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			txtView.setCompoundDrawables(null, null, drawable, null);
			txtView.setLayoutParams(lp);
			
			self.diamondLayout.addView(txtView);
		}
		// When finishNum is at or above totalNum, no placeholders are added.
		if(pp.getFinishNum() < pp.getTotalNum()){
			int unFinishNum = pp.getTotalNum() - pp.getFinishNum();
			for(int i = 0; i < unFinishNum; i++){
				TextView txtView = new TextView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				lp.gravity = Gravity.CENTER;
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_diamond);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				txtView.setCompoundDrawables(null, null, drawable, null);
				txtView.setLayoutParams(lp);
				txtView.setVisibility(View.INVISIBLE);
				self.diamondLayout.addView(txtView);
			}
		}
		
		return convertView;
	}

	/**
	 * Holder cached in each row's tag, so getView looks views up only when it inflates a row.
	 */
	static class ItemListView {
		private SpringProgressView progressBar;
		private TextView txt_descs;
		private TextView txt_title;
		private TextView txt_finishNum;
		private TextView txt_progress;
		private TextView txt_time;
		private LinearLayout cognizeLayout;
		private LinearLayout actionLayout;
		private LinearLayout diamondLayout;
		private ImageView levelImg;
		private LinearLayout taskLayout;
	}

	/**
	 * Keeps the train bound at getView time; a null train makes the click do nothing.
	 */
	class CourseOnClickListener implements OnClickListener {
		private Trains trains;
		public CourseOnClickListener(Trains trains){
			this.trains = trains;
		}

		@Override
		public void onClick(View v) {
			if(trains != null){
				context.startActivity(PlanDetailActivity.getIntent(context, trains.getPlanId(), trains.getTrainId()));
			}
		}
	}
	/**
	 * Captures the plan id and the row's target view; the dialog starts with the view's current
	 * text.
	 */
	class UpdateTargetOnClickListener implements OnClickListener {
		private int planId;
		private TextView txt_target;
		public UpdateTargetOnClickListener(int planId, TextView txt_target){
			this.planId = planId;
			this.txt_target = txt_target;
		}
		@Override
		public void onClick(View v) {
			CustomDialog dialog = new CustomDialog.Builder(context)
			.setTitle("输入目标计划")
			.setMessage(txt_target.getText().toString())
			.setPositiveButton("确定", new CustomDialog.CustomDialogInterface() {
						@Override
						public void positiveButtonClick(DialogInterface dialog, int which,
								String msg) {
							// A blank entry keeps the dialog open and shows a prompt. Otherwise
							// the text is shown right away, before the server answers, and the
							// request is sent.
							if(StringUtils.isBlankOrNull(msg)){
								ToastBox.show(context, "请输入目标");
							}else{
								txt_target.setText(msg);
								updateTarget(planId,msg);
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
	
	/*
	 * 修改目标计划
	 */
	private void updateTarget(final int planId, final String target){
		// Shows a progress box while the request runs off the main thread, then hides it. A JSON
		// parse failure leaves the response null, which is reported the same way as a network
		// problem; a failure response shows the server's message instead.
		new AsyncTask<Void, Void, ResponseBean<String>>() {
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressBox.show(context, "请稍后...");
			};

			@Override
			protected ResponseBean<String> doInBackground(Void... arg0) {
				String res = ServerAPI.getInstance(context)
						.modifyPlanTarget(planId, target);
				ResponseBean<String> response = null;
				try {
					response = new ResponseBean<String>(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return response;
			}

			protected void onPostExecute(ResponseBean<String> result) {
				super.onPostExecute(result);
				ProgressBox.disMiss();
				if (result != null && !result.isNetProblem()) {
					if (result.isFailure()) {
						ToastBox.show(context, result.getMsg());
					} else if (result.isSuccess()) {
						// The plan takes the new target, so a rebound row keeps it.
						for (PractisePlan plan : list) {
							if (plan.getId() == planId) {
								plan.setTarget(target);
							}
						}
					}
				} else {
					ToastBox.show(context, R.string.net_problem);
				}
			};
		}.execute();
	}

}
