/*
 * Lists recovery-story articles of one type in a pull-to-refresh list, paging them from the
 * server, and opens CommentListActivity for a tapped article. The type comes from the launching
 * intent and is sent with every page request. onRefresh and onLoadMore start PullData, which
 * shares nextId, pageSize, hasMore and isRefresh with them to page through results and to block
 * overlapping requests.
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

/**
 * 康复故事列表
 */
public class DocRecoverStoryActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.listView)
    private XListView listView;
    private ArticleAdapter adapter;
    private Context context;
    private List<Article> list = new ArrayList<Article>();
    /**
     * Cursor for the next page from the server's nextId; 0 marks a first-page request, whose
     * response replaces the list.
     */
    private int nextId = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True from PullData's onPreExecute to its onPostExecute; while set, refresh and load-more
     * only stop the footer.
     */
    private boolean isRefresh = false;
    /**
     * Story type from the extra written by getIntent, 0 if missing.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_video_list);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        type = getIntent().getIntExtra("type", 0);
        txt_title.setText("康复故事");
        adapter = new ArticleAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
    }

    @OnClick({R.id.btnBack})
    private void goBack(View view) {
        finish();
    }


    public static Intent getIntent(Context context, int type) {
        Intent it = new Intent(context, DocRecoverStoryActivity.class);
        it.putExtra("type", type);
        return it;
    }


    /**
     * Resetting nextId to 0 makes the response replace the list; a refresh while a request is
     * running only stops the footer.
     */
    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            nextId = 0;
            new PullData().execute();
        }
    }

    /**
     * Loads the page after nextId unless a request is running or the last page came back short, in
     * which case the end message is shown.
     */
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

    /**
     * One page request per run: onPreExecute marks a request in flight and resets hasMore,
     * doInBackground fetches from nextId with pageSize and type, onPostExecute appends or, for
     * nextId 0, replaces the list.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String str = ServerAPI.getInstance(context).materialStoryList(nextId, pageSize, type);
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<>(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Tests the nextId that was sent, before the response updates it; the clear happens
            // before the outcome is checked.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Article> moodIRScoreList = gson.fromJson(result.optString("list"), new TypeToken<List<Article>>() {
                    }.getType());
                    list.addAll(moodIRScoreList);
                    adapter.notifyDataSetChanged();

                    // Cursor and page size are taken from the response after appending; a page
                    // shorter than the new pageSize ends paging, e.g. 7 stories against a pageSize
                    // of 20 sets hasMore false.
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    if (moodIRScoreList.size() < pageSize) {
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
        // Only Article rows open the article screen, keyed by that article's id.
        if (parent.getAdapter().getItem(position) instanceof Article) {
            Article item = (Article) parent.getAdapter().getItem(position);
            Intent intent = CommentListActivity.getIntent(this, item.getId());
            startActivity(intent);
        }
    }
}
