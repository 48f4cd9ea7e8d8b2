/*
 * Shows the topics of one special training in an expandable list. The SpecialTrain comes from the
 * intent built by getIntent. Its title fills the header, and PullData uses its id to fetch the
 * topic groups. Gson parses them into the shared list, which is then handed to a
 * SpecialTrainExpandAdapter and expanded. The error layout is switched to a different state for
 * loading and for each outcome of the request.
 */
package com.miverex.mood.practise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.SpecialTrain;
import com.miverex.mood.bean.SpecialTrainExpand;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
 * 专项训练
 */
public class SpecialTrainActivity extends BaseActivity {

	@ViewInject(R.id.expandListView)
	private ExpandableListView expandListView;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.error_layout)
	private EmptyLayout mErrorLayout;

	private List<SpecialTrainExpand> list = new ArrayList<SpecialTrainExpand>();
	private Context context;
	private SpecialTrainExpandAdapter adapter;
	private SpecialTrain specialTrain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_plan);
		ViewUtils.inject(this);
		context = this;
		init();
		PullData pull = new PullData();
		pull.execute();
	}

	private void init() {
		// Reads the extra that getIntent puts under the same key. The activity must be started
		// with it, since the title is read without a check.
		specialTrain = (SpecialTrain)getIntent().getSerializableExtra("specialTrain");
		txt_title.setText(specialTrain.getTitle());
	}
	
	@OnClick(R.id.back)
	private void goBack(View v){
		finish();
	}

	@SuppressWarnings("deprecation")
	private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mErrorLayout.setErrorType(2);
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String response = ServerAPI.getInstance(context).trainTopicList(specialTrain.getId());
			ResponseBean<String> res = null;
			try {
				res = new ResponseBean<String>(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;

		}

		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			// A null result, which comes from a JSON parse error, is handled like a network
			// problem. A failure shows the server's message. Any other result sets a further
			// layout state, and only a success fills the list.
			if (result != null && !result.isNetProblem()) {
				if (result.isFailure()) {
					ToastBox.show(context, result.getMsg());
					mErrorLayout.setErrorType(5);
				} else {
					mErrorLayout.setErrorType(4);
					if (result.isSuccess()) {
						Gson gson = new Gson();
						List<SpecialTrainExpand> tempList = gson.fromJson(
								result.optString("list"),
								new TypeToken<List<SpecialTrainExpand>>() {
								}.getType());
						// Parsed groups are appended to the field list, which the new adapter then
						// reads directly.
						list.addAll(tempList);
						adapter = new SpecialTrainExpandAdapter(list, context);
						expandListView.setAdapter(adapter);
						//将ExpandableListView的group全部展开
						int groupCount = expandListView.getCount();
						// Expands positions 0 up to the list view's count, so the groups start
						// open without a tap.
						for(int i=0; i < groupCount; i++){
							expandListView.expandGroup(i);
						}
					}
				}
			} else {
				mErrorLayout.setErrorType(1);
			}
		}

	}
	
	/**
	 * Stores the train as a serializable extra under the key that init reads back.
	 */
	public static Intent getIntent(SpecialTrain specialTrain, Activity act){
		Intent intent = new Intent();
		intent.setClass(act, SpecialTrainActivity.class);
		intent.putExtra("specialTrain", specialTrain);
		return intent;
	}

}
