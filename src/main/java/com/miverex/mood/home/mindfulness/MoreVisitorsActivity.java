/*
 * Lists Dynamic feed entries in a pull-to-refresh XListView and pages through them with a nextId
 * cursor from the server. init reads trainId and type from the intent and ends by calling
 * startLoadMore; loading then runs through onLoadMore and onRefresh, and onRefresh first resets
 * nextId to 0 and hasMore to true. Each load runs PullComment, whose onPostExecute clears the list
 * when nextId was 0, appends the page, stores the new cursor and stops paging once a page comes
 * back short. isRefresh stays true while a load is in flight, so a second refresh or load-more
 * stops the list's indicators instead of starting another task.
 */
package com.miverex.mood.home.mindfulness;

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
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class MoreVisitorsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    private Context context;

    private List<Dynamic> list = new ArrayList<>();
    private DynamicAdapter adapter;
    /**
     * Cursor for the next page. A value of 0 means the first page, and a result handled while it
     * is 0 replaces the list instead of extending it.
     */
    int nextId = 0;//下一页的id

    /**
     * Becomes false after a short page and only returns to true through onRefresh.
     */
    private boolean hasMore = true;
    /**
     * True from onPreExecute until onPostExecute, and blocks overlapping loads.
     */
    private boolean isRefresh = false;
    private int trainId;
    /**
     * Only 3 and 4 select a server query in doInBackground.
     */
    private int type = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_listview);
        ViewUtils.inject(this);
        context = this;
        init();
    }

    @OnClick(R.id.btnGoBack)
    private void goBack(View v){finish();
    }

    private void init(){
        trainId=getIntent().getIntExtra("trainId",0);
        type =getIntent().getIntExtra("type",0);
        txt_title.setText("打卡");
        // The adapter holds this same list, which is changed in place and followed by
        // notifyDataSetChanged.
        adapter = new DynamicAdapter(this, list,true,true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();

    }

    public static Intent getIntent(Context context, int trainId,int type) {
        Intent intent = new Intent(context, MoreVisitorsActivity.class);
        intent.putExtra("trainId",trainId);
        intent.putExtra("type",type);
        return intent;
    }

    @Override
    public void onRefresh() {
        // While a load is in flight, a refresh only stops the list's loading state.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting both makes the next result replace the list and turns paging back on after
            // a short page had ended it.
            nextId = 0;
            hasMore = true;
            new PullComment().execute();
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
            new PullComment().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions whose item is not a Dynamic are ignored.
        if(parent.getAdapter().getItem(position) instanceof Dynamic){
            Dynamic dynamic = (Dynamic)parent.getAdapter().getItem(position);
            Intent intent=DynamicDetailActivity.getIntent(this,dynamic,position);
            startActivity(intent);
        }
    }

    class PullComment extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground, so a trigger that arrives before the
            // result sees it as true.
            if (!isRefresh)
                isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String serverJson = "";
            // Type 3 loads the training's list by trainId and cursor. Type 4 loads a page of 20
            // without trainId. Any other type leaves serverJson empty and passes it to
            // ResponseBean as is.
            if(type==3){
                serverJson = ServerAPI.getInstance(context).v4_trainTweetList(trainId, nextId, 0);
            }else if(type==4){
                serverJson = ServerAPI.getInstance(context).v4_trainMyTrainList(nextId, 20, 0);
            }
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(serverJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Cleared first, so every result, including errors, allows the next load. Both refresh
            // and load-more indicators are stopped.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            if (null == result || result.isNetProblem()) {
                listView.setOverInfo(getString(R.string.net_problem));
            }else if (result.isFailure()) {
                listView.setOverInfo(result.getMsg());
            } else {
                // Example: after a refresh nextId is 0, so the old entries are cleared before the
                // new page is added. On later pages nextId is not 0 and entries are appended.
                if (0 == nextId)//首页加载时清空列表
                    list.clear();
                if (result.isSuccess()) {
                    nextId = result.optInt("nextId");
                    int pageSize = result.optInt("pageSize");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {}.getType());

                    // Example: with pageSize 20 and 12 entries returned, hasMore becomes false and
                    // onLoadMore stops at its hasMore check. If pageSize is missing, optInt gives
                    // 0, no page is shorter than that, and paging continues.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }

                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
