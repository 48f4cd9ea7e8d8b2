/*
 * Shows a paged, pull-to-refresh list of counselors and opens a counselor's detail screen when one
 * is tapped. Refresh and load-more both start a PullData task and share pageNum, hasMore and the
 * in-flight flag isRefresh with it. Refresh resets pageNum to 1 and load-more advances it. The
 * task's result then either replaces or extends list, which PourAdapter displays. While a request
 * is in flight, any further pull just closes the spinner instead of starting a second request.
 */
package com.miverex.mood.record.pour;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.BaseFragment;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class PourFragment extends BaseFragment
           implements XListView.IXListViewListener ,
		   AdapterView.OnItemClickListener{

	@ViewInject(R.id.listView)
	private XListView listView;


	/**
	 * Backing list shared with pourAdapter; it is changed in place and the adapter notified, so
	 * the reference must not be replaced.
	 */
	private List<Counselor> list = new ArrayList<>();
	private PourAdapter pourAdapter;

	/**
	 * Page last requested; 0 means none yet, so the first load-more asks for page 1.
	 */
	int pageNum = 0;
	private int pageSize = 20;
	/**
	 * Cleared when a page returns fewer than pageSize items; reset to true at the start of every
	 * request.
	 */
	private boolean hasMore = true;
	/**
	 * True while a PullData task is running; set in onPreExecute and cleared in onPostExecute.
	 */
	private boolean isRefresh = false;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pour_listview, null);
		// Injection must run before initView, which uses the injected listView.
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	private void initView() {
		pourAdapter = new PourAdapter(getActivity(),list);
		listView.setAdapter(pourAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.startLoadMore();

		listView.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		final Counselor counselor = (Counselor) parent.getAdapter().getItem(position);
		// Offline counselors (isOnline 0) get a confirmation first; choosing to continue opens the
		// same detail screen that an online counselor opens directly.
		if (counselor.getIsOnline()==0){
			AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
			builder.setTitle("提示")
					.setMessage("倾听师不在线，请选择在线倾听师或预约倾诉。")
					.setNegativeButton("取消",null)
					.setPositiveButton("继续预约", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = PourDetailActivity.getIntent(getContext(),counselor.getId(), 3, 1);
							startActivity(intent);
						}
					});
			builder.create().show();
		}else {
			Intent intent = PourDetailActivity.getIntent(getContext(),counselor.getId(), 3, 1);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		if (isRefresh){
			listView.stopLoadMore();
		}else {
			// A refresh always restarts at page 1, which onPostExecute takes as the signal to
			// clear the list.
			pageNum = 1;
			new PullData().execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (isRefresh){
			listView.stopLoadMore();
		}else {
			// Once the last page has been seen, the footer is just closed, and the end-of-list
			// text is shown only if something is listed.
			if (!hasMore){
				listView.stopLoadMore();
				if (!(list.isEmpty())) listView.setOverInfo("已经全部加载");
			}else{
				// pageNum advances before the request, and onPostExecute rolls it back if that
				// page fails.
				pageNum++;
				new PullData().execute();
			}
		}
	}

	private class PullData extends AsyncTask<Void,Void,ResponseBean<String>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// hasMore is set optimistically here and cleared again only by a short page in
			// onPostExecute.
			hasMore = true;
			isRefresh = true;
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... voids) {
			// Runs on a background thread and reads pageNum as it stands when the task runs.
			String json = ServerAPI.getInstance(getContext()).v5_consultAudientList(pageNum,pageSize);
			ResponseBean<String> responseBean = null;
			try {
				responseBean = new ResponseBean<>(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null result means unparseable JSON, and onPostExecute handles it like a network
			// problem.
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			isRefresh = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm"));

			// The list is cleared for page 1 before the result is checked, so a failed refresh
			// leaves it empty; pageNum then drops to 0 and the next load-more asks for page 1
			// again.
			if (pageNum == 1){
				list.clear();
				pourAdapter.notifyDataSetChanged();
			}

			if (result != null && !result.isNetProblem()){
				if (result.isFailure()){
					ToastBox.show(getContext(),result.getMsg());
					pageNum--;
				}else if (result.isSuccess()){
					Gson gson = new Gson();
					List<Counselor> tempList = gson.fromJson(result.optString("list"),
							new TypeToken<List<Counselor>>(){}.getType());

					// A short page ends paging: with pageSize 20, a reply of 13 items sets hasMore
					// false, and the next load-more only closes the footer.
					if (tempList.size() < pageSize) {
						hasMore = false;
						listView.setOverInfo("已经全部加载");
					}

					list.addAll(tempList);
					pourAdapter.notifyDataSetChanged();
				}
			}else {
				ToastBox.show(getContext(), R.string.net_problem);
				pageNum--;
			}
		}
	}
}
