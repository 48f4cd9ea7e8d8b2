/*
 * Shows the user's collected book lists in a paged pull-to-refresh XListView and opens a book's
 * detail screen when a row is tapped. Each refresh or load-more gesture starts a PullData task.
 * The task fetches one page from ServerAPI.bookWantReadList using the nextId cursor and pageSize,
 * then appends the parsed Book items to the list the adapter displays. The isRefresh and hasMore
 * fields are written by the task and read by the listener callbacks. They keep one request in
 * flight at a time and stop paging once a short page arrives.
 */
package com.miverex.mood.mine.collect;

import android.content.Context;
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
import com.miverex.mood.bean.Book;
import com.miverex.mood.discovery.reading.ReadingDetailActivity;
import com.miverex.mood.discovery.reading.adapter.BookAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 书单收藏
 */
public class CollectReadingFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;

    /**
     * The adapter is built over the same List instance as the list field, so changes show once
     * notifyDataSetChanged is called.
     */
    private BookAdapter adapter;
    private List<Book> list = new ArrayList<>();
    /**
     * This is the paging cursor supplied by the server, and 0 means the first page. Example: a
     * refresh sets it to 0 and the request asks for (0, 20). The response's nextId is then stored
     * so the next load-more continues from it.
     */
    private int nextId = 0;
    /**
     * Each successful response overwrites this value, and onPostExecute also uses it as the
     * threshold for spotting the last page.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * This is true while a PullData task is running. It is set in onPreExecute and cleared in
     * onPostExecute, both on the UI thread.
     */
    private boolean isRefresh = false;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_reading, container, false);
        ViewUtils.inject(this, view);
        // The background task reads this stored Context instead of calling getActivity().
        context = getActivity();
        initView();
        return view;
    }

    public static CollectReadingFragment newInstance() {
        CollectReadingFragment fragment = new CollectReadingFragment();
        return fragment;
    }

    private void initView() {
        adapter = new BookAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        // nextId is still 0 at this point, so a pull started now asks for the first page.
        listView.startLoadMore();
    }

    @Override
    public void onRefresh() {
        // A gesture that arrives while a task is running only ends the indicator and never starts
        // a second overlapping request.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes the task fetch page one, and it also makes onPostExecute
            // drop the old items.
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
        // Any row whose item is not a Book is ignored.
        if (parent.getAdapter().getItem(position) instanceof Book) {
            Book book = (Book) parent.getAdapter().getItem(position);
            Intent intent = ReadingDetailActivity.getIntent(getActivity(), book.getId());
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore is reset to true for every request and goes back to false only if the
            // returned page is short.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).bookWantReadList(nextId, pageSize);
            ResponseBean<String> responseBean = null;
            // A JSON parse failure leaves the result null, and onPostExecute reports that the same
            // way as a network problem.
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
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // This must run before nextId is overwritten below. For a first-page request the old
            // items are cleared whatever the outcome, so a failed refresh leaves the list empty.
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
                    // Example: with pageSize 20, a page of 12 books marks the end, while a full
                    // page of 20 keeps load-more enabled.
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
