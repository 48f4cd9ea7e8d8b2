/*
 * Lists the users the current user follows, paging through ServerAPI.myFolloweds with an
 * XListView. Refresh and load-more gestures start the inner PullData task, which shares nextId,
 * hasMore and isRefresh with them: nextId is the cursor, isRefresh blocks overlapping requests,
 * and hasMore ends paging after a short page. When a successful load leaves the list empty, the
 * list is hidden and txt_noAttention is shown instead. Tapping a row opens that user's home
 * screen.
 */
package com.miverex.mood.attention;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.miverex.mood.bean.Attention;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 我的关注
 */
public class MyAttentionActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Set to this activity in onCreate and used by PullData for ServerAPI and toasts.
	 */
	private Context context;
	@ViewInject(R.id.listView)
	private XListView listView;
	@ViewInject(R.id.txt_noAttention)
	private TextView txt_noAttention;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	
	private List<Attention> list = new ArrayList<Attention>();
	/**
	 * Cursor sent to myFolloweds; 0 asks for the first page, and a successful response replaces it
	 * with the server's nextId.
	 */
	int nextId = 0;
	private boolean hasMore = true;
	/**
	 * Marks a request in flight, from onPreExecute until onPostExecute.
	 */
	private boolean isRefresh = false;
	private AttentionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_listview);
		// Injects the annotated views and the btn_back click handler; init uses listView and
		// txt_title, so this comes first.
		ViewUtils.inject(this);
		context = this;
		init();
	}

	private void init() {
		txt_title.setText("我的关注");
		adapter = new AttentionAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.startLoadMore();
	}

	@OnClick(R.id.btn_back)
	private void goBack(View view){
		finish();
	}
	
	@Override
	public void onRefresh() {
		// A pull made while a request runs is ignored, apart from stopping the load-more
		// indicator.
		if (isRefresh) {
			listView.stopLoadMore();
			return;
		}
		// With the cursor back at 0, onPostExecute clears the old rows before adding the new page.
		nextId = 0;
		new PullData().execute();
	}

	@Override
	public void onLoadMore() {
		if (isRefresh) {
			listView.stopLoadMore();
			return;
		}
		// Paging stopped after a short page; only a refresh, which resets the cursor, loads again.
		if (!hasMore) {
			listView.stopLoadMore();
			listView.setOverInfo("已经全部加载");
			return;
		}
		new PullData().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only photo, userId and name are copied into a temporary Dynamic, which then supplies the
		// three values passed to UserHomeActivity.getIntent.
		Dynamic dynamic=new Dynamic();
		Attention attention=(Attention) parent.getAdapter().getItem(position);
		dynamic.setPhoto(attention.getPhoto());
		dynamic.setUserId(attention.getUserId());
		dynamic.setName(attention.getName());
		startActivity(UserHomeActivity.getIntent(this, dynamic.getUserId(), dynamic.getName(), dynamic.getPhoto()));
	}
	
	class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before each request; only a short page sets it false again.
			hasMore = true;
			isRefresh = true;
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... arg0) {
			String json = ServerAPI.getInstance(context)
					.myFolloweds(nextId);
			ResponseBean<String> result = null;
			try {
				// A JSONException leaves result null, which is then shown as a network problem.
				result = new ResponseBean<String>(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			isRefresh = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm"));
			// nextId is still the cursor this request used, so 0 means refresh or first load; the
			// list is cleared even when the request fails.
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
				return;
			}
			if (result.isSuccess()) {
				nextId = result.optInt("nextId");
				// Page size comes from the response, not a constant. Example: pageSize 10 with 7
				// items returned sets hasMore false; 10 items keeps paging on.
				int pageSize = result.optInt("pageSize");
				Gson gson = new Gson();
				List<Attention> tempList = gson.fromJson(
						result.optString("list"),
						new TypeToken<List<Attention>>() {
                        }.getType());
				if (tempList.size() < pageSize) {
					hasMore = false;
					listView.setOverInfo("已经全部加载");
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				// The empty state is decided only after a successful load; on a failure the
				// visibility stays as it was.
				if(list.isEmpty()){
					txt_noAttention.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					txt_noAttention.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				return;
			}

		}
	}

}
