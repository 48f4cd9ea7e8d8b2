/*
 * Shows a grid of reading items the user can toggle, then submits the chosen ids to the server. On
 * create the views are injected, the adapter is bound to the shared list, and a background load
 * appends the server's items. Each tap flips one item's selected flag and refreshes the grid. The
 * finish button joins the selected ids into a comma-separated string and posts it. On success it
 * broadcasts the returned items under the home_page_refresh action with flags 2, then closes the
 * screen.
 */
package com.miverex.mood.practise;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.MustReadings;
import com.miverex.mood.practise.adapter.MustReadingsAdapter;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MustReadingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.gridView)
	private GridView gridView;
	@ViewInject(R.id.error_layout)
	private EmptyLayout mErrorLayout;

	private Context context;
	/**
	 * Same object handed to the adapter; selection state lives on its items, so the finish button
	 * reads it back from here.
	 */
	private List<MustReadings> list = new ArrayList<MustReadings>();
	private MustReadingsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_must_readings);
		ViewUtils.inject(this);
		context = this;
		init();
	}

	private void init() {
		adapter = new MustReadingsAdapter(context, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		new PullData().execute();

	}

	@OnClick({R.id.btnFinish })
	private void btnFinish(View v) {
		// Example: selected items with ids 3 and 7 build "3,7,", and the trailing comma is cut to
		// give "3,7"; with nothing selected, ids is an empty string and the request is still sent.
		StringBuffer sb = new StringBuffer();
		for (MustReadings dm : list) {
			if (dm.isSelected()) {
				sb.append(dm.getId());
				sb.append(",");
			}
		}
		
		final String ids=sb.length()>0?sb.substring(0, sb.length()-1):"";
		
		// The activity is finished only on success, so after a failure or network problem the
		// selections stay in place for another try.
		new AsyncTask<Void, Void, ResponseBean<String>>() {
			@Override
			protected void onPreExecute() {
				ToastBox.show(context, "正在提交数据，请稍后...");
			}

			@Override
			protected ResponseBean<String> doInBackground(Void... params) {
				String json = ServerAPI.getInstance(context).mustReadingCustom(ids);
				ResponseBean<String> result = null;
				try {
					result = new ResponseBean<String>(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(ResponseBean<String> result) {
				if (result==null||result.isNetProblem()) {
					ToastBox.show(context, R.string.net_problem);
					return ;
				}
				if (result.isFailure()) {
					ToastBox.show(context, result.getMsg());
				} else if (result.isSuccess()) {
					ToastBox.show(context, "定制成功");
					Gson gson=new Gson();
					// The cast relies on Gson building an ArrayList for a List type, which
					// putParcelableArrayListExtra needs; that extra also requires MustReadings to
					// be Parcelable.
					ArrayList<MustReadings> tempList=(ArrayList<MustReadings>) gson.fromJson(result.optString("mustReadings"),new TypeToken<List<MustReadings>>(){}.getType());
					Intent intent = new Intent();
					intent.setAction("home_page_refresh");
					intent.putExtra("flags", 2);
					intent.putParcelableArrayListExtra("mustReadings", tempList);
					sendBroadcast(intent);
					finish();
				}
			}
		}.execute();
	}

	@OnClick({ R.id.goBack })
	private void goBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the list field directly, which matches the grid because the adapter
		// was built on this same list.
		MustReadings mr = list.get(position);
		if (mr.isSelected()) {
			mr.setSelected(false);
		} else {
			mr.setSelected(true);
		}
		adapter.notifyDataSetChanged();
	}

	class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mErrorLayout.setErrorType(2);
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			// Runs off the UI thread; a JSON parse failure yields null, which onPostExecute treats
			// like a network problem.
			String json = ServerAPI.getInstance(context).mustReadingList();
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
			if (result==null||result.isNetProblem()) {
				mErrorLayout.setErrorType(1);
				return ;
			}
			if (result.isFailure()) {
				mErrorLayout.setErrorMessage(result.getMsg());
			} else if (result.isSuccess()) {
				mErrorLayout.setErrorType(4);
	
			Gson g = new Gson();
			List<MustReadings> tempList = g.fromJson(result.optString("list"),
					new TypeToken<List<MustReadings>>() {
					}.getType());
			// Entries are appended, not replaced; the load runs once from init, so the list starts
			// out empty.
			list.addAll(tempList);
			adapter.notifyDataSetChanged();
			}
		}
	}

}
