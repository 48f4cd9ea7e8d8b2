/*
 * Shows a paged, pull-to-refresh list of articles matching a search keyword and opens an article's
 * comment list when a row is tapped. The keyword arrives in the Intent built by getIntent and is
 * sent with category 0 on every request. onRefresh and onLoadMore start PullData tasks that share
 * the nextId, pageSize, hasMore and isRefresh paging state with the listeners and merge each
 * returned page into the list.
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

public class ArticleSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private ArticleAdapter adapter;

    /**
     * Handed to the adapter once and only changed in place, each change followed by
     * notifyDataSetChanged.
     */
    private List<Article> list = new ArrayList<Article>();

    /**
     * 0 asks for the first page and makes PullData replace the list; after a successful load it
     * takes the server's nextId.
     */
    private int nextId = 0;

    private int pageSize = 20;

    /**
     * Turns false only after a short page; every new request resets it to true.
     */
    private boolean hasMore = true;

    /**
     * True while a PullData task is running, so neither listener starts a second one.
     */
    private boolean isRefresh = false;

    /**
     * initView overwrites this with the Intent extra, and getStringExtra gives null when the extra
     * is absent, so the empty default does not survive then.
     */
    private String keyword = "";

    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search_list);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("文章");
        keyword = getIntent().getStringExtra("keyword");
        adapter = new ArticleAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        // Puts the list into its loading state at start; nextId is still 0, so the first load
        // begins at the first page.
        listView.startLoadMore();
    }

    public static Intent getIntent(Context context, String keyword) {
        Intent intent = new Intent(context, ArticleSearchActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }


    @OnClick(R.id.img_back)
    private void goBack(View v) {
        finish();
    }


    @Override
    public void onRefresh() {
        // A load is already running, so only the indicator is stopped.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes PullData request the first page and clear the old results
            // when it returns.
            nextId = 0;
            new ArticleSearchActivity.PullData().execute();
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
            new ArticleSearchActivity.PullData().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) instanceof Article) {
            Article article = (Article) parent.getAdapter().getItem(position);
            Intent intent = CommentListActivity.getIntent(context, article.getId());
            startActivity(intent);
        }

    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before execute returns, so isRefresh blocks the listeners at
            // once.
            hasMore = true;
            isRefresh = true;
        }

        protected ResponseBean<String> doInBackground(Void... params) {
            // Category 0 with the search keyword; the category screens make this same call with an
            // empty keyword.
            String json = ServerAPI.getInstance(context).articleList(nextId, pageSize, 0, keyword);

            // Stays null if the reply can't be parsed as JSON; onPostExecute then shows the
            // network-problem message.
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
            // Tests the cursor the request was sent with, since nextId is updated only below; a
            // first-page search clears the old results even if it fails.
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
                    // Example: with pageSize 20, a reply of 7 matches sets hasMore false; a full
                    // 20 leaves it true for another request.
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
}
