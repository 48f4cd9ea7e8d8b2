/*
 * Shows a training camp's posts (Dynamic objects) in a paged XListView with pull-to-refresh.
 * Refresh and load-more both run PullCommentData, which fetches posts after the nextId cursor. The
 * isRefresh flag keeps a second request from starting while one is running. hasMore turns false
 * once a page returns fewer than pageSize items. A "refresh_dynamic_list" broadcast puts the
 * Dynamic it carries at the top of the list, and tapping a row opens DynamicDetailActivity.
 */
package com.miverex.mood.home.audiocourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.miverex.mood.AppContext;
import com.miverex.mood.BaseFragment;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CourseCommentFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    @ViewInject(R.id.listView)
    private XListView listView;
    private DynamicAdapter adapter;
    private List<Dynamic> list =new ArrayList<Dynamic>();
    /**
     * This is the paging cursor, and 0 means the first page. onPostExecute clears the list while
     * it is still 0 and then replaces it with the response's nextId.
     */
    long nextId = 0;
    /**
     * Only compared with the size of each returned page; the request does not send it.
     */
    private int pageSize=20;
    private boolean hasMore = true;
    /**
     * True while a PullCommentData request is running; it is reset at the start of onPostExecute.
     */
    private boolean isRefresh = false;
    private int trainingCampId;

    public static CourseCommentFragment instance(int trainingCampId) {
        CourseCommentFragment fragment=new CourseCommentFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("trainingCampId",trainingCampId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch this listener receives as consumed.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.audio_comment_listview,null);
        x.view().inject(this,view);
        initView();
        return view;
    }

    private void initView() {
        trainingCampId=getArguments().getInt("trainingCampId",0);
        adapter=new DynamicAdapter(getActivity(), list, true, false,1);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        // The adapter's receiver is registered here and unregistered in onDestroy, together with
        // this fragment's own receiver.
        adapter.registerBroadcastReceiver();
        registBroadCastReceiver();
    }

    @Override
    public void onRefresh() {
        // While a request is running, only the indicator is stopped. Otherwise nextId is reset to
        // 0 and hasMore to true, so the result replaces the list instead of being appended.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            nextId = 0;
            hasMore = true;
            isRefresh = true;
            new PullCommentData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        // A running request blocks a second one. With no more pages, the "all loaded" message is
        // shown instead. Otherwise the next page after nextId is requested.
        if (isRefresh) {
            listView.stopLoadMore();
        } else if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else {
            isRefresh = true;
            new PullCommentData().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the list view position; it is used for the adapter lookup and is passed
        // unchanged as the "position" extra.
        Dynamic dynamic = (Dynamic) arg0.getAdapter().getItem(arg2);
        if (dynamic != null) {
            Intent intent = new Intent(AppContext.context(), DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("position", arg2);
            startActivity(intent);
        }
    }



    /**
     * 注册广播
     */
    private void registBroadCastReceiver() {
        IntentFilter filter = new IntentFilter("refresh_dynamic_list");
        getActivity().registerReceiver(mBroadCastReceiver, filter);
    }

    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
            // Inserted at index 0 so the newest post is shown first.
            list.add(0, dynamic);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
        getActivity().unregisterReceiver(mBroadCastReceiver);
    }

    /**
     * The network call runs in doInBackground. onPostExecute runs on the UI thread and merges the
     * page into list.
     */
    class PullCommentData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(AppContext.context()).
                    trainingCampTweetList(trainingCampId,1,nextId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // The lock and both indicators are cleared before the result is checked, so a failed
            // or unparsable response still lets the next refresh or load-more start.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // A zero cursor means this was a first-page request: the old rows are removed, and if
            // the response is null or unsuccessful the list stays empty.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if(null != result){
                if(result.isSuccess()){
                    try {
                        // The new cursor is stored before the list is parsed, so the next
                        // onLoadMore continues from it.
                        nextId = result.optLong("nextId");
                        List<Dynamic> tempList= JSON.parseArray(new JSONObject(result.toString()).optString("list"), Dynamic.class);
                        // Example: with pageSize 20, a page of 12 posts sets hasMore to false, and
                        // the next onLoadMore shows the "all loaded" message instead of making a
                        // request.
                        if(tempList.size()<pageSize){
                            hasMore=false;
                        }
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
