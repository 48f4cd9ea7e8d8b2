/*
 * Shows a paged, pull-to-refresh list of videos filtered by a category picked from a horizontal
 * strip, and opens a video's comment screen when a row is tapped. The first load is delayed 500 ms
 * by LOAD_DATA, which puts the list into its loading state and fetches the categories;
 * setUserVisibleHint cancels or re-posts it as the page is hidden or shown. PullData, onRefresh
 * and onLoadMore share the paging state nextId, pageSize, hasMore and isRefresh on the main
 * thread. Each PullData captures the category current at its creation and, if the category has
 * changed by the time it completes, discards its result and starts again from the first page.
 */
package com.miverex.mood.discovery.video;

import android.content.Intent;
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
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DiscoverCategory;
import com.miverex.mood.bean.Video;
import com.miverex.mood.discovery.article.adapter.DiscoveryCatergoryAdapter;
import com.miverex.mood.discovery.video.adapter.VideoAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.HorizontalListView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class VideoFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.horizontalListView)
    private HorizontalListView horizontalListView;
    private VideoAdapter adapter;
    private List<Video> list = new ArrayList<Video>();
    private List<DiscoverCategory> categoryList = new ArrayList<DiscoverCategory>();
    private DiscoveryCatergoryAdapter catergoryAdapter;

    /**
     * Used only to post and cancel LOAD_DATA.
     */
    private Handler handler = new Handler();

    private int nextId = 0;

    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * Category sent with every video page request; 0 until a category is tapped.
     */
    private int categoryId = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_discovery_video, container, false);
        ViewUtils.inject(this, view);
        initView();
        // The first load waits 500 ms. If the fragment becomes hidden within that window,
        // setUserVisibleHint removes it and it is posted again when the page is shown.
        handler.postDelayed(LOAD_DATA, 500);
        return view;
    }


    /**
     * Category fetch and video paging are independent; the video pages come only through onRefresh
     * and onLoadMore.
     */
    private Runnable LOAD_DATA = new Runnable() {
        @Override
        public void run() {
            listView.startLoadMore();
            new PullCategory().execute();
        }
    };

    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    private void initView() {
        adapter = new VideoAdapter(AppContext.context(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryList directly, because the strip's adapter is built
                // over that same list in PullCategory.
                categoryId = categoryList.get(position).getId();
                // If a page is already loading, onRefresh drops this request; that page's result
                // is then discarded and the new categoryId reloads from the first page.
                onRefresh();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            handler.removeCallbacks(LOAD_DATA);
        } else if (getView() != null && list.isEmpty() && !isRefresh) {
            handler.removeCallbacks(LOAD_DATA);
            handler.postDelayed(LOAD_DATA, 500);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        /**
         * A field initializer, so it captures categoryId when the task is constructed, not when it
         * runs.
         */
        private final int requestCategoryId = categoryId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(getActivity()).videoList(nextId, pageSize, requestCategoryId, "");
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
            // Example: a page for category 3 is in flight when category 5 is tapped; this result
            // is dropped, nextId resets to 0 and a new task captures 5. The list indicators are
            // not stopped, because the new request keeps loading.
            if (requestCategoryId != categoryId) {
                nextId = 0;
                new PullData().execute();
                return;
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // A null response, including a JSON parse failure, is reported as a network problem.
            if (result == null || result.isNetProblem()) {
                ToastBox.show(AppContext.context(), R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(AppContext.context(), result.getMsg());
                } else if (result.isSuccess()) {
                    // 初始化数据
                    Gson gson = new Gson();
                    List<Video> tempList = gson.fromJson(result.optString("list"),
                            new TypeToken<List<Video>>() {
                            }.getType());
                    // 判断刷新数据还是加载更多数据
                    if (nextId == 0) {
                        // Cleared only once a page has arrived, so a failed refresh keeps the list.
                        list.clear();
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();

                    // Cursor and page size come from the response. Example: pageSize 20 with 12
                    // videos returned makes hasMore false and shows the end message.
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");

                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // While a page is loading, a pull only stops the footer; otherwise paging restarts from
        // nextId 0 for the current category.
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
            // After the last page, a load-more gesture only shows the end message.
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                new PullData().execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that don't return a Video, such as list headers, are ignored.
        if (parent.getAdapter().getItem(position) instanceof Video) {
            Video video = (Video) parent.getAdapter().getItem(position);
            // Only the id is passed; the comment screen fetches the video's details itself.
            Intent intent = VideoCommentListActivity.getIntent(AppContext.context(), video.getId());
            startActivity(intent);
        }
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
            // A failed category fetch is ignored and leaves the current strip unchanged.
            if (result != null && result.isSuccess()) {
                // 初始化数据
                Gson gson = new Gson();
                List<DiscoverCategory> tempList = gson.fromJson(result.optString("list"),
                        new TypeToken<List<DiscoverCategory>>() {
                        }.getType());
                // Categories replace the previous ones, and the adapter is rebuilt over
                // categoryList each time.
                categoryList.clear();
                categoryList.addAll(tempList);
                catergoryAdapter = new DiscoveryCatergoryAdapter(AppContext.context(), categoryList);
                horizontalListView.setAdapter(catergoryAdapter);
            }
        }
    }
}
