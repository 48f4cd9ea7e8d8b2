/*
 * Shows one plan's weekly tasks. It reads the plan id from the launching intent, asks the server
 * for the plan detail, and turns each element of the response's trains array into one PlanList
 * row. Each element's "1" array fills that row's trains list and its "2" array fills its action
 * list. The same load runs again whenever a "plan_list_refresh" broadcast arrives, from the
 * receiver registered in onCreate until it is released in onDestroy.
 */
package com.miverex.mood.practise;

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
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划详情
 */
public class PlanListActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private ListView listView;
    private PlanListAdapter adapter;
    private List<PlanList> list = new ArrayList<>();
    /**
     * Holds this activity so that PullData can reach it; inside onReceive the parameter named
     * context shadows it, but PullData still uses this field.
     */
    private Context context;
    int planId = 0;
    /**
     * Last index the server reports as unfinished; it is handed to the adapter, which blocks
     * opening tasks with a higher time index.
     */
    int unFinishTimeIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        ViewUtils.inject(this);
        context = this;
        init();
        registerBroadcastReceiver();
    }

    private void init(){
        planId = getIntent().getIntExtra("planId",0);
        adapter = new PlanListAdapter(this,list);
        listView.setAdapter(adapter);
        new PullData().execute();
    }

    @OnClick(R.id.imgBack)
    private void goBack(View view){
        finish();
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress box opened here is dismissed first thing in onPostExecute, whatever the
            // outcome.
            ProgressBox.show(context, "加载数据中...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).planDetail(planId);

            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            ProgressBox.disMiss();
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    // Rows are cleared only on success, so after a failure or a network problem
                    // the previous week list stays on screen.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    unFinishTimeIndex = result.optInt("unFinishTimeIndex");
                    JSONArray trainsJsonArr = result.optJSONArray("trains");
                    // Without a trains array the list is left empty and the adapter keeps its
                    // previous unFinishTimeIndex.
                    if(trainsJsonArr!=null) {
                        for (int i = 0; i < trainsJsonArr.length(); i++) {
                            JSONObject trainsObj = trainsJsonArr.optJSONObject(i);
                            // Example: the element {"1":[a,b],"2":[c]} becomes a PlanList with
                            // trains [a,b] and actions [c]; a missing key gives an empty list
                            // rather than null, so the adapter can loop over both.
                            JSONArray cognizeArr = trainsObj.optJSONArray("1");
                            JSONArray actionArr = trainsObj.optJSONArray("2");
                            PlanList planList = new PlanList();
                            Gson gson = new Gson();
                            List<Trains> tempTrainsList = new ArrayList<>();
                            if(cognizeArr!=null) {
                                for (int i1 = 0; i1 < cognizeArr.length(); i1++) {
                                    tempTrainsList.add(gson.fromJson(cognizeArr.optString(i1), Trains.class));
                                }
                            }
                            planList.setTrainsList(tempTrainsList);

                            List<Trains> tempActionList = new ArrayList<>();
                            if(actionArr!=null) {
                                for (int i1 = 0; i1 < actionArr.length(); i1++) {
                                    tempActionList.add(gson.fromJson(actionArr.optString(i1), Trains.class));
                                }
                            }
                            planList.setActionList(tempActionList);
                            // Rows are added in array order, and the adapter labels row i as week
                            // i+1.
                            list.add(planList);

                        }
                        // Set before notifying, so rows redrawn now and taps on them later use the
                        // new index.
                        adapter.setUnFinishTimeIndex(unFinishTimeIndex);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }

        }
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new task even if one is still running.
            new PullData().execute();
        }
    };

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("plan_list_refresh");
        // This is matched by the unregisterReceiver call in onDestroy, which keeps registration
        // and release on the same activity lifecycle.
        registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

}
