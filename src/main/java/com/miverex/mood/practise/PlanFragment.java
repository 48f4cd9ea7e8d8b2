/*
 * Shows a pull-to-refresh, paged list of plans and opens a plan's week list when a joined plan is
 * tapped. The refresh and load-more callbacks both start a PullData task. The shared nextId cursor
 * decides which page is fetched, and resetting it to 0 makes the next response replace the list
 * instead of appending to it. isRefresh marks a request in flight so a second one is not started,
 * and hasMore stops further paging once a short page arrives.
 */
package com.miverex.mood.practise;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Plan;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 计划列表
 */
public class PlanFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    @ViewInject(R.id.listView)
    private XListView listView;
    private PlanAdapter adapter;
    private List<Plan> list = new ArrayList<>();


    /**
     * Paging cursor sent to the server and replaced by the response's nextId; 0 means the first
     * page.
     */
    int nextId = 0;
    private int pageSize = 20;
    /**
     * Reset to true before each request and set false when a page holds fewer than pageSize items,
     * e.g. 12 rows when 20 were asked for.
     */
    private boolean hasMore = true;
    /**
     * True from onPreExecute until onPostExecute, so overlapping refresh and load-more requests
     * are not started.
     */
    private boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_fragment,null);
        ViewUtils.inject(this,view);
        init();
        return view;
    }

    private void init(){
        adapter = new PlanAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // nextId is still 0 here, so the first response that arrives replaces the list rather than
        // appending to it.
        listView.startLoadMore();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter rather than list, so the position is
        // resolved by the adapter the list view counts rows against.
        Plan plan = (Plan) ((Adapter) parent.getAdapter()).getItem(position);
        // Only plans with a status above 0 open; the id goes in the "planId" extra that
        // PlanListActivity reads, with 0 as its default there.
        if(plan.getStatus()>0) {
            Intent intent = new Intent(getActivity(), PlanListActivity.class);
            intent.putExtra("planId", plan.getId());
            startActivity(intent);
        }else{
            ToastBox.show(getActivity(),"参加之后才能查看内容");
        }
    }

    @Override
    public void onRefresh() {
        // While a request runs, this only stops the footer's loading state and starts nothing new.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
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

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            isRefresh = true;

        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(getActivity()).planList(nextId, pageSize);

            ResponseBean<String> responseBean = null;
            try {
                // A body that fails to parse leaves responseBean null, which onPostExecute reports
                // as a network problem.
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
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm"));
            // This is checked before nextId is overwritten below, so it still reflects the request
            // that was sent: 0 means a refresh or first load, and the old rows are dropped.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }

            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else if (result.isSuccess()) {
                    nextId = result.optInt("nextId");
                    int nextLevel = result.optInt("nextLevel");
                    Gson gson = new Gson();
                    List<Plan> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Plan>>() {
                    }.getType());
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    adapter.setNextLevel(nextLevel);
                }
            }else{
                ToastBox.show(getActivity(),R.string.net_problem);
            }
        }
    }

}
