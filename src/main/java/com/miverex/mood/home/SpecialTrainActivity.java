/*
 * Shows the topics of one special training as an expandable list with every group opened. The
 * training is passed in as a serialized "specialTrain" extra, and the static
 * getIntent(SpecialTrain, Activity) helper writes that same key for init to read. Loading runs
 * once from onCreate and reports its state through EmptyLayout error-type codes.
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
import com.miverex.mood.bean.SpecialTrain;
import com.miverex.mood.bean.SpecialTrainExpand;
import com.miverex.mood.home.adapter.SpecialTrainExpandAdapter;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpecialTrainActivity extends BaseActivity {
    private Context context;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    /**
     * Set in init: its title fills the header and its id selects the topic list to fetch. The
     * extra is required, because init calls getTitle on it directly.
     */
    private SpecialTrain specialTrain;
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
        // init must come first, because doInBackground reads specialTrain.
        init();
        new PullData().execute();

    }

    private void init() {
        specialTrain = (SpecialTrain) getIntent().getSerializableExtra("specialTrain");
        txt_title.setText(specialTrain.getTitle());
    }

    /**
     * This static overload takes parameters, so it is separate from Activity's no-argument
     * getIntent() that init calls.
     */
    public static Intent getIntent(SpecialTrain specialTrain, Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SpecialTrainActivity.class);
        intent.putExtra("specialTrain", specialTrain);
        return intent;
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Code 2 is set before the request and is later replaced by 1 (null or network
            // problem), 5 (failure) or 4 (any other response).
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String str = ServerAPI.getInstance(context).trainTopicList(specialTrain.getId());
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
            if (result == null || result.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                    mErrorLayout.setErrorType(5);
                } else {
                    // Code 4 is set for any response that is not a failure, before isSuccess is
                    // checked.
                    mErrorLayout.setErrorType(4);
                    if (result.isSuccess()) {
                        Gson gson = new Gson();
                        List<SpecialTrainExpand> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<SpecialTrainExpand>>() {
                        }.getType());
                        // New items are appended to list rather than replacing it, and a new
                        // adapter is built over list each time.
                        list.addAll(tempList);
                        adapter = new SpecialTrainExpandAdapter(list, context);
                        expandListView.setAdapter(adapter);
                        // Read just after setAdapter, when no group is expanded yet, so the count
                        // equals the number of groups; groupCount is fixed before the loop while
                        // expanding changes the count.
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
