/*
 * Shows one daily module: its banner, motto and description appear both at the top of the screen
 * and in a list header, followed by a paged list of posts fetched from the server. The module
 * arrives as a Parcelable intent extra, and its id drives every PullData request. Pull-to-refresh
 * resets the nextId cursor to 0, and load-more continues from the cursor that the last response
 * returned. The isRefresh flag keeps a second request from starting while one is in flight, and
 * hasMore stops paging once a short page arrives. The edit button opens the publish screen, and a
 * matching result triggers a refresh.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * 其他模块
 *
 */
public class ModelActivity extends BaseActivity implements XListView.IXListViewListener ,AdapterView.OnItemClickListener{
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.btnRight)
	private ImageView btnRight;
	@ViewInject(R.id.imageTop)
	private ImageView imageTop;
	@ViewInject(R.id.txt_motto)
	private TextView txt_motto;
	@ViewInject(R.id.txt_tips)
	private TextView txt_tips;
	@ViewInject(R.id.listView)
	private XListView listView;
	@ViewInject(R.id.noDataLayout)
	private RelativeLayout noDataLayout;

	/**
	 * Backing list shared with DynamicAdapter; PullData clears it on a first-page load and appends
	 * each page to it.
	 */
	private LinkedList<Dynamic> list = new LinkedList<Dynamic>();

	private Context context;
	private DynamicAdapter adapter;

	private DailyModules dailyModule;
	/**
	 * Paging cursor sent to the server: 0 means the first page, otherwise it holds the nextId
	 * value from the previous response.
	 */
	int nextId = 0;
	/**
	 * Page size assumed by the end-of-list check: any page with fewer than 20 items ends paging.
	 */
	private int pageSize = 20;
	private BitmapUtils bitmapUtils;
	/**
	 * Set back to true before every request and cleared only when a page comes back short.
	 */
	private boolean hasMore = true;
	/**
	 * True while a PullData task is running; onRefresh and onLoadMore then only stop the indicator
	 * instead of starting another task.
	 */
	private boolean isRefresh = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model);

		ViewUtils.inject(this);
		context = this;

		init();
	}// onCreate method

	private void init() {
		bitmapUtils = new BitmapUtils(this);

		Intent intent = this.getIntent();
		// The module must be passed as the "dailyModule" extra; every later step in init and each
		// request reads it.
		dailyModule = intent.getParcelableExtra("dailyModule");
		bitmapUtils.display(imageTop, dailyModule.getBannerUrl());
		txt_motto.setText(dailyModule.getMotto());
		txt_tips.setText(dailyModule.getDescription());
		// A blank or null description hides the tips line so no empty gap is left under the motto.
		if (StringUtils.isBlankOrNull(dailyModule.getDescription())) {
			txt_tips.setVisibility(View.GONE);
		} else {
			txt_tips.setVisibility(View.VISIBLE);
		}
		txt_title.setText(dailyModule.getName());

		/**
		 * 发表按钮
		 */
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setImageResource(R.drawable.icon_edit_white);

		/**
		 * listView部分
		 */
		View header = LayoutInflater.from(context).inflate(
				R.layout.activity_model_header, null);
		// The header repeats the banner, motto and description so they scroll away with the posts;
		// it uses the same rule that hides a blank description.
		bitmapUtils.display(header.findViewById(R.id.imageTop),
				dailyModule.getBannerUrl());
		((TextView) header.findViewById(R.id.txt_motto)).setText(dailyModule
				.getMotto());
		((TextView) header.findViewById(R.id.txt_tips)).setText(dailyModule.getDescription());
		if (StringUtils.isBlankOrNull(dailyModule.getDescription())) {
			((TextView) header.findViewById(R.id.txt_tips)).setVisibility(View.GONE);
		} else {
			((TextView) header.findViewById(R.id.txt_tips)).setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(header);
		// The adapter holds the same list object, so additions and clears show up after
		// notifyDataSetChanged.
		adapter = new DynamicAdapter(this, list, true, true);
		adapter.setShowToolsIcon(true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);

		listView.startLoadMore();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		adapter.registerBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.unregisterBroadcastReceiver();
	}

	/**
	 * Swaps between the empty-state layout and the list, depending on whether any post is loaded.
	 */
	private void initView() {
		if (list.isEmpty()) {
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.btnRight)
	private void btnAddModel(View v) {
		// Opens the publish screen for this module with a third argument of 0; its outcome comes
		// back through onActivityResult.
		Intent intent=ModelPublishActivity.getIntent(context, dailyModule, 0);
		startActivityForResult(intent, 10001);
	}

	@OnClick(R.id.btnLeft)
	private void goBack(View v) {
		finish();
	}

	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100010 with non-null data refreshes; any other result, including a
		// cancelled one, leaves the list as it is.
		if (resultCode==100010 && data!=null) {
			onRefresh();//刷新下
			initView();
		}
	}

	@Override
	public void onRefresh() {
		if (isRefresh) {
			listView.stopLoadMore();
		} else {
			// Resetting the cursor makes the next PullData clear the list before adding the first
			// page.
			nextId = 0;
			new PullData().execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (isRefresh) {
			listView.stopLoadMore();
		} else {
			// Once a short page has been seen, load-more only shows the end-of-list message and
			// sends no request.
			if (!hasMore) {
				listView.stopLoadMore();
				listView.setOverInfo("已经全部加载");
			} else {
				new PullData().execute();
			}
		}
	}

	class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hasMore = true;
			isRefresh = true;
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String iResponseJson = ServerAPI.getInstance(context)
					.dailyModuleSampleIndex(dailyModule.getId(), nextId);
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
			isRefresh = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm"));
			// On a first-page load the old items are removed before the result is checked, even if
			// the request then failed.
			if (nextId == 0) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			if (result == null || result.isNetProblem()) {
				ToastBox.show(context, R.string.net_problem);
				return;
			}
			if (result.isFailure()) {
				ToastBox.show(context, result.getMsg());
			} else if (result.isSuccess()) {
				// Stores the server's cursor for the next load-more call.
				nextId=result.optInt("nextId");
				Gson gson=new Gson();
				List<Dynamic> tempList = gson.fromJson(result.optString("list"),
						new TypeToken<List<Dynamic>>() {
						}.getType());
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				// Example: with pageSize 20, a page of 20 items keeps hasMore true, while a page
				// of 12 sets it false and shows the end-of-list message.
				if (tempList.size()<pageSize) {
					hasMore=false;
					listView.setOverInfo("已经全部加载");
				}
				initView();
			}
		}

	}//pullData

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reading through the parent's adapter accounts for the header row, whose item is null, so
		// taps on the header are ignored.
		Dynamic dynamic= (Dynamic) parent.getAdapter().getItem(position);
		if (dynamic!=null) {
			Intent intent=new Intent(this,DynamicDetailActivity.class);
			intent.putExtra("dynamic", dynamic);
			// Subtracts one for the header so the position matches the index in list.
			intent.putExtra("position", position - 1);
			startActivity(intent);
		}
	}

}// class
