/*
 * Shows a paged, pull-to-refresh list of articles for one category and opens an article's comment
 * list when a row is tapped. The category and the isDoc flag come from the Intent built by
 * getIntent, and together they pick the title and which server list call is made. onRefresh and
 * onLoadMore each start a PullData task, which fetches one page off the UI thread and merges it
 * into the shared list when it returns. The fields nextId, pageSize, hasMore and isRefresh hold
 * the paging state shared by the listeners and the task, and isRefresh stops either listener from
 * starting a second task while one runs.
 */
package com.miverex.mood.discovery.article;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Article;
import com.miverex.mood.discovery.article.adapter.ArticleAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ArticleActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private ArticleAdapter adapter;

    /**
     * Handed to the adapter once in initView and only changed in place afterwards, each change
     * followed by notifyDataSetChanged.
     */
    private List<Article> list = new ArrayList<Article>();

    /**
     * Cursor sent with each request: 0 asks for the first page and makes PullData replace the list
     * instead of appending; after a successful load it takes the server's nextId.
     */
    private int nextId = 0;

    /**
     * Page size asked of the server; each successful reply replaces it with the server's pageSize,
     * which then decides whether another page exists.
     */
    private int pageSize = 20;

    /**
     * Turns false only after a page comes back shorter than pageSize; every new request resets it
     * to true.
     */
    private boolean hasMore = true;

    /**
     * True while a PullData task is running.
     */
    private boolean isRefresh = false;

    private int categoryId;

    private Context context;

    private boolean isDoc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_video_list);
        ViewUtils.inject(this);
        context = this;
        initView();

    }

    private void initView() {
        categoryId = getIntent().getIntExtra("categoryId", 0);
        isDoc = getIntent().getBooleanExtra("isDoc", false);

        // Category 5 gets its own title; every other category shares the generic one.
        if (categoryId == 5) {
            txt_title.setText("康复故事");
        } else {
            txt_title.setText("文章");
        }

        adapter = new ArticleAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        // Puts the list into its loading state at start; nextId is still 0, so the first load
        // fills the list from the first page.
        listView.startLoadMore();

    }

    @OnClick(R.id.img_back)
    private void goBack(View v) {
        finish();
    }

    public static Intent getIntent(Context context, int categoryId, boolean isDoc) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("isDoc", isDoc);
        return intent;
    }

    @Override
    public void onRefresh() {
        // A load is already running, so only the indicator is stopped and no second task is
        // started.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes PullData request the first page and clear the old rows
            // when it returns.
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
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before execute returns, so isRefresh is already
            // set when the next listener call checks it.
            hasMore = true;
            isRefresh = true;
        }

        protected ResponseBean<String> doInBackground(Void... params) {
            String json;

            // Only doc mode with category 3 or 4 uses materialArticleList; every other case goes
            // to articleList with an empty keyword.
            if (isDoc && (categoryId==3 ||categoryId ==4 )) {
                json = ServerAPI.getInstance(context).materialArticleList(nextId, pageSize, categoryId);
            } else {
                json = ServerAPI.getInstance(context).articleList(nextId, pageSize, categoryId, "");
            }

            // Stays null if the reply can't be parsed as JSON; onPostExecute reports that as a
            // network problem.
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
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Tests the cursor the request was sent with, because nextId is only updated further
            // down; a first-page load clears the old rows even when the request fails.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }

            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Article> tempList =
                            gson.fromJson(result.optString("list"), new TypeToken<List<Article>>() {
                            }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    // Example: with pageSize 20, a reply of 12 items sets hasMore false; a full
                    // page of 20 leaves it true, and a later empty page ends paging.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only Article items open the comment list, keyed by the article id; any other item is
        // ignored.
        if (parent.getAdapter().getItem(position) instanceof Article) {
            Article article = (Article) parent.getAdapter().getItem(position);
            Intent intent = CommentListActivity.getIntent(this, article.getId());
            startActivity(intent);
        }

    }

}
