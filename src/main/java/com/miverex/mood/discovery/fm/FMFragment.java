/*
 * Shows a paged music list that can be filtered by a category picked from a horizontal strip. The
 * first load waits 500 ms after the view is created and is cancelled or reposted as the page's
 * visibility changes. When it runs, it wires up the views and fetches the categories. PullData
 * fetches one page for the current categoryId, pageNum and pageSize. isRefresh marks a fetch in
 * flight, so only one runs at a time, and a category tap made during a fetch sets refreshPending
 * so that a refresh restarts once the fetch returns.
 */
package com.miverex.mood.discovery.fm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.miverex.mood.bean.DiscoverCategory;
import com.miverex.mood.bean.Music;
import com.miverex.mood.discovery.article.adapter.DiscoveryCatergoryAdapter;
import com.miverex.mood.discovery.music.adapter.MusicAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.HorizontalListView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class FMFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.horizontalListView)
    private HorizontalListView horizontalListView;
    /**
     * Created only when the category request succeeds; until then the strip has no adapter.
     */
    private DiscoveryCatergoryAdapter catergoryAdapter;
    private MusicAdapter adapter;
    private List<DiscoverCategory> categoryList = new ArrayList<>();
    private List<Music> list = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * 1-based page to request next; reset to 1 by onRefresh and advanced only after a full page
     * arrives.
     */
    private int pageNum = 1;
    /**
     * Starts at 20 but is replaced by the server's pageSize after each successful page.
     */
    private int pageSize = 20;
    /**
     * Set back to true at the start of every fetch, then cleared when a page comes back shorter
     * than pageSize.
     */
    private boolean hasMore = true;
    /**
     * True from PullData.onPreExecute until its onPostExecute, which keeps a second fetch from
     * starting meanwhile.
     */
    private boolean isRefresh = false;
    /**
     * Records a category tap made while a fetch was running, so the newer category is loaded once
     * that fetch ends.
     */
    private boolean refreshPending = false;
    /**
     * True from view creation until LOAD_DATA runs, and setUserVisibleHint reposts the load only
     * while it is set.
     */
    private boolean loadPending = false;
    /**
     * 0 is sent to the server when no category argument or tap has set one.
     */
    private int categoryId = 0;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_discovery_fm, container, false);
        // Injection must come before LOAD_DATA runs, because initView uses the injected list
        // views.
        ViewUtils.inject(this, view);
        loadPending = true;
        handler.postDelayed(LOAD_DATA, 500);
        return view;
    }

    public static FMFragment newInstance() {
        FMFragment fmFragment = new FMFragment();
        return fmFragment;
    }

    /**
     * Both values are read back in initView; showCategory false hides the category strip.
     */
    public static FMFragment newInstance(boolean showCategory, int categoryId) {
        FMFragment fmFragment = new FMFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showCategory", showCategory);
        bundle.putInt("categoryId", categoryId);
        fmFragment.setArguments(bundle);
        return fmFragment;
    }

    private void initView() {
        // Instances made with the no-argument newInstance have no arguments, so categoryId stays 0
        // and the strip stays visible.
        if (getArguments() != null) {
            boolean showCategory = getArguments().getBoolean("showCategory", true);
            categoryId = getArguments().getInt("categoryId", 0);
            if (!showCategory) {
                horizontalListView.setVisibility(View.GONE);
            }
        }
        adapter = new MusicAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryList, the same list the strip's adapter was built
                // from.
                categoryId = categoryList.get(position).getId();
                if (isRefresh) {
                    refreshPending = true;
                } else {
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Cancels a first load that has not run yet when the page is hidden. It is posted
            // again when the page is shown.
            handler.removeCallbacks(LOAD_DATA);
        } else if (loadPending) {
            // Removing before posting leaves at most one pending load, even if the page is shown
            // several times quickly.
            handler.removeCallbacks(LOAD_DATA);
            handler.postDelayed(LOAD_DATA, 500);
        }
    }

    /**
     * Runs again whenever a new view is created, and then rebinds adapters and listeners to the
     * new views.
     */
    private Runnable LOAD_DATA = new Runnable() {
        @Override
        public void run() {
            loadPending = false;
            initView();
            listView.startLoadMore();
            new PullCategory().execute();
        }
    };

    @Override
    public void onRefresh() {
        // While a fetch is in flight, the gesture only closes the indicator and starts no second
        // request.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (adapter != null) {
                adapter.pause();
            }
            // Page 1 makes onPostExecute replace the list rather than append to it.
            pageNum = 1;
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

    }

    private class PullCategory extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(getActivity()).findCategory();
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // On failure or a null result, the strip keeps whatever categories it showed before.
            if (result != null && result.isSuccess()) {
                Gson gson = new Gson();
                List<DiscoverCategory> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<DiscoverCategory>>() {
                }.getType());
                categoryList.clear();
                categoryList.addAll(tempList);
                catergoryAdapter = new DiscoveryCatergoryAdapter(getActivity(), categoryList);
                horizontalListView.setAdapter(catergoryAdapter);
            }
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset here so that each response decides again whether more pages exist.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(getActivity()).musicList(categoryId, "", pageNum, pageSize, 1);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            // If the fragment is detached, isRefresh is still cleared above, but no view is
            // touched.
            if (getActivity() == null)
                return;
            listView.stopRefresh();
            listView.stopLoadMore();
            // The finished result is discarded, and onRefresh starts page 1 for the newly tapped
            // category.
            if (refreshPending) {
                refreshPending = false;
                onRefresh();
                return;
            }
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // The list is cleared for page 1 only when a successful result arrives, so a failed
            // refresh keeps the shown list.
            if (result == null || result.isNetProblem()) {
                ToastBox.show(getActivity(), R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(getActivity(), result.getMsg());
            } else if (result.isSuccess()) {
                Gson gson = new Gson();
                List<Music> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Music>>() {
                }.getType());
                if (pageNum == 1)
                    list.clear();
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                // Example: with pageSize 20, a page of 20 items moves pageNum from 1 to 2, while a
                // page of 13 clears hasMore and leaves pageNum unchanged.
                pageSize = result.optInt("pageSize");
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                } else {
                    pageNum++;
                }
            }
        }
    }
}
