/*
 * Lists the relaxation audio items of one daily module below a fixed header and plays the item
 * that is tapped. The module comes in as the "dailyModule" intent extra. A single PullData task
 * fetches its items once at start-up and appends them to the list shared with RelaxOrBreahAdapter,
 * which also handles playback through a shared player. There is no refresh or paging.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.bean.RelaxOrBreath;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 放松模块
 *
 */
public class RelaxActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.error_layout)
	EmptyLayout error_layout;

	private RelaxOrBreahAdapter adapter;
	private Context context;

	private DailyModules dailyModule;
	/**
	 * 列表数据
	 */
	private List<RelaxOrBreath> list = new ArrayList<RelaxOrBreath>();
	int selection = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relax);

		ViewUtils.inject(this);
		context = this;

		init();
	}// onCreate method

	private void init() {
		Intent intent = this.getIntent();
		dailyModule = intent.getParcelableExtra("dailyModule");
		View header = LayoutInflater.from(this).inflate(
				R.layout.activity_relax_header, null);
		listView.addHeaderView(header);
		adapter = new RelaxOrBreahAdapter(context, list);
		listView.setAdapter(adapter);
		// The items are fetched once; the list is filled only when the response reports success.
		new PullData().execute();
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view, so it is skipped and the rest are shifted down by one: a
		// tap on position 3 selects list item 2.
		if (position != 0) {
			int i = position - 1;
			// Every item is first marked not playing and paused, so only the chosen row shows the
			// player controls after the rebind.
			for (int j = 0; j < list.size(); j++) {
				list.get(j).setPlay(false);
				list.get(j).setPause(true);
			}
			list.get(i).setPlay(true);
			list.get(i).setPause(false);
			adapter.notifyDataSetChanged();
			// Loads the chosen item's url into the shared player and starts it.
			adapter.play(list.get(i).getUrl());
		}

	}

	@Override
	protected void onDestroy() {
		// Pauses the shared player before the activity is torn down, so its audio stops when the
		// screen is left.
		adapter.stop();
		super.onDestroy();
	}

	@OnClick(R.id.btnLeft)
	private void goBack(View v) {
		finish();
	}

	private class PullData extends
			AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The EmptyLayout switches to type 2 while the request runs; on completion it goes to
			// type 4, or to type 1 on a network problem.
			error_layout.setErrorType(2);
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String iResponseJson = ServerAPI.getInstance(context)
					.dailyModuleVideoList(dailyModule.getId());
			// A response that cannot be parsed is logged and returns null, which is handled the
			// same way as a network problem.
			ResponseBean<String> responseBean = null;
			try {
				responseBean = new ResponseBean<String>(iResponseJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			error_layout.setErrorType(4);
			if (result == null || result.isNetProblem()) {
				ToastBox.show(context, R.string.net_problem);
				error_layout.setErrorType(1);
				return;
			}
			// A server failure only shows its message; the list stays as it was.
			if (result.isFailure()) {
				ToastBox.show(context, result.getMsg());
			} else if (result.isSuccess()) {
				Gson gson = new Gson();
				List<RelaxOrBreath> tempList = gson.fromJson(
						result.optString("list"),
						new TypeToken<List<RelaxOrBreath>>() {
						}.getType());
				list.addAll(tempList);
				adapter.notifyDataSetChanged();

			}

		}

	}// pullData

}// class
