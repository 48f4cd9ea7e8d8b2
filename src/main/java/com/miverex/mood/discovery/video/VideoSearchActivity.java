/*
 * Shows videos matching a search keyword as a paged list, loading each page from the server on a
 * background task and appending it to a list shared with the adapter. Pull-to-refresh resets the
 * paging cursor to 0 so the next reply replaces the list, while load-more asks for the page after
 * the last cursor the server returned. The isRefresh flag is set when a fetch starts and cleared
 * when it ends; any pull that arrives in between stops its indicator instead of sending a second
 * request. Tapping a video row opens its comment list.
 */
package com.miverex.mood.discovery.video;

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
import com.miverex.mood.bean.Video;
import com.miverex.mood.discovery.video.adapter.VideoAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 搜索视频
 */
public class VideoSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Same list object the adapter reads, so rows change only through addAll or clear followed by
     * notifyDataSetChanged.
     */
    private List<Video> list = new ArrayList<>();
    /**
     * Paging cursor sent with each request; 0 asks for the first page, and each successful reply
     * replaces it with the server's nextId.
     */
    private int nextId = 0;
    /**
     * Requested page size, replaced by the server's pageSize after each success and used to detect
     * the last page.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True from the start of a fetch until its reply is handled.
     */
    private boolean isRefresh = false;
    private String keyword = "";
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.listView)
    private XListView listView;
    private VideoAdapter adapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search_list);
        // Fills the @ViewInject fields and binds the @OnClick method, so it must follow
        // setContentView and come before initView reads txt_title and listView.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("视频");
        // Null when the extra is absent.
        keyword = getIntent().getStringExtra("keyword");

        adapter = new VideoAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
    }

    /**
     * Puts the keyword under the same extra name that initView reads back; it overloads
     * Activity.getIntent() by its parameters.
     */
    public static Intent getIntent(Context context, String keyword) {
        Intent intent = new Intent(context, VideoSearchActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    @OnClick({R.id.txt_left})
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // With nextId at 0 the server returns the first page, and onPostExecute clears the
            // list before adding it.
            nextId = 0;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // At the end of the data no request is sent; the footer just shows the all-loaded
            // text.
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
        // Items that are not a Video, including a null item, are ignored, since instanceof is
        // false for null.
        if (parent.getAdapter().getItem(position) instanceof Video) {
            Video video = (Video) parent.getAdapter().getItem(position);
            Intent intent = VideoCommentListActivity.getIntent(context, video.getId());
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the end-of-data state lets a refresh after the last page page again.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(context).videoList(nextId, pageSize, 0, keyword);
            // Stays null when the reply is not valid JSON, and onPostExecute treats that like a
            // network problem.
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Cleared before any other check, so the next pull is accepted whatever this reply
            // holds.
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
            if ((result == null) || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Video> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Video>>() {
                    }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    // Compared with the pageSize just returned: with 20, a page of 12 ends paging
                    // and shows the all-loaded text, while a full page of 20 allows another load.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                }
            }
        }
    }
}
