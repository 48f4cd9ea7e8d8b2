/*
 * Lists books in a paged, pull-to-refresh list filtered by a category picked from a horizontal
 * strip. Half a second after the view is created, or after the fragment becomes visible with an
 * empty list, LOAD_DATA starts the list's load indicator and fetches the categories. Book pages
 * are fetched by PullData, which shares nextId, pageSize, hasMore and isRefresh with onRefresh and
 * onLoadMore and reads the current categoryId. Tapping a book opens the detail screen with that
 * book's id.
 */
package com.miverex.mood.discovery.reading;

import android.content.Context;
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
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Book;
import com.miverex.mood.bean.DiscoverCategory;
import com.miverex.mood.discovery.article.adapter.DiscoveryCatergoryAdapter;
import com.miverex.mood.discovery.reading.adapter.BookAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.HorizontalListView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 功能描述：读书
 */
public class ReadingFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {


    private Context context;
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.horizontalListView)
    private HorizontalListView horizontalListView;
    private List<Book> list = new ArrayList<>();
    private BookAdapter adapter;
    /**
     * Main-thread handler used only to delay LOAD_DATA; its pending callback is removed when the
     * fragment is hidden or its view destroyed.
     */
    private Handler handler = new Handler();
    private DiscoveryCatergoryAdapter catergoryAdapter;
    private List<DiscoverCategory> categoryList = new ArrayList<DiscoverCategory>();
    /**
     * Category sent with each book request; 0 until a category is tapped.
     */
    private int categoryId = 0;

    private int nextId = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_discovery_reading, container, false);
        ViewUtils.inject(this, view);
        context = getActivity();
        initView();
        handler.postDelayed(LOAD_DATA, 500);
        return view;
    }

    public static ReadingFragment newInstance() {
        ReadingFragment fragment = new ReadingFragment();
        return fragment;
    }

    private void initView() {
        adapter = new BookAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new category restarts paging; if a fetch is already running, onRefresh only
                // stops the loader and PullData notices the changed id when it returns.
                categoryId = categoryList.get(position).getId();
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

    @Override
    public void onDestroyView() {
        // Removing the pending load before the view is torn down keeps LOAD_DATA from touching the
        // destroyed list view.
        handler.removeCallbacks(LOAD_DATA);
        super.onDestroyView();
    }

    private Runnable LOAD_DATA = new Runnable() {
        @Override
        public void run() {
            listView.startLoadMore();
            new PullCategory().execute();
        }
    };


    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting to 0 makes PullData clear the list when the reply arrives.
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
        // Rows that are not Book items are ignored so the cast cannot fail.
        if (parent.getAdapter().getItem(position) instanceof Book) {
            Book book = (Book) parent.getAdapter().getItem(position);
            Intent intent = ReadingDetailActivity.getIntent(getActivity(), book.getId());
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        /**
         * Category captured when the task starts and compared on completion to detect a category
         * change made meanwhile.
         */
        private int requestCategoryId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            requestCategoryId = categoryId;
            // Each request assumes more pages exist until a short reply says otherwise.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).bookList(categoryId, nextId, pageSize, "");
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            // Stops here once the fragment is no longer attached to an activity, before any view
            // is touched.
            if (getActivity() == null)
                return;
            // The reply belongs to an earlier category, so it is discarded and the first page of
            // the current category is requested instead.
            if (requestCategoryId != categoryId) {
                nextId = 0;
                new PullData().execute();
                return;
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // The cursor still holds the value that was sent, so 0 means this reply is a first
            // page and replaces the rows.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Book> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Book>>() {
                    }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    // E.g. with pageSize 20, a reply of 12 books ends paging and shows the end
                    // message.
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

    private class PullCategory extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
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

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Only successful replies replace the categories; any other result leaves the strip
            // unchanged.
            if (result != null && result.isSuccess()) {
                List<DiscoverCategory> tempList = new Gson().fromJson(result.optString("list"), new TypeToken<List<DiscoverCategory>>() {
                }.getType());
                // The list is replaced with the new categories, and a new adapter is set each
                // time.
                categoryList.clear();
                categoryList.addAll(tempList);
                catergoryAdapter = new DiscoveryCatergoryAdapter(getActivity(), categoryList);
                horizontalListView.setAdapter(catergoryAdapter);
            }
        }
    }
}
