/*
 * Shows keyword search results for posts in a paged, pull-to-refresh list, with the keyword taken
 * from the "keyword" extra that getIntent sets. PullData calls dynamicList with the "train" kind,
 * category 0 and the keyword, using nextId as a cursor: zero requests the first page and replaces
 * the list, and other values append. isRefresh keeps refresh and load-more from starting a second
 * request while one runs, and hasMore stops paging after a short page. The adapter's receiver is
 * registered in init and released in onDestroy.
 */
package com.miverex.mood.dynamic;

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
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DynamicSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Context context;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.listView)
    private XListView listView;

    private List<Dynamic> list = new ArrayList<>();
    private DynamicAdapter adapter;
    /**
     * Cursor read with optInt from each successful reply; 0 marks a first-page request.
     */
    int nextId = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * Never changed from 0, so every search is sent with category 0.
     */
    int category = 0;
    /**
     * Replaced in init by the launching intent's extra, which is null if the intent had no
     * "keyword".
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search_list);
        ViewUtils.inject(this);
        context = this;
        init();
    }

    private void init() {
        txt_title.setText("动态");
        keyword = getIntent().getStringExtra("keyword");
        adapter = new DynamicAdapter(context, list, false, true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        adapter.registerBroadcastReceiver();
    }

    public static Intent getIntent(Context context, String keyword) {
        Intent intent = new Intent(context, DynamicSearchActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    @OnClick(R.id.btnGoBack)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in init before the activity finishes tearing down.
        adapter.unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes onPostExecute clear the current results before adding the
            // new page.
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
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Dynamic dynamic = (Dynamic) arg0.getAdapter().getItem(arg2);
        if (dynamic != null) {
            Intent intent = new Intent(context, DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("position", arg2);
            startActivity(intent);
        }
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String data = null;
            data = ServerAPI.getInstance(context).dynamicList("train", 0, category, nextId, pageSize, keyword, 0);
            ResponseBean<String> result = null;
            try {
                result = new ResponseBean<>(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // The list is cleared before the reply is checked, so a failed first-page search
            // leaves the list empty rather than showing old results.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    nextId = result.optInt("nextId");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"),
                            new TypeToken<List<Dynamic>>() {
                            }.getType());
                    // A reply with fewer than 20 posts ends paging until the next refresh sets
                    // hasMore back to true.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

}
