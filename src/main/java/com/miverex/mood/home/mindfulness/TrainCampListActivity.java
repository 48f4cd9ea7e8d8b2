/*
 * Shows a paged, pull-to-refresh list of training camps for the type given in the launching
 * intent. A refresh resets pageNum to 1, while load-more keeps the current pageNum, which already
 * points at the next page. Both paths run PullData, and isRefresh blocks a second request while
 * one is in flight. PullData's onPostExecute clears the list for page 1, appends the returned
 * camps and advances pageNum. A page shorter than pageSize sets hasMore to false. A broadcast on
 * the shared action string triggers onRefresh, and tapping a camp opens its detail screen.
 */
package com.miverex.mood.home.mindfulness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.home.mindfulness.adapter.TrainCampAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 训练营列表
 */
public class TrainCampListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

    private Context context;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.listView)
    private XListView listView;

    private TrainCampAdapter adapter;
    private List<TrainingCamp> list = new ArrayList<>();
    /**
     * The next page to request. It is reset to 1 by onRefresh and advanced only after a successful
     * response.
     */
    int pageNum = 1;
    /**
     * Starts at 20 and is replaced by the server's pageSize after each successful page; it is used
     * both as the request size and as the end-of-data threshold.
     */
    private int pageSize = 20;
    /**
     * Set to false once a short page arrives, and set back to true only by onRefresh.
     */
    private boolean hasMore = true;
    /**
     * True while any PullData is running, whether for a refresh or a load-more. Both listener
     * methods check it to avoid overlapping requests.
     */
    private boolean isRefresh = false;
    private int type = 1;       //当前类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_list);
        ViewUtils.inject(this);
        context = this;
        initView();
        registBroadcastReceiver();
    }

    private void initView() {
        type = getIntent().getIntExtra("type",1);
        txt_title.setText("训练营");
        adapter = new TrainCampAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
    }

    /**
     * Puts the "type" extra that initView reads back, with a default of 1.
     */
    public static Intent getIntent(Context context,int type) {
        Intent intent = new Intent(context, TrainCampListActivity.class);
        intent.putExtra("type",type);
        return intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions whose adapter item is a TrainingCamp open the detail screen; all other
        // positions are ignored.
        if (parent.getAdapter().getItem(position) instanceof TrainingCamp) {
            final TrainingCamp trainingCamp = (TrainingCamp) parent.getAdapter().getItem(position);
            Intent intent = TrainCampDetailActivity.getIntent(context, trainingCamp.getId(),"训练营");
            startActivity(intent);
        }
    }

    @OnClick(R.id.publicHead_goBack)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        // A request is already running, so only the indicator is stopped and no second task
        // starts.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Clearing the old rows waits for the response, where pageNum 1 triggers list.clear().
            pageNum = 1;
            hasMore = true;
            isRefresh = true;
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
            isRefresh = true;
            new PullData().execute();
        }
    }


    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String response = ServerAPI.getInstance(context).trainingCampList(type, pageNum, pageSize);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // These flags and indicators are reset before the outcome is checked, so a failed
            // request also ends the spinner and unblocks new requests.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // The clear happens even when the request failed, so a failed refresh leaves an empty
            // list behind a toast.
            if (pageNum == 1) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else {
                if (result.isSuccess()) {
                    pageSize = result.optInt("pageSize");
                    Gson gson = new Gson();
                    List<TrainingCamp> tempList = gson.fromJson(result.optString("list")
                            , new TypeToken<List<TrainingCamp>>(){}.getType());
                    // With pageSize 20, a page of 15 items ends paging. A full page of 20 keeps
                    // hasMore true, so the next load may return 0 items and end paging then.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    // pageNum advances only on success, so a failed load-more retries the same
                    // page next time.
                    pageNum++;
                }
            }
        }
    }

    /**
     * Shares its action string with TrainCampFragment. Calling onRefresh keeps the isRefresh
     * guard, so a broadcast during a running request is dropped.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.miverex.mood.home.mindfulness.TrainCampListActivity");
        registerReceiver(broadcastReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This call is paired with the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
    }
}
