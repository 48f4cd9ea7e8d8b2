/*
 * Shows a paged feed of posts from followed users under a header grid of recently active users,
 * and keeps both in step with the server. onCreateView injects the list view and calls init, which
 * builds the header, wires the adapter and listeners, and registers two broadcast receivers that
 * onDestroy releases. Pull-to-refresh and load-more both run PullData, which sends the nextId
 * cursor and, on success, either replaces or extends the shared list before notifying the adapter.
 * Each onResume runs UserLately, which rebuilds the header grid from the server's user list, and a
 * broadcast can push a single post onto the top of the same list.
 */
package com.miverex.mood.attention;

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
import com.miverex.mood.bean.UserBasic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.dynamic.group.adapter.AttentionUserAdapter;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * 新的关注的动态的界面
 * <p>
 * 请求动态数据的时候  需要 nextId   做个记录  用于 上拉加载的时候使用
 */
public class NewAttentionFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    /**
     * Filled by ViewUtils.inject in onCreateView, so it is null until that call and init must run
     * after it.
     */
    @ViewInject(R.id.listView)
    private XListView listView;
    private DynamicAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; PullData and the broadcast receiver
     * change it in place and then call notifyDataSetChanged, so it must not be reassigned.
     */
    private LinkedList<Dynamic> list = new LinkedList<>();
    /**
     * Paging cursor sent to tweetNewFollowList; 0 marks a first-page request, which makes PullData
     * clear the list before adding, and after each success it takes the nextId the server
     * returned.
     */
    long nextId = 0;
    /**
     * A page that returns fewer items than this, for example 12 of 20, is treated as the last one.
     */
    private int pageSize = 20;
    /**
     * Cleared when a page comes back short, after which onLoadMore only shows the end notice;
     * PullData's onPreExecute sets it back to true, so a refresh re-enables paging.
     */
    private boolean hasMore = true;
    /**
     * True while any PullData is running, for refresh and load-more alike; both listener callbacks
     * check it so a second request is not started alongside.
     */
    private boolean isRefresh = false;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_listview, null);
        ViewUtils.inject(this, view);
        view.setOnTouchListener(this);
        init();
        return view;
    }

    /**
     * 创建新的实例
     */
    public static NewAttentionFragment newInstance() {
        NewAttentionFragment fragment = new NewAttentionFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the header grid of users is fetched again
        // each time the fragment returns to the foreground.
        new UserLately().execute();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the fragment's root view, so it is not
        // passed on further.
        return true;
    }

    private void init() {
        // The header is inflated with no parent; its arrow opens MyAttentionActivity and each grid
        // item opens the clicked user's home page.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_attention_listview_header, null, false);
        gridView = (GridView) header.findViewById(R.id.gridView);
        header.findViewById(R.id.imgArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyAttentionActivity.class);
                startActivity(intent);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserBasic item = (UserBasic) parent.getAdapter().getItem(position);
                Intent intent = UserHomeActivity.getIntent(getContext(), item.getId(), item.getName(), item.getPhoto());
                startActivity(intent);
            }
        });
        // The header is added before setAdapter, which older ListView versions require; adding it
        // afterwards throws there.
        listView.addHeaderView(header);
        adapter = new DynamicAdapter(getActivity(), list, true, true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        // Both receivers registered here are unregistered in onDestroy, so the two calls must stay
        // paired.
        adapter.registerBroadcastReceiver();
        registBroadCastReceiver();
    }

    private void setTopData(List<UserBasic> userList) {
        // A new adapter is built on every call, so each UserLately result fully replaces the grid
        // contents.
        AttentionUserAdapter groupUseAdapter = new AttentionUserAdapter(getContext(), userList);
        gridView.setAdapter(groupUseAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in init, which must have run from onCreateView first.
        adapter.unregisterBroadcastReceiver();
        getActivity().unregisterReceiver(mBroadCastReceiver);
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting hasMore lets a refresh after the end page allow paging again; isRefresh
            // blocks further requests until onPostExecute clears it.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs off the UI thread and reads nextId here, which is why onRefresh sets it to 0
            // before execute; a JSON parse error leaves responseBean null, which onPostExecute
            // reports as a network problem.
            String result = ServerAPI.getInstance(AppContext.context()).tweetNewFollowList(nextId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            isRefresh = false;
            // Both loading indicators stop and the refresh time updates whatever the outcome, so
            // the list does not stay in a loading state.
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Checked in order: null or a network failure shows the generic message, a server
            // failure shows the server's message, and only success changes the list; the
            // getActivity checks skip toasts once the fragment is detached.
            if (responseBean == null || responseBean.isNetProblem()) {
                if (getActivity() != null) {
                    ToastBox.show(getActivity(), R.string.net_problem);
                }
            } else if (responseBean.isFailure()) {
                if (getActivity() != null) {
                    ToastBox.show(getActivity(), responseBean.getMsg());
                }
            } else if (responseBean.isSuccess()) {
                // nextId still holds the value sent with this request, so 0 here means a first
                // page that replaces the old items instead of being appended.
                if (nextId == 0) {
                    list.clear();
                }
                nextId = responseBean.optLong("nextId");
                Gson gson = new Gson();
                List<Dynamic> tempList = gson.fromJson(responseBean.optString("list"), new TypeToken<List<Dynamic>>() {
                }.getType());
                // Example: 20 items keeps hasMore true so the next load-more uses the new nextId;
                // 7 items marks the end and shows the end notice.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.stopLoadMore();
                    listView.setOverInfo("已经全部加载");
                }
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }


    }

    @Override
    public void onRefresh() {
        // While a request is running, the pull gesture is closed without starting another fetch.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // 把动态id 重置
            nextId = 0;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                new PullData().execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Dynamic d = (Dynamic) arg0.getAdapter().getItem(arg2);
        if (d != null) {
            Intent intent = new Intent(AppContext.context(), DynamicDetailActivity.class);
            intent.putExtra("dynamic", d);
            // The detail screen receives one less than the clicked row position, while getItem is
            // called with the raw position.
            intent.putExtra("position", arg2 - 1);
            startActivity(intent);
        }
    }

    private void registBroadCastReceiver() {
        IntentFilter myFilter = new IntentFilter("refresh_dynamic_list");
        getActivity().registerReceiver(mBroadCastReceiver, myFilter);
    }

    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Dynamic temp = (Dynamic) intent.getSerializableExtra("dynamic");
            // The post is put first without touching nextId, so the next load-more still continues
            // from the server's cursor.
            list.addFirst(temp);
            adapter.notifyDataSetChanged();
        }
    };

    private class UserLately extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(getContext()).userLately();
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            // Only a successful, parsed response changes the header; otherwise the grid keeps what
            // it showed before.
            if (responseBean != null && responseBean.isSuccess()) {
                // Parsed with fastjson, unlike PullData which uses Gson, into the UserBasic items
                // the grid click handler reads back by position.
                List<UserBasic> userLately = JSON.parseArray(responseBean.optString("list"), UserBasic.class);
                setTopData(userLately);
            }
        }
    }
}
