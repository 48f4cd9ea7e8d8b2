/*
 * Shows music matching a keyword from the launch intent in a pull-to-refresh list that pages with
 * a cursor id returned by the server. Loading starts as soon as the view is set up. Refresh resets
 * the cursor to 0, and load-more sends the last cursor, both through PullData. The result handler
 * clears the list for cursor 0, adds the parsed items, stores the next cursor and page size, and
 * ends paging on a short page.
 */
package com.miverex.mood.discovery.music;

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
import com.miverex.mood.bean.Music;
import com.miverex.mood.discovery.music.adapter.MusicAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class MusicSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private List<Music> list = new ArrayList<>();
    private MusicAdapter adapter;
    private Context context;
    private int categoryId = 0;
    /**
     * A value of 0 asks for the first results. After that, each successful response supplies the
     * value for the next request.
     */
    private int nextId = 0;
    private int pageSize = 20;                                          // 每一页的记录数
    private boolean hasMore = true;                                     // 判断是否还有数据
    private boolean isRefresh = false;                                  // 是否正在刷新
    /**
     * Stays empty unless the intent carries a keyword, so the request never gets null.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search_list);
        ViewUtils.inject(this);
        context = this;
        String extraKeyword = getIntent().getStringExtra("keyword");
        if (extraKeyword != null) {
            keyword = extraKeyword;
        }
        initView();
    }

    private void initView() {
        txt_title.setText("音乐");
        adapter = new MusicAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        // The first load begins here, with no delay.
        listView.startLoadMore();
    }

    /**
     * Builds the launch intent. onCreate reads the same "keyword" extra.
     */
    public static Intent getIntent(Context context, String keyword) {
        Intent intent = new Intent(context, MusicSearchActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    @OnClick(R.id.back_btn)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Goes back to the first results, and the old rows are cleared when the response
            // arrives.
            nextId = 0;
            if (adapter != null) {
                adapter.pause();
            }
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
    public void onDestroy() {
        super.onDestroy();
        adapter.stop();
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread during execute(), so overlapping refresh or load-more calls
            // see the busy flag. hasMore reopens for each request.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).musicList(categoryId, keyword, nextId, pageSize, 0);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null when the body is not valid JSON, and reported below as a network problem.
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Checked before nextId is replaced below, so it holds the cursor this request was
            // sent with. A value of 0 means the result replaces the old rows.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                listView.setOverInfo(getString(R.string.net_problem));
            } else if (result.isFailure()) {
                listView.setOverInfo(result.getMsg());
            } else if (result.isSuccess()) {
                Gson gson = new Gson();
                List<Music> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Music>>() {
                }.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                // The cursor comes from the response, not from counting rows. For example, with a
                // pageSize of 20, a page of 20 items keeps hasMore true, while 12 items end
                // paging.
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
