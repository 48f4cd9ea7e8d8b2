/*
 * Loads a list of training items from the server and opens a detail screen for the item tapped.
 * onCreate inflates the layout, injects the annotated views and calls init, which connects
 * knowledgeList to the adapter and starts a PullData task. Tapping the EmptyLayout starts another
 * PullData. PullData fetches on a worker thread and wraps the reply in a ResponseBean. Back on the
 * main thread it refills knowledgeList, refreshes the adapter and shows the motto text, or sets an
 * error type on the EmptyLayout.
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

public class KnowledgeActivity extends BaseActivity {


    @ViewInject(R.id.knowledgeListView)
    private ListView knowledgeListView;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout mErrorLayout;

    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private PlanSingleAdapter knowledgeAdapter;
    /**
     * Passed to the adapter in init; PullData clears and refills this same instance and then
     * notifies the adapter, rather than assigning a new list.
     */
    private List<PlanSingle> knowledgeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_activity);
        // Must follow setContentView so the @ViewInject fields and the @OnClick handler bind to
        // the inflated layout; init dereferences those fields right after.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        txt_title.setText("基础训练");
        knowledgeAdapter = new PlanSingleAdapter(this, knowledgeList, true);
        knowledgeListView.setAdapter(knowledgeAdapter);
        knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, view, position, id);
            }
        });
        // A new task is created for each load because an AsyncTask instance can be executed only
        // once; the click listener below does the same for retries.
        new PullData().execute();
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is fetched through the adapter by position; if getItem returns null, nothing is
        // opened.
        PlanSingle planSingle = (PlanSingle) parent.getAdapter().getItem(position);
        if (planSingle != null) {
            Intent intent = new Intent(this, PlanDetailActivity.class);
            // The item's id is passed to the detail screen under the key trainId.
            intent.putExtra("trainId", planSingle.getId());
            startActivity(intent);
        }
    }

    @OnClick(R.id.btnFinish)
    private void goBack(View view) {
        finish();
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, setting error type 2 on the EmptyLayout.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            ResponseBean<String> mr = null;
            // Runs off the main thread with 0 as the only argument to trainList. If the reply is
            // not valid JSON the constructor throws, mr stays null, and onPostExecute takes the
            // error-type-1 branch.
            String json = ServerAPI.getInstance(context).trainList(0);
            try {
                mr = new ResponseBean(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mr;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // A null result and a network problem both end in error type 1; a reply that is
            // neither failure nor success leaves the layout as it was.
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    mErrorLayout.setErrorType(5);
                } else if (result.isSuccess()) {
                    mErrorLayout.setErrorType(4);
                    // Clearing first makes a retry replace the earlier rows instead of appending a
                    // second copy.
                    knowledgeList.clear();
                    Gson gson = new Gson();
                    // The TypeToken carries the generic element type, so Gson builds PlanSingle
                    // objects from the knowledgeList string rather than generic maps.
                    List<PlanSingle> knowledgeListTmp = gson.fromJson(result.optString("knowledgeList"), new TypeToken<List<PlanSingle>>() {
                    }.getType());
                    knowledgeList.addAll(knowledgeListTmp);
                    knowledgeAdapter.notifyDataSetChanged();
                    // The motto field of the same reply fills the tips line.
                    String motto = result.optString("motto");
                    txt_tips.setText(motto);
                }
            } else {
                mErrorLayout.setErrorType(1);
            }
        }
    }
}
