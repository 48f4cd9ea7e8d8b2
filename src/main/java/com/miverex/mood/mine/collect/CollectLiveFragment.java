/*
 * Shows a paged list of collected live items fetched with ServerAPI.liveCollectList.
 * Pull-to-refresh resets the nextId cursor to 0 and reloads from the start, and pulling up
 * continues from the cursor the server returned last. Each fetch is a PullData AsyncTask.
 * onPreExecute sets the running flag, doInBackground fetches and parses off the main thread, and
 * onPostExecute updates the list, nextId, pageSize and hasMore, or shows a toast. Tapping a row
 * opens the live detail screen for that item's id.
 */
package com.miverex.mood.mine.collect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.miverex.mood.bean.Live;
import com.miverex.mood.discovery.live.LiveDetailActivity;
import com.miverex.mood.discovery.live.adapter.LiveAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class CollectLiveFragment extends Fragment implements View.OnTouchListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener{

    @ViewInject(R.id.listView)
    private XListView listView;
    private LiveAdapter adapter;

    /**
     * Given to the adapter in initView and only changed in place, with clear and addAll, each
     * followed by notifyDataSetChanged.
     */
    private List<Live> list = new ArrayList<Live>();
    /**
     * Paging cursor. 0 requests the first page and makes onPostExecute empty the list; otherwise
     * it holds the server's last nextId.
     */
    private int nextId = 0;
    /**
     * Starts at 20, then follows the server's pageSize after each successful load; it is used for
     * the last-page check.
     */
    private int pageSize = 20;
    /**
     * Becomes false when a page comes back shorter than pageSize and is reset to true when each
     * fetch starts.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task runs, so a second overlapping request is never started.
     */
    private boolean isRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_live, container, false);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    public static CollectLiveFragment instance() {
        CollectLiveFragment collectLiveFragment = new CollectLiveFragment();
        return collectLiveFragment;
    }

    private void initView() {
        adapter = new LiveAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        // Called after the adapter and listener are set, so any callback it raises reaches this
        // fragment with an empty list and nextId 0.
        listView.startLoadMore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch delivered to this listener as consumed.
        return true;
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
        // Items that are not Live instances, including null, are ignored, so only live rows open
        // the detail screen.
        if (parent.getAdapter().getItem(position) instanceof Live) {
            Live live = (Live) parent.getAdapter().getItem(position);
            Intent intent = LiveDetailActivity.getIntent(getActivity(), live.getId());
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs on the background thread with the nextId and pageSize left by the last
            // completed load.
            String josn = ServerAPI.getInstance(getActivity())
                    .liveCollectList(nextId, pageSize);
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
            // Cleared first, so a new pull is accepted after any outcome, success or error.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // This runs before the result is checked, so with nextId 0 the list is emptied even
            // when the request then fails.
            if(nextId ==0){
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Live> tempList = gson.fromJson(result.optString("list")
                            , new TypeToken<List<Live>>() {
                            }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();

                    // Both values change only on success, so after a failure the next pull-up
                    // repeats the same request.
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");

                    // Example: with pageSize 20, a page of 9 items sets hasMore to false and shows
                    // the end-of-list text, while 20 items keep paging open.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                }
            } else {
                ToastBox.show(getActivity(), R.string.net_problem);
            }
        }
    }
}
