/*
 * Shows a paged, pull-to-refresh list of Dynamic items fetched from the server, and opens
 * DynamicDetailActivity for a tapped item. Paging uses a cursor: nextId starts at 0, each PullData
 * task asks for the page after nextId, and the server's nextId reply becomes the cursor for the
 * next load. A refresh resets the cursor to 0, so the list is cleared and refilled, while
 * load-more appends. isRefresh marks a request in flight, and hasMore turns false once a page
 * comes back shorter than pageSize.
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

public class FollowMeFragment  extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener{
    @ViewInject(R.id.listView) private XListView listView;
	private List<Dynamic> list=new ArrayList<>();
	private DynamicAdapter adapter;
	/**
	 * A value of 0 means first page: when it is still 0 as a task finishes, the list is cleared
	 * before the new items go in.
	 */
	int nextId = 0;
	private int pageSize=20;//每一页的条目数为20
	private boolean hasMore =true;
    /**
     * True while a PullData task runs; refresh and load-more gestures that arrive then are
     * dropped.
     */
    private boolean isRefresh =false;
	private int type=0;
	private int trainId=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view=inflater.inflate(R.layout.dynamic_listview, null);
        ViewUtils.inject(this, view);
        view.setOnTouchListener(this);
        init();
	    return view;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public static FollowMeFragment newInstance(int type,int trainId){
        FollowMeFragment fragment=new FollowMeFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        bundle.putInt("trainId",trainId);
        fragment.setArguments(bundle);
        return fragment;
    }

	private void init() {
		type=getArguments().getInt("type");
		trainId=getArguments().getInt("trainId");
		// The adapter wraps this same list instance, so changes to list appear after
		// notifyDataSetChanged.
		adapter=new DynamicAdapter(getActivity(), list,true,true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.startLoadMore();
		listView.setOnItemClickListener(this);
		// Paired with the unregister in onDestroy, so the receiver is registered exactly as long
		// as this fragment exists.
		adapter.registerBroadcastReceiver();
	}

    @Override
    public void onDestroy() {
        adapter.unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A task is already running, so the gesture only stops the list's loading indicator and no
        // second request starts.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes onPostExecute clear the list before it adds the fresh
            // first page.
            nextId=0;
            new PullData().execute();
        }

    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Once the last short page has arrived, load-more only shows the end message and sends
            // no request.
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
                return;
            }
            new PullData().execute();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // The item is taken from the list view's own adapter so that position matches its
        // indexing. The same position is passed on to the detail screen.
        Dynamic dynamic=(Dynamic)parent.getAdapter().getItem(position);
        Intent intent=new Intent(getActivity(),DynamicDetailActivity.class);
        // Passing a Dynamic as an extra requires it to be Serializable or Parcelable.
        intent.putExtra("dynamic",dynamic);
        intent.putExtra("position",position);
        startActivity(intent);
    }



	class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // hasMore is reset for every request, so a refresh after reaching the end enables
	        // load-more again. isRefresh blocks further requests until onPostExecute.
	        hasMore=true;
	        isRefresh =true;
	    }

        @Override
	    protected ResponseBean<String> doInBackground(Void... params) {
	        String json;
			// Types 1 and 2 call tweetNewFollowedList with 19 and 20, type 3 queries by trainId,
			// and type 4 is rewritten to 24. Any other type is passed through as it is.
			if (type==1){
				json= ServerAPI.getInstance(getActivity()).tweetNewFollowedList(nextId,19);
			}else if (type==2){
				json= ServerAPI.getInstance(getActivity()).tweetNewFollowedList(nextId,20);
			}else if (type==3){
				json= ServerAPI.getInstance(getActivity()).v4_trainFollowedTweetList(nextId,trainId);
			}else if (type==4){
				// Overwriting the field sends later requests to the else branch with 24, which
				// makes the same call as this branch.
				type=24;
				json= ServerAPI.getInstance(getActivity()).tweetFollowedList(nextId,type);
			}else{
				json= ServerAPI.getInstance(getActivity()).tweetFollowedList(nextId,type);
			}
            ResponseBean<String> response=null;
            try {
                // Text that cannot be parsed leaves response null, and onPostExecute reports that
                // as a network problem.
                response=new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
	        return response;
	    }

        @Override
	    protected void onPostExecute(ResponseBean<String> result) {
	        super.onPostExecute(result);
            // Cleared before any result checks, so a new refresh or load can start even when this
            // result is an error.
            isRefresh =false;
	        listView.stopRefresh();
	        listView.stopLoadMore();
	        listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
	        // On a first-page load, the old items are dropped even if the request then fails,
	        // which leaves an empty list.
	        if (nextId==0){
	        	list.clear();
	        	adapter.notifyDataSetChanged();
            }
            if (result==null || result.isNetProblem()){
                // The fragment may have been detached by the time the task ends, and the toast
                // needs an activity.
                if (getActivity()!=null) {
                    ToastBox.show(getActivity(), R.string.net_problem);
                }
                return;
            }
	        if (result.isFailure()){
                if (getActivity()!=null) {
                    ToastBox.show(getActivity(), result.getMsg());
                }
	        }else if (result.isSuccess()){
                // optInt gives 0 when nextId is missing, which turns the next load into a
                // first-page load that clears the list.
                nextId=result.optInt("nextId");
                Gson gson=new Gson();
                List<Dynamic> tempList=gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {}.getType());
                // For example, 12 items against pageSize 20 marks the end. Exactly 20 items keep
                // hasMore true, so one more request may come back empty, and 0 then also ends the
                // list.
                if (tempList.size()<pageSize){
                    hasMore=false;
                    listView.setOverInfo("已经全部加载");
                }
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
	        }
	    }

	}

}
