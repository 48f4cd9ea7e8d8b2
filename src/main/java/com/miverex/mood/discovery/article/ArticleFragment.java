/*
 * Discovery tab with a horizontal strip of article categories above a paged, pull-to-refresh
 * article list. Half a second after the view is created, and again when the tab becomes visible
 * with an empty list, LOAD_DATA puts the list into its loading state and fetches the categories
 * with PullCategory. PullData loads one page for the current categoryId into the shared list,
 * using nextId, pageSize, hasMore and isRefresh as paging state, and a tap on a category restarts
 * paging through onRefresh. Each PullData remembers the category it was created for and, if the
 * selection changed while it ran, drops its reply and starts again from the first page.
 */
package com.miverex.mood.discovery.article;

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
import com.miverex.mood.bean.Article;
import com.miverex.mood.bean.DiscoverCategory;
import com.miverex.mood.discovery.article.adapter.ArticleAdapter;
import com.miverex.mood.discovery.article.adapter.DiscoveryCatergoryAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.HorizontalListView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ArticleFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;

    @ViewInject(R.id.horizontalListView)
    private HorizontalListView horizontalListView;

    private ArticleAdapter adapter;

    private DiscoveryCatergoryAdapter catergoryAdapter;

    private List<Article> list = new ArrayList<Article>();

    private List<DiscoverCategory> categoryList = new ArrayList<DiscoverCategory>();

    /**
     * Main-thread handler that delays LOAD_DATA and lets a pending post be cancelled when the tab
     * is hidden.
     */
    private Handler handler = new Handler();

    private int nextId = 0;

    private int pageSize = 20;

    private boolean hasMore = true;

    private boolean isRefresh = false;

    /**
     * Stays 0 unless set from the arguments or by a tap on the category strip; each PullData
     * copies it when created.
     */
    private int categoryId = 0;

    /**
     * Deferred first load, posted with a 500 ms delay from onCreateView and from
     * setUserVisibleHint.
     */
    private Runnable LOAD_DATA = new Runnable() {

        @Override
        public void run() {
            listView.startLoadMore();
            new PullCategory().execute();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_discovery_article, container, false);
        ViewUtils.inject(this, view);
        initView();
        // Posting instead of running here lets setUserVisibleHint cancel the load if the tab is
        // hidden within the 500 ms.
        handler.postDelayed(LOAD_DATA, 500);
        return view;
    }

    public static ArticleFragment newInstance() {
        ArticleFragment fragment = new ArticleFragment();
        return fragment;
    }

    /**
     * Stores the category in the arguments, which initView reads back once the view is created.
     */
    public static ArticleFragment newInstance(int categoryId) {
        ArticleFragment fragment = new ArticleFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView() {

        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
            // Category 5 hides the category strip, so that list can't be switched to another
            // category.
            if (categoryId == 5){
                horizontalListView.setVisibility(View.GONE);
            }
        }

        // The adapter gets the application context rather than the hosting activity.
        adapter = new ArticleAdapter(AppContext.context(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);

        horizontalListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching category restarts paging from the first page. If a load is already
                // running, onRefresh starts nothing, and that load restarts from the first page
                // with the new categoryId when it returns.
                categoryId = categoryList.get(position).getId();
                onRefresh();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the tab cancels a first load that has not run yet.
        if (!isVisibleToUser) {
            handler.removeCallbacks(LOAD_DATA);
        } else if (getView() != null && list.isEmpty() && !isRefresh) {
            handler.removeCallbacks(LOAD_DATA);
            handler.postDelayed(LOAD_DATA, 500);
        }
    }

    @Override
    public void onRefresh() {
        // A load is already running, so nothing new starts; a category change is then picked up
        // when that load returns.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes the next PullData request the first page and clear the
            // old rows.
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

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        /**
         * Initialized when the task is constructed on the UI thread, so onPostExecute can tell
         * whether the selection changed while the request ran.
         */
        private final int requestCategoryId = categoryId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs before execute returns, so isRefresh already blocks the listeners
            // when they next run.
            hasMore = true;
            isRefresh = true;
        }

        protected ResponseBean<String> doInBackground(Void... params) {
            // Always the general list with an empty keyword, for the category captured at creation
            // rather than the current one.
            String json = ServerAPI.getInstance(getActivity()).articleList(nextId, pageSize, requestCategoryId, "");

            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Cleared before a possible restart, and the restarted task's onPreExecute sets it
            // again.
            isRefresh = false;
            // The reply belongs to a category that is no longer selected, so it is dropped and a
            // first-page request for the new category replaces it; the indicators keep running
            // until that request returns.
            if (requestCategoryId != categoryId) {
                nextId = 0;
                new PullData().execute();
                return;
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Tests the cursor the request was sent with; a first-page load clears the old rows
            // even when the request fails.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }

            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(AppContext.context(), result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Article> tempList =
                            gson.fromJson(result.optString("list"), new TypeToken<List<Article>>() {
                            }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    // Example: with pageSize 20, a reply of 12 items sets hasMore false; 20 items
                    // leave it true until a later short or empty page.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                }
            } else {
                ToastBox.show(AppContext.context(), R.string.net_problem);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) instanceof Article) {
            Article article = (Article) parent.getAdapter().getItem(position);

            // Calls articleDetail for the tapped id and ignores its return value before opening
            // the comment list.
            ServerAPI.getInstance(AppContext.context()).articleDetail(article.getId());

            Intent intent = CommentListActivity.getIntent(AppContext.context(), article.getId());
            startActivity(intent);
        }

    }

    private class PullCategory extends AsyncTask<Void, Void, ResponseBean<String>> {

        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(getActivity()).findCategory();

            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);

            // Only a successful reply replaces the categories; a failed or unparsed reply leaves
            // the strip unchanged and shows no message.
            if (result != null && result.isSuccess()) {
                Gson gson = new Gson();
                List<DiscoverCategory> tempList =
                        gson.fromJson(result.optString("list"), new TypeToken<List<DiscoverCategory>>() {
                        }.getType());
                categoryList.clear();
                categoryList.addAll(tempList);
                // A new adapter is built on every successful load and set on the strip.
                catergoryAdapter = new DiscoveryCatergoryAdapter(AppContext.context(),categoryList);
                horizontalListView.setAdapter(catergoryAdapter);
            }

        }
    }


}
