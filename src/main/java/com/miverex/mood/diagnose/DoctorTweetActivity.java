/*
 * Shows a paged list of Dynamic items for one doctor, with pull-to-refresh and load-more on an
 * XListView. The doctor id and role come from the launching Intent. Each gesture starts a PullData
 * task, which fetches one page from ServerAPI at the cursor nextId, parses it with Gson and
 * appends it to the list shared with DynamicAdapter. A nextId of 0 means start over: onRefresh
 * resets it, and the task clears the list before appending. isRefresh blocks a second fetch while
 * one runs, and hasMore stops load-more once a page comes back short.
 */
package com.miverex.mood.diagnose;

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
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DoctorTweetActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.listView)
    private XListView listView;


    /**
     * Read once in initView from the Intent extras; 0 if the extra is missing.
     */
    private int doctorId;
    private int role;

    private DynamicAdapter adapter;
    private List<Dynamic> list = new ArrayList<>();
    private Context context;
    /**
     * Paging cursor sent to the server and replaced by its "nextId" after each successful page; 0
     * means the first page.
     */
    int nextId = 0;
    /**
     * Starts at 20 but is overwritten by the server's "pageSize" and compared against each page's
     * item count.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True from onPreExecute to onPostExecute of a PullData task, so the two gesture handlers
     * refuse to start an overlapping fetch.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_dynamic_list);
        x.view().inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("用户评价");
        doctorId = getIntent().getIntExtra("doctorId", 0);
        role = getIntent().getIntExtra("role", 0);

        // The adapter holds the same list instance that PullData fills, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = new DynamicAdapter(this, list, true, false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);

        // Triggers the first page load through the list's load-more path, since nothing else
        // fetches on creation.
        listView.startLoadMore();
        adapter.registerBroadcastReceiver();
    }

    /**
     * Builds the Intent whose "doctorId" and "role" extras initView reads back; the keys must stay
     * identical on both sides.
     */
    public static Intent getIntent(Context context, int doctorId, int role) {
        Intent intent = new Intent(context, DoctorTweetActivity.class);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("role", role);
        return intent;
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset here and possibly cleared again in onPostExecute, so hasMore only reflects the
            // most recent page.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Runs off the main thread and reads nextId as it was when the task started.
            String response = ServerAPI.getInstance(context).doctorTweetPage(doctorId,
                    nextId, role);
            ResponseBean<String> responseBean = null;
            try {
                // A response that fails JSON parsing leaves responseBean null, which onPostExecute
                // reports as a network problem.
                responseBean = new ResponseBean<>(response);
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
            // Done before the result is checked, so a failed first-page fetch leaves the list
            // empty rather than showing stale rows.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }

            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {

                nextId = result.optInt("nextId");
                pageSize = result.optInt("pageSize");

                Gson gson = new Gson();
                List<Dynamic> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {
                }.getType());
                // Example: with pageSize 20 and 12 items returned, 12 < 20 sets hasMore false, so
                // the next onLoadMore only stops the footer and shows the end message.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Rewinds the cursor so the task's onPostExecute clears the old rows before adding the
            // fresh first page.
            nextId = 0;
            PullData pullTask = new PullData();
            pullTask.execute();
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
            PullData pullTask = new PullData();
            pullTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions whose item is not a Dynamic are ignored, so only real rows open the detail
        // screen.
        if (adapterView.getAdapter().getItem(position) instanceof Dynamic) {
            Dynamic dynamic = (Dynamic) adapterView.getAdapter().getItem(position);
            Intent intent = DynamicDetailActivity.getIntent(this, dynamic, position);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcastReceiver in initView.
        adapter.unregisterBroadcastReceiver();
    }
}
