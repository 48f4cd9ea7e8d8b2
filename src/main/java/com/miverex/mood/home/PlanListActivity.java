/*
 * Shows the training items of one plan, chosen by the planId extra, and reloads them whenever a
 * "plan_list_refresh" broadcast arrives. Each load shows a progress dialog, fetches the plan
 * detail in the background, and rebuilds the list from the "trains" array. Each element of that
 * array becomes one PlanList row holding two Trains lists, taken from its keys "1" and "2". The
 * receiver is registered in onCreate and unregistered in onDestroy, so those two calls must stay
 * paired.
 */
package com.miverex.mood.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.PlanList;
import com.miverex.mood.bean.Trains;
import com.miverex.mood.home.adapter.PlanListAdapter;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：训练计划列表界面
 */
public class PlanListActivity extends BaseActivity {
    /**
     * Injected by ViewUtils.inject(this) in onCreate, before init uses it.
     */
    @ViewInject(R.id.listView)
    private ListView listView;
    private PlanListAdapter adapter;
    /**
     * The same instance is given to the adapter, so it is cleared and refilled in place.
     */
    private List<PlanList> list = new ArrayList<PlanList>();
    /**
     * Read from the "planId" extra, with 0 when the extra is absent.
     */
    int planId = 0;
    private Context context;
    /**
     * Every matching broadcast starts a new full reload; SubmitSuccessActivity sends this action
     * when it opens.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PullData().execute();
        }
    };
    /**
     * Copied from each successful response that has a "trains" array and passed to the adapter.
     */
    int unFinishTimeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        ViewUtils.inject(this);
        // Must be set before init, because PullData.onPreExecute shows the dialog with context.
        context = this;
        init();
        registerBroadcastReceiver();
    }

    private void init() {
        planId = getIntent().getIntExtra("planId", 0);
        adapter = new PlanListAdapter(this, list);
        listView.setAdapter(adapter);
        new PullData().execute();
    }

    @OnClick(R.id.back_ll)
    private void goBack(View view) {
        finish();
    }


    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressBox is shown here and dismissed at the start of onPostExecute.
            ProgressBox.show(context, "加载数据中...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String str = ServerAPI.getInstance(context).planDetail(planId);
            ResponseBean<String> result = null;
            try {
                result = new ResponseBean<String>(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch, so it also closes on failure.
            ProgressBox.disMiss();
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else {
                    if (result.isSuccess()) {
                        // The list is cleared only on success, so a failed reload keeps the rows
                        // already shown.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        unFinishTimeIndex = result.optInt("unFinishTimeIndex");
                        JSONArray trainsJsonArr = result.optJSONArray("trains");
                        // Without a "trains" array the list stays empty, and unFinishTimeIndex is
                        // not passed to the adapter.
                        if (trainsJsonArr != null) {
                            for (int i = 0; i < trainsJsonArr.length(); i++) {
                                JSONObject trainsObj = trainsJsonArr.optJSONObject(i);
                                // The literal keys "1" and "2" feed the trains list and the action
                                // list; a missing key gives an empty list, not null.
                                JSONArray cognizeArr = trainsObj.optJSONArray("1");
                                JSONArray actionArr = trainsObj.optJSONArray("2");
                                PlanList planList = new PlanList();

                                Gson gson = new Gson();
                                List<Trains> tempTrainsList = new ArrayList<Trains>();
                                if (cognizeArr != null) {
                                    for (int j = 0; j < cognizeArr.length(); j++) {
                                        // Each element is turned back into a string with optString
                                        // and then parsed by Gson into a Trains.
                                        tempTrainsList.add(gson.fromJson(
                                                cognizeArr.optString(j), Trains.class));
                                    }
                                }
                                planList.setTrainsList(tempTrainsList);

                                List<Trains> tempActionList = new ArrayList<Trains>();
                                if (actionArr != null) {
                                    for (int k = 0; k < actionArr.length(); k++) {
                                        tempActionList.add(gson.fromJson(actionArr.optString(k), Trains.class));
                                    }
                                }
                                planList.setActionList(tempActionList);
                                list.add(planList);
                            }
                            // The index is set before notifying, so the rebuilt rows are drawn
                            // with it.
                            adapter.setUnFinishTimeIndex(unFinishTimeIndex);
                            adapter.notifyDataSetChanged();
                        }


                    }
                }
            }
        }
    }

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The action must match the string that senders broadcast.
        myIntentFilter.addAction("plan_list_refresh");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity is torn down.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
