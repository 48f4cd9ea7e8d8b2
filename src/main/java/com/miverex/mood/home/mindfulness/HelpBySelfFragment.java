/*
 * Lists training plan items from the server, with a header that shows a motto and three training
 * counts. The PullData task fetches the list and the counts. It runs at creation, when the error
 * layout is tapped, and whenever a broadcast with the refresh action arrives, and it refills a
 * list that is shared with the adapter. Tapping a row opens MindfulnessDetailActivity for that
 * item. The receiver is registered in init and unregistered in onDestroy.
 */
package com.miverex.mood.home.mindfulness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.PlanSingle;
import com.miverex.mood.home.adapter.PlanSingleAdapter;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助
 */
public class HelpBySelfFragment extends Fragment {

    @ViewInject(R.id.actionListView)
    private ListView actionListView;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    private PlanSingleAdapter actionAdapter;

    /**
     * The adapter holds this same list object. PullData replaces its contents in place and then
     * notifies the adapter, so the reference must never be reassigned.
     */
    private List<PlanSingle> list = new ArrayList<>();

    /**
     * These header fields are filled by the second inject call on the header view, not by the one
     * on the main layout.
     */
    @ViewInject(R.id.txt_trainProjectCount)
    private TextView txt_trainProjectCount;
    @ViewInject(R.id.txt_trainCount)
    private TextView txt_trainCount;
    @ViewInject(R.id.txt_trainDuration)
    private TextView txt_trainDuration;
    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mindfulness_helpbyself_fragment, null);
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    private void init() {
        // Timestamps are logged under the class tag around setup and at each stage of PullData.
        Long time1 = new Date().getTime();
        Log.e("HelpBySelfFragment", "time1:" + time1);
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.mindfulness_helpbyself_fragment_header, null);
        ViewUtils.inject(this, topView);
        // The header is added before setAdapter, which older ListView versions require.
        actionListView.addHeaderView(topView);
        actionAdapter = new PlanSingleAdapter(getActivity(), list, false);
        actionListView.setAdapter(actionAdapter);
        actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, view, position, id);
            }
        });
        Long time2 = new Date().getTime();
        Log.e("HelpBySelfFragment", "time2:" + time2);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
        // Each load creates a new PullData, because an AsyncTask instance can be executed only
        // once.
        new PullData().execute();

        //注册广播
        registerBroadcastReceiver();
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter is the header wrapper, so positions count the header. Tapping the
        // first plan row gives position 1, which maps to list index 0. The header itself yields a
        // null item and is ignored.
        PlanSingle item = (PlanSingle) parent.getAdapter().getItem(position);
        if (item != null) {
            Intent intent = MindfulnessDetailActivity.getIntent(getActivity(), item.getId(), item.getTrainCount());
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Long time4 = new Date().getTime();
            Log.e("HelpBySelfFragment", "time4:" + time4);
            // Puts the error layout into state 2 before the request starts.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            Long time5 = new Date().getTime();
            Log.e("HelpBySelfFragment", "time5:" + time5);
            String responseStr = ServerAPI.getInstance(getActivity()).v4_trainMindfulnessList();
            Long time6 = new Date().getTime();
            Log.e("HelpBySelfFragment", "time6:" + time6);
            ResponseBean<String> responseBean = null;
            try {
                // If the response fails to parse, null is returned, which onPostExecute treats as
                // a network problem.
                responseBean = new ResponseBean<>(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            Long time3 = new Date().getTime();
            Log.e("HelpBySelfFragment", "time3:" + time3);
            // State 4 is set first and replaced by 1 on a network problem. On failure it is also
            // replaced by 1 and the message is set.
            mErrorLayout.setErrorType(4);
            if (result == null || result.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else {
                if (result.isFailure()) {
                    mErrorLayout.setErrorType(1);
                    mErrorLayout.setErrorMessage(result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();

                    String motto = result.optString("motto");
                    // The "list" field is read as a string and parsed by Gson into PlanSingle
                    // objects.
                    List<PlanSingle> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<PlanSingle>>() {
                    }.getType());
                    list.clear();
                    list.addAll(tempList);
                    actionAdapter.notifyDataSetChanged();

                    txt_tips.setText(motto);

                    JSONObject trainObj = result.optJSONObject("train");

                    // Missing keys in the train object read as 0.
                    int trainDuration = trainObj.optInt("trainDuration");
                    int trainProjectCount = trainObj.optInt("trainProjectCount");
                    int trainCount = trainObj.optInt("trainCount");

                    txt_trainProjectCount.setText(String.valueOf(trainProjectCount));
                    txt_trainCount.setText(String.valueOf(trainCount));
                    // The division by 60L is integer division. For example, 150 gives 2 and 119
                    // gives 1.
                    txt_trainDuration.setText(String.valueOf(Math.round((double) trainDuration) / 60L));
                }
            }

        }
    }

    private void registerBroadcastReceiver() {
        // Any broadcast with this action string starts a fresh PullData.
        IntentFilter updateCountFilter = new IntentFilter("broad_cast_fresh_mindnessfull_train_count");
        this.getActivity().registerReceiver(freshCountBroadCastReceiver, updateCountFilter);
    }

    private BroadcastReceiver freshCountBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PullData().execute();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播接收
        this.getActivity().unregisterReceiver(freshCountBroadCastReceiver);
    }
}
