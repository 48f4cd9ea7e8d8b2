/*
 * Adapter that renders training plans as list rows, each with name, description, duration,
 * participant count, picture and a join button. Rows reuse a holder kept in the view tag. The join
 * button gets a listener only for plans whose status is not 1. That listener compares the plan
 * level with nextLevel, which the owner sets, and either shows a toast or opens a dialog asking
 * for a target text. Either dialog button calls join, which posts the plan id and target in the
 * background. On success it marks the plan joined, adds one to its count, redraws, and broadcasts
 * home_page_refresh.
 */
package com.miverex.mood.practise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Plan;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CustomDialog;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PlanAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The initial list is replaced by the constructor argument, so the caller's list is shared and
	 * changes to it show after notifyDataSetChanged.
	 */
	private List<Plan> list = new ArrayList<Plan>();
	private BitmapUtils bitmapUtils;
	/**
	 * Stays 0 until setNextLevel is called, so before then every plan with a level above 0 is
	 * blocked from joining.
	 */
	private int nextLevel;//下一个计划级别（1,2,3）,为了计算是否可以参加下个计划
	
	public PlanAdapter(Context context, List<Plan> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		// Pictures are decoded as RGB_565, two bytes per pixel with no alpha channel.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	public void setNextLevel(int nextLevel) {
		this.nextLevel = nextLevel;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row id is just the position, not the plan id.
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ItemListView itemListView = null;
		if (v == null) {
			itemListView = new ItemListView();
			v = LayoutInflater.from(context).inflate(R.layout.plan_fragment_item, null);
			itemListView.btnJoin = (TextView) v.findViewById(R.id.btnJoin);
			itemListView.picture = (ImageView) v.findViewById(R.id.picture);
			itemListView.txt_joinPerson = (TextView) v.findViewById(R.id.txt_joinPerson);
			itemListView.txt_planContent = (TextView) v.findViewById(R.id.txt_planContent);
			itemListView.txt_planName = (TextView) v.findViewById(R.id.txt_planName);
			itemListView.txt_planTime = (TextView) v.findViewById(R.id.txt_planTime);
			v.setTag(itemListView);
		} else {
			itemListView = (ItemListView) v.getTag();
		}

		final Plan plan = list.get(pos);
		if (plan.getStatus() == 1) {
			itemListView.btnJoin.setText("已参加");
		} else {
			itemListView.btnJoin.setText("参加");
		}

		// Example: a userNum of 12 gives "12" followed directly by the suffix text.
		itemListView.txt_joinPerson.setText(new StringBuilder(String.valueOf(plan.getUserNum())).append("人已参加").toString());
		itemListView.txt_planContent.setText(plan.getDescs());
		itemListView.txt_planName.setText(plan.getTitle());

		// Number and unit are joined with no space, so a timeNum of 21 and a unit string u give
		// "21u".
		itemListView.txt_planTime.setText(new StringBuilder(String.valueOf(plan.getTimeNum())).append(plan.getTimeUnit()).toString());

		// The listener is reset on every bind because row views are recycled; without clearing it,
		// a view reused from an unjoined row would keep that row's join listener.
		if (plan.getStatus() == 1) {
			itemListView.btnJoin.setOnClickListener(null);
		} else {
			itemListView.btnJoin.setOnClickListener(new JoinOnClickListener(plan));
		}

		// The picture is loaded from the plan's image value into the row's ImageView, which may be
		// a recycled one.
		bitmapUtils.display(itemListView.picture, plan.getImage());
		return v;
	}

	private void join(final Plan plan, final String target) {
		new AsyncTask<Void, Void, ResponseBean<String>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressBox.show(context, "正在加入...");
			}

			@Override
			protected ResponseBean<String> doInBackground(Void... params) {
				// Runs off the UI thread; a JSON parse failure yields null, which onPostExecute
				// treats like a network problem.
				String json = ServerAPI.getInstance(context).planJoin(plan.getId(), target);
				ResponseBean<String> result = null;
				try {
					result = new ResponseBean<String>(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResponseBean<String> result) {
				super.onPostExecute(result);
				// The progress box is dismissed before any branch, so it closes on every outcome.
				ProgressBox.disMiss();
				if (result==null||result.isNetProblem()) {
					ToastBox.show(context, R.string.net_problem);
					return ;
				}
				if (result.isFailure()) {
					ToastBox.show(context, result.getMsg());
				} else if (result.isSuccess()) {
					// The plan object is updated locally instead of being reloaded, so the next
					// getView shows the joined label and the count plus one, and sets no click
					// listener.
					plan.setStatus(1);
					plan.setUserNum(plan.getUserNum() + 1);
					notifyDataSetChanged();
					Intent intent = new Intent();
					intent.setAction("home_page_refresh");
					context.sendBroadcast(intent);
				} 
			}
		}.execute();
	}

	static class ItemListView {
		private TextView txt_planName; // 主题名
		private ImageView picture;
		private TextView txt_planTime; // 时间
		private TextView txt_planContent; // 描述
		private TextView txt_joinPerson; // 参加人数
		private TextView btnJoin;
	}

	class JoinOnClickListener implements View.OnClickListener {
		private Plan plan;

		public JoinOnClickListener(Plan plan) {
			this.plan = plan;
		}

		@Override
		public void onClick(View v) {
			// Example: with nextLevel 2, a level 3 plan shows the second toast, while levels 1 and
			// 2 open the dialog; a level above nextLevel that is neither 2 nor 3 shows nothing.
			if(plan.getLevel() > nextLevel){
				if(plan.getLevel() == 2){
					ToastBox.show(context, "请先完成初级计划");
				} else if(plan.getLevel() == 3){
					ToastBox.show(context, "请先完成中级计划");
				}
			} else {
			CustomDialog dialog = new CustomDialog.Builder(context).setTitle("输入目标计划")
					.setPositiveButton("确定", new CustomDialog.CustomDialogInterface() {
						@Override
						public void positiveButtonClick(DialogInterface dialogInterface, int which, String target) {
							// The positive button passes the typed target, and the skip button
							// sends an empty target, so the join request is made either way.
							join(plan, target);
							dialogInterface.dismiss();
						}
					}).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							join(plan, "");
							dialog.dismiss();
						}
					}).create();
			dialog.show();}
		}
	}

}
