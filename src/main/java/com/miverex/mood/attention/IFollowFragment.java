/*
 * Shows a paged feed of Dynamic items in an XListView inside a fragment, choosing which server
 * list to query from the type and trainId arguments given to newInstance. Pull-to-refresh and
 * load-more both run the inner PullData task, which shares nextId, hasMore and isRefresh with the
 * listeners: nextId is the cursor sent to the server, isRefresh blocks a second request while one
 * runs, and hasMore stops paging after a short page. Tapping an item opens DynamicDetailActivity
 * with that item and its position.
 */
package com.miverex.mood.attention;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class IFollowFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Owned here and shared with the adapter; PullData clears and appends to it, then notifies the
	 * adapter.
	 */
	private List<Dynamic> list = new ArrayList<Dynamic>();
	private DynamicAdapter adapter;
	@ViewInject(R.id.listView)
	private XListView listView;
	/**
	 * Paging cursor sent with each request; 0 means the first page, and a successful response
	 * replaces it with the server's nextId.
	 */
	int nextId = 0;
	/**
	 * Fixed size each returned page is compared against; a page with fewer than 20 items marks the
	 * end of the feed.
	 */
	private int pageSize = 20;
	private boolean hasMore = true;
	/**
	 * True from PullData.onPreExecute until onPostExecute, so a refresh or load-more gesture made
	 * during a request is dropped.
	 */
	private boolean isRefresh = false;
	private int type=0;
	private int trainId=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.dynamic_listview, null);
		// Fills the @ViewInject fields from the inflated view; init uses listView, so this must
		// run before it.
		ViewUtils.inject(this,view);
		view.setOnTouchListener(this);
		init();
		return view;
	}

	/**
	 * init reads both keys back through getArguments, so the fragment must be created here.
	 */
	public static IFollowFragment newInstance(int type,int trainId) {
		IFollowFragment f = new IFollowFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("trainId",trainId);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Returning true consumes every touch that reaches the root view, so it is not passed on
	 * further.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	private void init(){
		type=getArguments().getInt("type");
		trainId=getArguments().getInt("trainId");
		adapter = new DynamicAdapter(getActivity(), list,true,true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.startLoadMore();
		listView.setOnItemClickListener(this);
		// Registered here and unregistered in onDestroy; the two calls stay paired over the
		// fragment's life.
		adapter.registerBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		adapter.unregisterBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// A request is already running, so only the load-more indicator is stopped and the gesture
		// is ignored.
		if (isRefresh) {
			listView.stopLoadMore();
			return;
		}
		// Resetting the cursor makes onPostExecute clear the list before adding the fresh first
		// page.
		nextId = 0;
		new PullData().execute();
	}

	@Override
	public void onLoadMore() {
		if (isRefresh) {
			listView.stopLoadMore();
			return;
		}
		// hasMore turns false once a page came back shorter than pageSize, so no further request
		// is made.
		if (!hasMore) {
			listView.stopLoadMore();
			listView.setOverInfo("已经全部加载");
			return;
		}
		new PullData().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Dynamic dynamic=(Dynamic) parent.getAdapter().getItem(position);
		Intent intent=new Intent(getActivity(), DynamicDetailActivity.class);
		intent.putExtra("dynamic",dynamic);
		intent.putExtra("position",position);
		startActivity(intent);
	}

	/**
	 * Loads one page using nextId and type in the background, then merges it into list on the UI
	 * thread.
	 */
	class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// hasMore is reset before each request and set false again only if this page is short.
			hasMore = true;
			isRefresh = true;
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... arg0) {
			String json = null;
			// Types 1 and 2 use the same call with 19 and 20 as its second argument, type 3 passes
			// trainId, and every other value goes to tweetFollowList with type itself.
			if(type==1){
				json=ServerAPI.getInstance(getActivity()).tweetNewFollowedList(nextId, 19);
			}else if(type==2){
				json=ServerAPI.getInstance(getActivity()).tweetNewFollowedList(nextId, 20);
			}else if(type==3){
				json=ServerAPI.getInstance(getActivity()).v4_trainFollowTweetList(nextId, trainId);
			}else {
				if(type==4){
					// The field itself is overwritten, so later pulls send 24 through the else
					// branch directly.
					type=24;// type 4 is requested from the server as 24
				}
				json=ServerAPI.getInstance(getActivity()).tweetFollowList(nextId, type);
			}
			// A JSONException leaves result null, which onPostExecute reports as a network
			// problem.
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
			// Cleared before any early return, so a failed request never blocks the next gesture.
			isRefresh = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm"));
			// nextId still holds the cursor this request used, so 0 means a refresh or first load;
			// old items are cleared even if the request then failed.
			if (nextId == 0) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			if (result == null || result.isNetProblem()) {
				// The fragment may be detached when the task finishes; then getActivity returns
				// null and the toast is skipped.
				if (getActivity() != null) {
					ToastBox.show(getActivity(), R.string.net_problem);
				}
				return;
			}
			if (result.isFailure()) {
				if (getActivity() != null) {
					ToastBox.show(getActivity(), result.getMsg());
				}
				return;
			}
			if (result.isSuccess()) {
				nextId = result.optInt("nextId");
				Gson gson = new Gson();
				List<Dynamic> tempList = gson.fromJson(
						result.optString("list"),
						new TypeToken<List<Dynamic>>() {
                        }.getType());
				// Example: 12 items is below pageSize 20, so hasMore becomes false and the footer
				// shows the end text; exactly 20 items keeps paging on.
				if (tempList.size() < pageSize) {
					hasMore = false;
					listView.setOverInfo("已经全部加载");
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				return;
			}

		}
	}

}
