/*
 * Shows one of four fixed topic lists as an expandable list with all groups opened, chosen by the
 * "type" extra. The same type value picks both the title in init and the server call in
 * doInBackground, so the two chains must stay in step. The static getIntent(Activity, int) writes
 * the extra under the key that init reads. Loading runs once from onCreate and shows its state
 * through EmptyLayout error-type codes.
 */
package com.miverex.mood.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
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
import com.miverex.mood.bean.SpecialTrainExpand;
import com.miverex.mood.home.adapter.SpecialTrainExpandAdapter;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 说明：康复故事、抑郁/焦虑障碍防治指南、危机干预热线
 */
public class V4SpecialTrainActivity extends BaseActivity {
    private Context context;
    /**
     * Defaults to 0 when the extra is absent.
     */
    private int type;//1康复故事 2抑郁障碍防治指南 3焦虑障碍防治指南 4危机干预热线
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.expandListView)
    private ExpandableListView expandListView;
    private SpecialTrainExpandAdapter adapter;
    private List<SpecialTrainExpand> list = new ArrayList<SpecialTrainExpand>();
    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    @OnClick(R.id.back_ll)
    private void goBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_plan);
        ViewUtils.inject(this);
        context = this;
        // init must run first, because doInBackground branches on type.
        init();
        new PullData().execute();

    }

    private void init() {
        type = getIntent().getIntExtra("type", 0);
        // Any value other than 1 to 4 leaves the title from the layout unchanged.
        if (type == 1) {
            txt_title.setText("康复故事");
        } else if (type == 2) {
            txt_title.setText("中国抑郁障碍防治指南");
        } else if (type == 3) {
            txt_title.setText("中国焦虑障碍防治指南");
        } else if (type == 4) {
            txt_title.setText("危机干预热线");
        }

    }

    /**
     * A static overload, separate from Activity's no-argument getIntent() used in init.
     */
    public static Intent getIntent(Activity activity,int type) {
        Intent intent = new Intent();
        intent.setClass(activity, V4SpecialTrainActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // For a type outside 1 to 4, no server call is made and str stays empty when it is
            // handed to ResponseBean.
            String str = "";
            if (type == 1)
                str = ServerAPI.getInstance(context).trainTopicStoryList();
            else if (type == 2)
                str = ServerAPI.getInstance(context).trainTopicDepressedList();
            else if (type == 3)
                str = ServerAPI.getInstance(context).trainTopicAnxiousList();
            else if (type == 4)
                str = ServerAPI.getInstance(context).trainTopicInterveneHotLineList();
            ResponseBean<String> result = null;
            try {
                // A JSONException leaves result null, which onPostExecute shows as error code 1.
                result = new ResponseBean<String>(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result == null || result.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                    mErrorLayout.setErrorType(5);
                } else {
                    // Code 4 is set for every non-failure response, before isSuccess is checked.
                    mErrorLayout.setErrorType(4);
                    if (result.isSuccess()) {
                        Gson gson = new Gson();
                        List<SpecialTrainExpand> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<SpecialTrainExpand>>() {
                        }.getType());
                        // Appended to list, and a new adapter is built each time over the same
                        // list.
                        list.addAll(tempList);
                        adapter = new SpecialTrainExpandAdapter(list, context);
                        expandListView.setAdapter(adapter);
                        // Read right after setAdapter, when no group is expanded, so it equals the
                        // group count; it is captured before the loop because expanding changes
                        // getCount.
                        int groupCount = expandListView.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandListView.expandGroup(i);
                        }
                    }
                }
            }
        }
    }
}
