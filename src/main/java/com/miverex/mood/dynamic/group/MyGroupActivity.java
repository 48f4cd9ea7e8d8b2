/*
 * Shows the groups the current user belongs to as a paged pull-to-refresh list, and opens a
 * group's member list when one is tapped. onRefresh restarts at page one and onLoadMore asks for
 * the next page; both go through PullData, whose isRefresh flag drops pulls that arrive while a
 * request runs and whose hasMore flag stops paging after a short page. The page size follows the
 * value the server returns.
 */
package com.miverex.mood.dynamic.group;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.dynamic.group.adapter.GroupAdapter;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyGroupActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;
    private GroupAdapter adapter;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private List<Group> list = new ArrayList<>();

    private int pageNum = 1;
    private int pageSize = 20;

    private boolean hasMore = true;
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_mine);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        txt_title.setText("我的小组");
        adapter = new GroupAdapter(this, list,false);
        listView.setAdapter(adapter);
        // Taps go to this listener; the instanceof check skips positions whose item is not a
        // Group, including null items such as list headers or footers.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getAdapter().getItem(position) instanceof Group){
                    Group group= (Group) parent.getAdapter().getItem(position);
                    Intent intent=GroupMemberActivity.getIntent(context,group.getId());
                    startActivity(intent);
                }
            }
        });
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.startLoadMore();
    }

    public static Intent intent(Context context, boolean isSelect) {
        Intent intent = new Intent(context, MyGroupActivity.class);
        intent.putExtra("isSelect", isSelect);
        return intent;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // Page one makes PullData clear the list when its response arrives.
        pageNum = 1;
        new PullData().execute();
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // After a short page only the all-loaded notice is shown.
        if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
            return;
        }
        new PullData().execute();
    }


    private class PullData extends AsyncTask<Void, Void, ResponseBean<Group>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both flags are set before the request starts; hasMore goes back to true so a refresh
            // can page again after the end was reached.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<Group> doInBackground(Void... params) {
            // Runs off the main thread; a response that is not valid JSON leaves result null,
            // which is shown as a network problem.
            String ret = ServerAPI.getInstance(context).tweetGroupMyList(pageNum,pageSize);
            ResponseBean<Group> result = null;
            try {
                result = new ResponseBean<>(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<Group> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Cleared before the result is checked, so a failed refresh leaves an empty list.
            if (pageNum == 1) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Group> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Group>>(){}.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    // The server value decides the end test and the next request size; e.g. with
                    // pageSize 20, a page of 20 groups advances pageNum to 2, while 15 groups set
                    // hasMore false and keep pageNum.
                    pageSize = result.optInt("pageSize");
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    } else {
                        pageNum++;
                    }

                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

}
