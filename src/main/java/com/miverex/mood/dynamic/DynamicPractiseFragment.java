/*
 * Shows a paged list of posts fetched with the fixed arguments "train" and 6 for one category,
 * either from all users or, when a userId argument is given, from that user only. Pages come from
 * the server on a background task and are appended to a list shared with the adapter. Refresh
 * resets the cursor to 0 so the next reply replaces the list. The isRefresh flag blocks a new
 * fetch while one is running, and hasMore stops load-more once a short page arrives. The adapter's
 * broadcast receiver is registered when the view is built and unregistered in onDestroy.
 */
package com.miverex.mood.dynamic;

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
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DynamicPractiseFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    private DynamicAdapter adapter;
    private List<Dynamic> list = new ArrayList<>();
    /**
     * Paging cursor; 0 means the first page, and each successful reply replaces it with the
     * server's nextId.
     */
    int nextId = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    @ViewInject(R.id.listView)
    private XListView listView;
    /**
     * Both are read from the arguments and are 0 when absent; a userId of 0 selects the list for
     * all users.
     */
    int category = 0;
    int userId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_listview, null);
        ViewUtils.inject(this, view);
        // Returning true from onTouch consumes every touch that reaches the root view rather than
        // leaving it unhandled.
        view.setOnTouchListener(this);
        if (getArguments() != null) {
            category = getArguments().getInt("category");
            userId = getArguments().getInt("userId");
        }
        init();
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void init() {
        // The two flags are passed as they stand; the receiver registered below is released in
        // onDestroy.
        adapter = new DynamicAdapter(getActivity(), list, false, true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        adapter.registerBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        adapter.unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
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
        Dynamic dynamic = (Dynamic) arg0.getAdapter().getItem(arg2);
        // A null item is skipped.
        if (dynamic != null) {
            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("position",arg2);
            startActivity(intent);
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
            String result = null;
            // The argument order differs between the two calls: dynamicUserList takes the user id
            // and cursor first.
            if (userId == 0) {
                result = ServerAPI.getInstance(getActivity()).dynamicList("train", 6, category, nextId, pageSize, "", 0);
            } else {
                result = ServerAPI.getInstance(getActivity()).dynamicUserList(userId, nextId, "train", 6, category, pageSize);
            }
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Cleared before the detach check, so a dropped reply does not block later pulls.
            isRefresh = false;
            // The fragment has left its activity, so there is nothing to show the reply on.
            if (getActivity() == null)
                return;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Cleared before the result is checked, so a failed first-page fetch leaves the list
            // empty.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if ((result == null) || result.isNetProblem()) {
                ToastBox.show(getActivity(), R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else if (result.isSuccess()) {
                    nextId = result.optInt("nextId");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {
                    }.getType());
                    // Here pageSize stays at 20, so a page of 7 clears hasMore; the all-loaded
                    // text appears only on the next load-more, which then sends no request.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
