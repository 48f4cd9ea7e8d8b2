/*
 * Shows a feed of group posts with a grid of recently used groups above it. init, run from
 * onCreateView, adds the grid header, wires the pull-to-refresh list and registers a receiver that
 * pushes newly posted items to the top of the feed; onDestroy unregisters both receivers. Each
 * onResume reloads the group grid through TweetGroupLast, while onRefresh and onLoadMore start
 * PullData, which pages through the feed with the nextId cursor. The isRefresh and hasMore flags,
 * set by PullData and read by the list callbacks, drop pulls that arrive while a request runs and
 * stop paging once a short page arrives.
 */
package com.miverex.mood.dynamic.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.dynamic.group.adapter.GroupUseAdapter;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class GroupFragment extends Fragment implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener,View.OnTouchListener {

    @ViewInject(R.id.listView)
    private XListView listView;

    private DynamicAdapter adapter;
    private GridView gridView;

    /**
     * Backing data for DynamicAdapter, which is built on this same list, so changes here appear
     * after notifyDataSetChanged.
     */
    private LinkedList<Dynamic>list=new LinkedList<>();
    /**
     * Paging cursor sent to the server: 0 asks for the first page and makes the next result
     * replace the feed; after each successful page it holds the server's nextId.
     */
    long nextId=0;

    /**
     * Page length the end test compares against: a page with fewer items than this means there are
     * no more.
     */
    private int pageSize=20;
    private boolean hasMore = true;
    /**
     * True while a PullData request runs; refresh and load-more calls that arrive meanwhile are
     * dropped.
     */
    private boolean isRefresh = false;

    int score=0;
    int userId=0;
    /**
     * Receives the refresh_dynamic_list broadcast and puts the Dynamic from its dynamic extra at
     * the head of the feed, with no server round trip.
     */
    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Dynamic dynamic= (Dynamic) intent.getSerializableExtra("dynamic");
            list.addFirst(dynamic);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_listview, null);
        ViewUtils.inject(this, view);
        // The listener returns true, so touches on the root view are consumed here instead of
        // passing on to its parents.
        view.setOnTouchListener(this);
        init();
        return view;
    }

    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        return  fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the recent-groups grid is reloaded each time the fragment
        // returns to the foreground.
        new TweetGroupLast().execute();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void init() {
        // The header holds the group grid and an arrow that opens AllGroupActivity; as a list
        // header it scrolls with the feed.
        View header=LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_group_listview_header,null,false);
        gridView= (GridView) header.findViewById(R.id.gridView);
        header.findViewById(R.id.imgArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=AllGroupActivity.getIntent(getActivity(),1,false);
                startActivity(intent);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group= (Group) parent.getAdapter().getItem(position);
                Intent intent=GroupDetailActivity.getIntent(getContext(),group.getId());
                startActivity(intent);
            }
        });
        listView.addHeaderView(header);
        adapter=new DynamicAdapter(getActivity(),list,true,true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        // Both receivers registered here are unregistered in onDestroy.
        adapter.registerBroadcastReceiver();
        registBroadCastReceiver();
    }

    /**
     * Lists longer than five are cut to subList(0,4), the first four groups: six groups show four,
     * while five or fewer show all.
     */
    private void setTopData(List<Group>groupList){
        if(groupList.size()>5){
            groupList=groupList.subList(0,4);
        }
        GroupUseAdapter groupUseAdapter=new GroupUseAdapter(getContext(),groupList);
        gridView.setAdapter(groupUseAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
        getActivity().unregisterReceiver(mBroadCastReceiver);
    }

    @Override
    public void onRefresh() {
        // A request is already running, so only the list's loading indicator is stopped.
        if(isRefresh){
            listView.stopLoadMore();
            return;
        }
        // Resetting the cursor makes PullData fetch the first page and clear the old items when it
        // returns.
        nextId=0;
        new PullData().execute();
    }

    @Override
    public void onLoadMore() {
        if(isRefresh){
            listView.stopLoadMore();
            return;
        }
        // Once a short page has set hasMore false, further pulls only show the all-loaded notice.
        if(!hasMore){
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
            return;
        }
        new PullData().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dynamic dynamic= (Dynamic) parent.getAdapter().getItem(position);
        if(dynamic!=null){
            Intent intent=new Intent(AppContext.context(),DynamicDetailActivity.class);
            intent.putExtra("dynamic",dynamic);
            // The header added in init takes a list position, so one is subtracted before the
            // position is passed on.
            intent.putExtra("position", position - 1);
            startActivity(intent);
        }
    }

    private void registBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter("refresh_dynamic_list");
        getActivity().registerReceiver(mBroadCastReceiver, intentFilter);
    }

    /**
     * Fetches one feed page at nextId off the main thread, then merges it into the list in
     * onPostExecute on the main thread.
     */
    class PullData extends AsyncTask<Void,Void,ResponseBean<String>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore goes back to true so a refresh after the end was reached can page again;
            // onPostExecute sets it false if this page is short.
            hasMore=true;
            isRefresh=true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String ret= ServerAPI.getInstance(AppContext.context()).tweetCollectGroupList(nextId);
            // Stays null when the response cannot be parsed as JSON, which onPostExecute reports
            // as a network problem.
            ResponseBean<String> result=null;
            try {
                result=new ResponseBean<>(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh=false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm"));
            // The clear runs before the result is checked, so with nextId 0 the old items are
            // dropped even if this request fails.
            if(nextId==0){
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if(result!=null&&!result.isNetProblem()){
                if(result.isFailure()){
                    ToastBox.show(getActivity(), result.getMsg());
                }else if(result.isSuccess()){
                    // The cursor advances before the end test; e.g. a page of 12 items is under
                    // pageSize 20, so hasMore becomes false and later load-more calls stop.
                    nextId=result.optLong("nextId");
                    Gson gson=new Gson();
                    List<Dynamic>tempList=gson.fromJson(result.optString("list"),new TypeToken<List<Dynamic>>(){}.getType());
                    if(tempList.size()<pageSize){
                        hasMore=false;
                        listView.stopLoadMore();
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }else {
                ToastBox.show(getActivity(), R.string.net_problem);
            }

        }
    }

    class TweetGroupLast extends AsyncTask<Void,Void,ResponseBean<String>>{

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
           ResponseBean<String>responseBean=null;
            String str=ServerAPI.getInstance(AppContext.context()).tweetGroupLately();
            try {
                responseBean=new ResponseBean<>(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            // Any other outcome leaves the grid with whatever it showed before.
            if(responseBean!=null&&responseBean.isSuccess()){
                List<Group>groupList= JSON.parseArray(responseBean.optString("list"),Group.class);
                setTopData(groupList);
            }
        }
    }

}
