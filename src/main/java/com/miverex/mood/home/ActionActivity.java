/*
 * Shows a list of plans loaded from the server, with a motto line above the list, and opens a
 * plan's detail screen when its row is tapped. onCreate sets the layout and injects the annotated
 * views before init runs, because init uses those views. init binds the adapter to the shared
 * actionList and starts PullData. PullData fetches on a background thread, then on the UI thread
 * refills that same list and notifies the adapter, so the list object must never be swapped for
 * another. The error layout gets one code before the fetch and another code for each outcome.
 */
package com.miverex.mood.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.miverex.mood.bean.PlanSingle;
import com.miverex.mood.home.adapter.PlanSingleAdapter;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 行动
 */
public class ActionActivity extends BaseActivity {

    /**
     * Wraps actionList directly, so edits to that list reach the screen only after
     * notifyDataSetChanged is called.
     */
    private PlanSingleAdapter actionAdapter;

    private List<PlanSingle> actionList = new ArrayList<>();

    @ViewInject(R.id.actionListView)
    private ListView actionListView;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_activity);

        // Must come after setContentView, which creates the views, and before init, which
        // dereferences them; otherwise the injected fields are still null.
        ViewUtils.inject(this);


        init();
    }

    @OnClick(R.id.ll_back)
    private void goBack(View view) {
        finish();
    }

    private void init() {
        txt_title.setText("改变行为");
        // The adapter is handed the same list object that PullData later clears and refills.
        actionAdapter = new PlanSingleAdapter(context, actionList, true);
        actionListView.setAdapter(actionAdapter);

        actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemClick(parent, view, position, id);
            }
        });

        // One fetch per onCreate; the list stays empty until onPostExecute runs.
        new PullData().execute();
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the clicked list's own adapter, so position maps to the element in
        // actionList; the null check skips a missing item.
        PlanSingle planSingle = (PlanSingle) parent.getAdapter().getItem(position);
        if (planSingle != null) {
            Intent intent = new Intent(context, PlanDetailActivity.class);
            // The plan's id travels to the detail screen under the extra key "trainId".
            intent.putExtra("trainId", planSingle.getId());
            startActivity(intent);
        }
    }

    /**
     * 拉取数据
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts, putting the error layout into code
            // 2.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Blocking network call, which is why it sits in doInBackground; the argument 0 is
            // passed as is.
            String result = ServerAPI.getInstance(context).trainList(0);
            ResponseBean<String> responseBean = null;
            // A reply that cannot be parsed leaves responseBean null, and onPostExecute handles
            // that like a network problem.
            try {
                responseBean = new ResponseBean<String>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);

            // Checked in order: null or network problem gives code 1, failure gives 5, success
            // gives 4 and loads the data; a reply matching none of these keeps code 2 from
            // onPreExecute.
            if (null == responseBean || responseBean.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else if (responseBean.isFailure()) {
                mErrorLayout.setErrorType(5);
            } else if (responseBean.isSuccess()) {
                mErrorLayout.setErrorType(4);
                // Cleared first so the list holds only this reply's plans.
                actionList.clear();
                Gson gson = new Gson();
                String motto = responseBean.optString("motto");
                // If Gson returns null here, the check below leaves the list empty instead of
                // throwing.
                List<PlanSingle> actionListTmp = gson.fromJson(responseBean.optString("actionList"), new TypeToken<List<PlanSingle>>() {
                }.getType());

                txt_tips.setText(motto);

                if (actionListTmp != null) {
                    actionList.addAll(actionListTmp);
                }
                // Must follow the list changes so the ListView redraws from the new contents.
                actionAdapter.notifyDataSetChanged();
            }
        }
    }
}
