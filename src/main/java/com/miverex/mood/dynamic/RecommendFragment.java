/*
 * Shows a paged list of dynamics from ServerAPI.dynamicList in an XListView, appending a page on
 * pull-up and replacing the list on pull-down. Both paths start a PullData task, which reads the
 * shared cursor nextId and page size in the background and updates the list, the cursor and
 * hasMore on the UI thread. isRefresh is set while a task runs, so a second pull during a load
 * only stops the list's loading indicator instead of starting another request. Tapping an item
 * opens DynamicDetailActivity with that item and its position.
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

public class RecommendFragment extends Fragment implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    @ViewInject(R.id.listView)
    private XListView listView;
    private List<Dynamic> list = new ArrayList<Dynamic>();
    private DynamicAdapter adapter;
    /**
     * Paging cursor sent to the server: 0 requests the first page, and after each successful load
     * it holds the server's "nextId"; when it is 0 at the end of a load, the list is cleared
     * before new items are added.
     */
    int nextId = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * Read from the fragment arguments and left at 0 when none are set; score is passed to every
     * dynamicList request.
     */
    int score = 0;
    int userId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_listview, null);
        ViewUtils.inject(this, view);
        // Returning true from onTouch consumes touches that reach the root view, so they are not
        // passed to whatever lies beneath the fragment.
        view.setOnTouchListener(this);
        if (getArguments() != null) {
            score = getArguments().getInt("score");
            userId = getArguments().getInt("userId");
        }
        // init must run after ViewUtils.inject, because it uses the injected listView.
        init();
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void init() {
        adapter = new DynamicAdapter(getActivity(), list, true, true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment.
        adapter.registerBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor both requests the first page and makes onPostExecute clear the
            // old items.
            nextId = 0;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else {
            new PullData().execute();
        }
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting hasMore lets a pull-down refresh re-enable paging after the end of the
            // list was reached.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String jsonStr = ServerAPI.getInstance(getActivity()).dynamicList(
                    "common", score, 0, nextId, pageSize, "", 1);
            // bean stays null when the response cannot be parsed, and onPostExecute reports that
            // the same way as a network problem.
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<String>(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),
                    "yyyy-MM-dd HH:mm"));
            // The list is cleared before the response is checked, so a failed refresh leaves the
            // list empty.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (bean == null || bean.isNetProblem()) {
                ToastBox.show(getActivity(), R.string.net_problem);
            } else {
                if (bean.isFailure()) {
                    ToastBox.show(getActivity(), bean.getMsg());
                } else if (bean.isSuccess()) {
                    nextId = bean.optInt("nextId");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(bean.optString("list"), new TypeToken<List<Dynamic>>() {
                    }.getType());
                    // Example with pageSize 20: 12 items sets hasMore false and shows the end
                    // message; exactly 20 keeps paging on, and if that was the last page the next
                    // load returns 0 items and ends it then.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }


    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The item comes from the list view's own adapter rather than from list, because the
        // position also counts header rows; the null check skips rows without a Dynamic.
        Dynamic dynamic = (Dynamic) arg0.getAdapter().getItem(arg2);
        if (dynamic != null) {
            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("position", arg2);
            startActivity(intent);
        }
    }
}
