/*
 * Fragment form of the plan list. It inflates its own layout, injects the views against that
 * layout's root, then loads the plan list and the motto from the server and fills the list. A
 * tapped row opens PlanDetailActivity with the plan's id. PullData and the adapter share
 * actionList: the task refills it on the UI thread and then notifies the adapter.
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
import java.util.List;

import org.json.JSONException;

/**
 * 行动
 */
public class ActionFragment extends Fragment {

    /**
     * Backed by actionList itself, so it shows new items only after notifyDataSetChanged.
     */
    private PlanSingleAdapter actionAdapter;

    private List<PlanSingle> actionList = new ArrayList<>();

    @ViewInject(R.id.actionListView)
    private ListView actionListView;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so nothing is attached here; the returned view is what the
        // fragment shows.
        View view = inflater.inflate(R.layout.action_fragment, null);
        // A fragment has no content view to search, so injection is bound to the inflated root; it
        // must run before init touches the fields.
        ViewUtils.inject(this, view);

        // Runs on every onCreateView, so each time the view is recreated a new fetch starts.
        init();
        return view;
    }

    private void init() {
        // The host activity serves as the context for the adapter.
        actionAdapter = new PlanSingleAdapter(getActivity(), actionList, true);
        actionListView.setAdapter(actionAdapter);

        actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemClick(parent, view, position, id);
            }
        });

        new PullData().execute();
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the list's adapter at the tapped position; a null item opens
        // nothing.
        PlanSingle planSingle = (PlanSingle) parent.getAdapter().getItem(position);
        if (planSingle != null) {
            Intent intent = new Intent(getActivity(), PlanDetailActivity.class);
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
            // Code 2 is set on the UI thread before the background work begins.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // getActivity() is read on the worker thread to build the ServerAPI instance.
            String result = ServerAPI.getInstance(getActivity()).trainList(0);
            ResponseBean<String> responseBean = null;
            // On a JSONException the result stays null, which onPostExecute sends down the
            // network-problem branch.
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

            // Tested in order: null or network problem gives code 1, failure gives 5, success
            // gives 4 plus the data load; any other reply leaves code 2 in place.
            if (null == responseBean || responseBean.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else if (responseBean.isFailure()) {
                mErrorLayout.setErrorType(5);
            } else if (responseBean.isSuccess()) {
                mErrorLayout.setErrorType(4);
                // Cleared before adding so that only this reply's items remain.
                actionList.clear();
                Gson gson = new Gson();
                String motto = responseBean.optString("motto");
                // The raw "actionList" text is parsed into PlanSingle objects; a null result is
                // guarded below.
                List<PlanSingle> actionListTmp = gson.fromJson(responseBean.optString("actionList"), new TypeToken<List<PlanSingle>>() {
                }.getType());

                txt_tips.setText(motto);

                if (actionListTmp != null) {
                    actionList.addAll(actionListTmp);
                }
                // Called after the list changes so the ListView picks up the new contents.
                actionAdapter.notifyDataSetChanged();
            }
        }
    }
}
