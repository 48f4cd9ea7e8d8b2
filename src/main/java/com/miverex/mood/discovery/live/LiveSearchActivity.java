/*
 * Lists the live items that match a keyword passed in the launch intent, with pull-to-refresh and
 * paging. initView starts the first load through startLoadMore, which reaches onLoadMore and then
 * PullData with nextId 0. isRefresh blocks a second fetch while one runs, nextId and pageSize are
 * taken from each reply, and a short page turns hasMore off. Tapping a row opens that live item's
 * detail screen.
 */
package com.miverex.mood.discovery.live;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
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
import com.miverex.mood.bean.Live;
import com.miverex.mood.discovery.live.adapter.LiveAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class LiveSearchActivity extends BaseActivity implements View.OnTouchListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private List<Live> list = new ArrayList<>();
    private LiveAdapter adapter;
    /**
     * Holds this activity so the inner PullData and the click handler can pass it wherever a
     * Context is needed.
     */
    private Context context;

    private int nextId = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    private String keyword = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search_list);
        ViewUtils.inject(this);
        context=this;
        initView();
    }

    private void initView(){
        txt_title.setText("直播");
        // Read from the extra set by getIntent and sent unchanged with every search request.
        keyword=getIntent().getStringExtra("keyword");
        adapter = new LiveAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
    }

    /**
     * Builds the launch intent, storing the keyword under the same extra key that initView reads.
     */
    public static Intent getIntent(Context context,String keyword){
        Intent intent = new Intent(context, LiveSearchActivity.class);
        intent.putExtra("keyword",keyword);
        return intent;
    }

    /**
     * Bound by xUtils to the back button's click.
     */
    @OnClick(R.id.btn_back)
    private void goBack(View view){
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onRefresh() {
        // A search is already running, so the pull only dismisses its indicator.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // The next reply is treated as the first page and replaces the list.
            nextId = 0;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh)
            listView.stopLoadMore();
        else if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else
            new PullData().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips positions whose item is not a Live.
        if (parent.getAdapter().getItem(position) instanceof Live) {
            Live live = (Live) parent.getAdapter().getItem(position);
            Intent intent = LiveDetailActivity.getIntent(context, live.getId());
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            // Marks a search as running until onPostExecute clears it.
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs off the main thread; a body that cannot be parsed yields null, which is shown
            // as a network problem.
            String s = ServerAPI.getInstance(context).liveSearchList(nextId, pageSize,keyword);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(s);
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
            // The first page replaces the list only once a reply arrives, including a failed one.
            if(nextId==0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Live> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Live>>() {
                    }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    // With pageSize 20 and 7 results, hasMore becomes false, and onLoadMore then
                    // shows the end notice instead of fetching.
                    if (tempList.size() < pageSize) {
                        hasMore = false;   //加载完成
                        listView.setOverInfo("已经全部加载");
                    }
                }
            }
        }
    }
}
