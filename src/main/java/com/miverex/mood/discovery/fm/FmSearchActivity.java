/*
 * Lists FM search results for a keyword passed in the launching Intent, using cursor paging: each
 * response's nextId tells where the next page starts, and 0 asks for the first page. isRefresh
 * blocks overlapping fetches as in the category list, but the list is emptied at the end of any
 * fetch that asked for the first page, even when that fetch fails.
 */
package com.miverex.mood.discovery.fm;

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
import com.miverex.mood.bean.Fm;
import com.miverex.mood.bean.Music;
import com.miverex.mood.discovery.music.adapter.MusicAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class FmSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private Context context;
    @ViewInject(R.id.listView)
    private XListView listView;
    private MusicAdapter adapter;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private List<Music> list = new ArrayList<>();
    /**
     * Cursor sent to the server; reset to 0 by onRefresh and replaced by the server's nextId after
     * each successful page.
     */
    private int nextId = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search_list);
        ViewUtils.inject(this);
        context = this;
        initView();
    }


    /**
     * Puts the keyword under the extra that initView reads back; the no-argument getIntent() used
     * there is the Activity's own launch Intent.
     */
    public static Intent getIntent(Context context, String keyword) {
        Intent intent = new Intent(context, FmSearchActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }
    private void initView() {
        txt_title.setText("FM");
        // getStringExtra returns null when the extra is absent, and that value is passed to the
        // server unchanged.
        keyword = getIntent().getStringExtra("keyword");
        adapter = new MusicAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
    }

    @OnClick(R.id.iv_back)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (adapter != null) {
                adapter.pause();
            }
            // A cursor of 0 makes onPostExecute clear the list before adding results.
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
        // Only items that are Fm instances open the comment list; a tap on any other item does
        // nothing.
        if (parent.getAdapter().getItem(position) instanceof Fm) {
            Fm fm = (Fm) parent.getAdapter().getItem(position);
            Intent intent = FMCommentListActivity.getIntent(context, fm.getId());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
            // Category is fixed at 0 here, so the results are filtered only by keyword.
            String json = ServerAPI.getInstance(context).musicList(0, keyword, nextId, pageSize, 1);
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
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // The clear happens before the result is checked, so a failed first-page fetch leaves
            // the list empty.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {
                Gson gson = new Gson();
                List<Music> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Music>>() {
                }.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                // Unlike the page counter in the category list, the cursor moves even after a
                // short page, but hasMore false then stops further fetches.
                nextId = result.optInt("nextId");
                pageSize = result.optInt("pageSize");

                // Example: with pageSize 20, a page of 7 items clears hasMore, and later load-more
                // gestures only show the end message.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
            }
        }
    }
}
