/*
 * Shows a paged list of plans in a pull-to-refresh list, loading each page from the server on a
 * background task and adding it to the adapter's backing list. A refresh resets the nextId cursor
 * to 0 so the next response replaces the list; a load-more sends the cursor from the previous
 * response. The isRefresh flag is true while a PullData is running, and both gestures return early
 * while it is set, so only one request runs at a time. Tapping a plan opens its detail screen only
 * when its status is positive.
 */
package com.miverex.mood.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Plan;
import com.miverex.mood.home.adapter.PlanAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class PlanFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Filled by ViewUtils.inject in onCreateView and null until then.
     */
    @ViewInject(R.id.listView)
    private XListView listView;
    private PlanAdapter adapter;
    private List<Plan> list = new ArrayList<Plan>();
    /**
     * Paging cursor sent to planList. A value of 0 means a first-page request and makes
     * onPostExecute clear the list; otherwise it holds the "nextId" of the last successful
     * response.
     */
    int nextId = 0;
    /**
     * Number of items asked for per request; a shorter page marks the end of the data.
     */
    private int pageSize = 20;
    /**
     * Set to false once a short page arrives, and set back to true when each request starts.
     */
    private boolean hasMore = true;
    /**
     * True from onPreExecute to onPostExecute of a PullData, so it guards against overlapping
     * requests.
     */
    private boolean isRefresh = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_fragment, null);
        // Must run before init, because init uses listView.
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    private void init() {
        // The adapter gets this same list instance, so changing list and calling
        // notifyDataSetChanged is how the rows are updated.
        adapter = new PlanAdapter(getActivity(), this.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.startLoadMore();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, so that adapter interprets position
        // rather than code indexing into list directly.
        Plan plan = (Plan) parent.getAdapter().getItem(position);
        // For example, status 1 opens PlanListActivity with the plan's id as "planId", while
        // status 0 or below only shows a toast.
        if (plan.getStatus() > 0) {
            Intent intent = new Intent(getActivity(), PlanListActivity.class);
            intent.putExtra("planId", plan.getId());
            startActivity(intent);
        } else {
            ToastBox.show(getActivity(), "参加之后才能查看内容");
        }
    }

    @Override
    public void onRefresh() {
        // While a request is running, the gesture is stopped and no second request starts.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes onPostExecute drop the old rows before the fresh first
            // page is added.
            nextId = 0;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // After a short page, load-more only stops the indicator and shows the end text,
            // without calling the server.
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                new PullData().execute();
            }

        }
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore is restored so that a refresh after reaching the end can page again; both
            // flags are set on the UI thread before the background work starts.
            hasMore = true;
            isRefresh = true;

        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs off the main thread and reads nextId and pageSize as they are when it runs.
            String str = ServerAPI.getInstance(getActivity()).planList(nextId, pageSize);
            ResponseBean<String> result = null;
            try {
                // If parsing throws JSONException, result stays null, and onPostExecute treats
                // that like a network problem.
                result = new ResponseBean<String>(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Clears the flag and stops both indicators whatever the outcome and whichever gesture
            // started the task.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),
                    "yyyy-MM-dd HH:mm"));
            // nextId is still 0 here only for a first-page request, and the rows are dropped
            // before the outcome is checked, so a failed refresh leaves the list empty.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(getActivity(), R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else {
                    if (result.isSuccess()) {
                        // The next load-more sends this cursor.
                        nextId = result.optInt("nextId");
                        int nextLevel = result.optInt("nextLevel");
                        Gson gson = new Gson();
                        List<Plan> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Plan>>() {
                        }.getType());
                        // With pageSize 20, a page of 12 sets hasMore to false and shows the end
                        // text; a full page of 20 keeps paging, and if the next page is empty it
                        // ends there.
                        if (tempList.size() < pageSize) {
                            hasMore = false;
                            listView.setOverInfo("已经全部加载");
                        }
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                        // nextLevel from the same response is handed to the adapter.
                        adapter.setNextLevel(nextLevel);
                    }
                }
            }
        }
    }
}
