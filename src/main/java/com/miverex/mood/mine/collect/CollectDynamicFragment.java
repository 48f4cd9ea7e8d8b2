/*
 * Shows a paged list of collected dynamics fetched with ServerAPI.tweetCollectList, using the same
 * cursor paging as the other collect fragments. Pull-to-refresh sets nextId to 0 and reloads from
 * the start, and pulling up continues from the nextId the server returned last. A PullData
 * AsyncTask does each fetch. onPreExecute sets the running flag, doInBackground fetches and parses
 * off the main thread, and onPostExecute updates list, nextId and hasMore. The adapter's broadcast
 * receiver is registered while the view is built and unregistered in onDestroy. Tapping a row
 * sends the whole Dynamic and its position to the detail screen.
 */
package com.miverex.mood.mine.collect;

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

public class CollectDynamicFragment extends Fragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener,View.OnTouchListener {
    private DynamicAdapter adapter;

    @ViewInject(R.id.listView)
    private XListView listView;

    /**
     * Passed to the adapter in init and only changed in place, with clear and addAll, each
     * followed by notifyDataSetChanged.
     */
    private List<Dynamic> list = new ArrayList<Dynamic>();

    /**
     * Paging cursor. 0 requests the first page and makes onPostExecute empty the list; otherwise
     * it holds the server's last nextId.
     */
    int nextId = 0;
    /**
     * Never reassigned here, so every request asks for 20 items and the last-page check compares
     * against 20.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True while a PullData task runs, so a second overlapping request is never started.
     */
    private boolean isRefresh = false;
    int score = 0;
    int userId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_listview, null);
        ViewUtils.inject(this, view);
        // The root view takes touches through onTouch.
        view.setOnTouchListener(this);
        // Arguments are optional; without them score and userId keep their default of 0.
        if (getArguments() != null) {
            score = getArguments().getInt("score");
            userId = getArguments().getInt("userId");
        }
        init();
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch delivered here as consumed.
        return true;
    }

    private void init() {
        adapter = new DynamicAdapter(getActivity(), list, true, true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        // Called after the adapter and listener are set, so any callback it raises reaches this
        // fragment with an empty list and nextId 0.
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        // Paired with the unregister call in onDestroy.
        adapter.registerBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
    }

    @Override
    public void onRefresh() {
        // A pull during a running fetch starts nothing; the running task stops the indicators when
        // it finishes.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // A zero cursor requests the first page and makes onPostExecute replace the list.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
        if (dynamic != null) {
            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
            // The whole Dynamic object is sent in the intent, so its type must stay Serializable
            // or Parcelable for this putExtra to compile.
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("position", position);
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
            // Runs on the background thread and sends the cursor left by the last completed load.
            String josn = ServerAPI.getInstance(getActivity())
                    .tweetCollectList(nextId, pageSize);
            ResponseBean<String> responseBean = null;
            try {
                // If the text cannot be parsed, the exception is printed and null is returned,
                // which onPostExecute reports as a network problem.
                responseBean = new ResponseBean<String>(josn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Cleared first, so a new pull is accepted after any outcome.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // This runs before the result is examined, so with nextId 0 the list is emptied
            // whether or not the request succeeded.
            if(nextId ==0){
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else if (result.isSuccess()) {
                    // The cursor advances only on success, so a failed page is requested again on
                    // the next pull-up.
                    nextId = result.optInt("nextId");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list")
                            , new TypeToken<List<Dynamic>>() {
                            }.getType());

                    // Example: 12 items against the fixed 20 set hasMore to false and show the
                    // end-of-list text, while 20 items leave it true.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastBox.show(getActivity(), R.string.net_problem);
            }
        }
    }
}
