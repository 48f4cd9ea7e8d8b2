/*
 * Shows a paged list of collected FM items fetched with ServerAPI.fmCollectList. Refresh resets
 * the nextId cursor to 0, and pulling up continues from the cursor the server returned last. Each
 * fetch runs as a PullData AsyncTask. onPreExecute marks a load as running, doInBackground calls
 * the server and wraps the JSON in a ResponseBean, and onPostExecute on the main thread appends
 * items, takes nextId and pageSize from the response, sets hasMore, or shows a toast. Tapping a
 * row opens the FM comment list for that item's id.
 */
package com.miverex.mood.mine.collect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.miverex.mood.bean.Fm;
import com.miverex.mood.discovery.fm.FMCommentListActivity;
import com.miverex.mood.discovery.fm.adapter.FmAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class CollectFmFragment extends Fragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener{

    @ViewInject(R.id.listView)
    private XListView listView;
    private FmAdapter adapter;

    /**
     * Handed to the adapter in initView and only changed in place, with clear and addAll, each
     * followed by notifyDataSetChanged.
     */
    private List<Fm> list = new ArrayList<Fm>();
    /**
     * Paging cursor. 0 asks for the first page and makes onPostExecute empty the list; otherwise
     * it holds the server's last nextId.
     */
    private int nextId = 0;
    /**
     * Starts at 20 and is replaced by the server's pageSize after each successful load; it is used
     * for the last-page check.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True while a PullData task runs, so overlapping requests are never started.
     */
    private boolean isRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_video, container, false);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    public static CollectFmFragment newInstance() {
        CollectFmFragment collectFmFragment = new CollectFmFragment();
        return collectFmFragment;
    }

    private void initView() {
        adapter = new FmAdapter(getActivity(), list);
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
        // Items that are not Fm instances, including null, are ignored, so only FM rows open the
        // comment list.
        if (parent.getAdapter().getItem(position) instanceof Fm) {
            Fm live = (Fm) parent.getAdapter().getItem(position);
            Intent intent = FMCommentListActivity.getIntent(getActivity(), live.getId());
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
                    .fmCollectList(nextId, pageSize);
            ResponseBean<String> responseBean = null;
            try {
                // If the text cannot be parsed, the exception is printed and null is returned,
                // which onPostExecute treats as a network problem.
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
            // This runs before the result is examined, so with nextId 0 the list is emptied even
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
                    List<Fm> tempList = gson.fromJson(result.optString("list")
                            , new TypeToken<List<Fm>>() {
                            }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();

                    // Both values are taken only on success, so after a failure the next pull-up
                    // repeats the same request.
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");

                    // Example: with pageSize 20, a page of 5 items sets hasMore to false, while 20
                    // items keep it true until a later page comes back short.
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
