/*
 * Shows a paged list of collected articles fetched with ServerAPI.articleCollectList.
 * Pull-to-refresh resets the nextId cursor to 0 and reloads from the start, and pulling up asks
 * for the page after the cursor the server returned last. Each fetch is one PullData AsyncTask.
 * onPreExecute marks a load as running, doInBackground calls the server and wraps the JSON in a
 * ResponseBean, and onPostExecute on the main thread appends the items, updates nextId, pageSize
 * and hasMore, or shows a toast. Tapping a row opens that article's comment list by id.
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
import com.miverex.mood.bean.Article;
import com.miverex.mood.discovery.article.CommentListActivity;
import com.miverex.mood.discovery.article.adapter.ArticleAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class CollectArticleFragment extends Fragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener{

    @ViewInject(R.id.listView)
    private XListView listView;
    private ArticleAdapter adapter;

    /**
     * Handed to the adapter in initView and only changed in place, with clear and addAll, before
     * notifyDataSetChanged.
     */
    private List<Article> list = new ArrayList<Article>();
    /**
     * Cursor sent with each request. 0 asks for the first page and lets a successful result
     * replace the list; otherwise it holds the nextId the server last returned.
     */
    private int nextId = 0;
    /**
     * Starts at 20, is replaced by the server's pageSize after each successful load, and is used
     * to detect the last page.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True while a PullData task is running, so a second overlapping request is never started.
     */
    private boolean isRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_article, container, false);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    public static CollectArticleFragment newInstance() {
        CollectArticleFragment collectArticleFragment = new CollectArticleFragment();
        return collectArticleFragment;
    }

    private void initView() {
        adapter = new ArticleAdapter(getActivity(), list);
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
            // Resetting the cursor asks for the first page and tells onPostExecute to replace the
            // list instead of appending to it.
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
        // Items that are not Articles, including null, are ignored, so only article rows open the
        // comment list.
        if (parent.getAdapter().getItem(position) instanceof Article) {
            Article article = (Article) parent.getAdapter().getItem(position);
            Intent intent = CommentListActivity.getIntent(getActivity(), article.getId());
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
            // Runs on the background thread and sends nextId and pageSize as the last completed
            // load left them.
            String josn = ServerAPI.getInstance(getActivity())
                    .articleCollectList(nextId, pageSize);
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
            // Cleared before anything else, so a new pull is accepted after any outcome, success
            // or error.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Only a successful first page clears the list, so a failed load keeps the previous
            // articles.
            if(nextId ==0 && result != null && !result.isNetProblem() && result.isSuccess()){
                list.clear();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Article> tempList = gson.fromJson(result.optString("list")
                            , new TypeToken<List<Article>>() {
                            }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();

                    // The cursor advances only on success, so after a failure the next pull-up
                    // repeats the same request.
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");

                    // Example: with pageSize 20, a page of 7 items sets hasMore to false, while
                    // exactly 20 items keeps it true, and one more request is needed to find the
                    // end.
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
