/*
 * Shows the user's own mindfulness posts in a pull-to-refresh, load-more list that is fetched from
 * the server one page at a time. onRefresh and onLoadMore set pageNum and start a PullComment
 * task. The task fetches the page in the background, then parses it on the UI thread and appends
 * the Dynamic items to the list behind the adapter. isRefresh marks a task in flight so that
 * another pull is ignored, and hasMore stops further paging once a short page arrives. Tapping a
 * row opens that post's detail screen.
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
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.mindfulness.adapter.MindnessfullCommentAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.xlistview.XListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * 描述：我的训练记录页面
 */
public class MindfulnessAllTrainActivity  extends BaseActivity implements XListView.IXListViewListener {

    /** 上下文 */
    private Context context;

    /** 动态列表listView */
    @ViewInject(R.id.listView)
    private XListView listView;

    /**
     * Backing data for the adapter; it is cleared when page 1 arrives and appended to for later
     * pages, always on the UI thread.
     */
    private LinkedList<Dynamic> list = new LinkedList<>();
    private MindnessfullCommentAdapter adapter;

    /** 页码 */
    int pageNum = 0;
    /**
     * Rows requested per page; a reply with fewer rows than this is taken as the last page.
     */
    int pageSize = 20;
    private boolean hasMore = true;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so onRefresh and
     * onLoadMore start at most one PullComment at a time.
     */
    private boolean isRefresh = false;
    /** 标题 */
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_all_train);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    /**
     * 页面初始化
     */
    private void initView() {
        txt_title.setText("我的训练记录");
        adapter = new MindnessfullCommentAdapter(this,list,false,false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.startLoadMore();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only Dynamic items open the detail screen; the item and its adapter position go
                // along as extras.
                if(parent.getAdapter().getItem(position) instanceof Dynamic){
                    Intent intent = new Intent(context,DynamicDetailActivity.class);
                    intent.putExtra("dynamic",(Dynamic)parent.getAdapter().getItem(position));
                    intent.putExtra("position",position);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * 点击返回按钮
     * @param v
     */
    @OnClick(R.id.imgbtn_header_left)
    private void goBack(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Restarting at page 1 makes onPostExecute clear the list before adding the fresh
            // rows.
            pageNum = 1;
            hasMore = true;
            new PullComment().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (hasMore) {
                // pageNum starts at 0, so the first load-more asks for page 1 and each later one
                // asks for the next page.
                pageNum = pageNum + 1;
                new PullComment().execute();
            } else {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            }
        }
    }

    /**
     * 拉动式评论动态
     */
    class PullComment extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isRefresh) {
                isRefresh = true;
            }
        }
        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs off the UI thread; honesbean stays null when the reply is blank or is not valid
            // JSON, and onPostExecute treats that as a network problem.
            String result = ServerAPI.getInstance(context).mindfulnesTweetList(pageNum,pageSize);
            ResponseBean<String> honesbean = null;
            if (!StringUtils.isBlankOrNull(result)) {
                try {
                    honesbean = new ResponseBean<String>(result);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
            return honesbean;
        }
        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            //更新刷新时间
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm"));
            if (result == null || result.isNetProblem()) {
                // Rolls the page number back so the next load-more asks for the same page again;
                // for example, a failed fetch of page 3 leaves pageNum at 2.
                pageNum = pageNum - 1;
                listView.setOverInfo(getString(R.string.net_problem));
            } else if (result.isFailure()) {
                pageNum = pageNum - 1;
                listView.setOverInfo(result.getMsg());
            } else {
                if(pageNum == 1){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if(result != null && result.isSuccess()){
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"),new TypeToken<List<Dynamic>>(){}.getType());
                    // With pageSize 20, a page of 13 rows ends paging. A page of exactly 20 keeps
                    // hasMore true, so the next load-more can come back empty.
                    if(tempList.size() < pageSize){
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
