/*
 * Shows a list of training items inside a fragment and opens a detail screen for the item tapped.
 * onCreateView inflates the layout, injects the fields against that view and calls init, which
 * connects knowledgeList to the adapter and starts a PullData task. Tapping the EmptyLayout starts
 * another PullData. PullData fetches on a worker thread and parses the reply into a ResponseBean.
 * On the main thread it either replaces the list contents and refreshes the adapter, or sets an
 * error type on the EmptyLayout.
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

public class KnowledgeFragment extends Fragment {


    @ViewInject(R.id.knowledgeListView)
    private ListView knowledgeListView;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout mErrorLayout;
    private PlanSingleAdapter knowledgeAdapter;
    /**
     * Shared by the adapter and PullData; it is refilled in place and never reassigned.
     */
    private List<PlanSingle> knowledgeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here; the returned view is what
        // the fragment displays.
        View view=inflater.inflate(R.layout.knowledge_fragment,null);
        // Binds the @ViewInject fields against the inflated view; it must run before init, which
        // uses them.
        ViewUtils.inject(this,view);
        init();
        return view;
    }

    private void init() {
        knowledgeAdapter = new PlanSingleAdapter(getActivity(), knowledgeList, true);
        knowledgeListView.setAdapter(knowledgeAdapter);
        knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, view, position, id);
            }
        });
        // Each load builds a new task, since an AsyncTask instance can run only once; the retry
        // listener follows the same rule.
        new PullData().execute();
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the adapter by position; if getItem returns null, nothing is
        // opened.
        PlanSingle planSingle = (PlanSingle) parent.getAdapter().getItem(position);
        if (planSingle != null) {
            Intent intent = new Intent(getActivity(), PlanDetailActivity.class);
            intent.putExtra("trainId", planSingle.getId());
            startActivity(intent);
        }
    }


    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            ResponseBean<String> mr = null;
            // Uses the hosting activity as the context for ServerAPI. A reply that fails JSON
            // parsing leaves mr null, which onPostExecute treats like a network problem.
            String json = ServerAPI.getInstance(getActivity()).trainList(0);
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
            // A null result or a network problem sets error type 1; failure sets 5; success sets 4
            // and reloads the rows.
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    mErrorLayout.setErrorType(5);
                } else if (result.isSuccess()) {
                    mErrorLayout.setErrorType(4);
                    // The list is cleared before adding so that a retry after success does not
                    // duplicate rows.
                    knowledgeList.clear();
                    Gson gson = new Gson();
                    List<PlanSingle> knowledgeListTmp = gson.fromJson(result.optString("knowledgeList"), new TypeToken<List<PlanSingle>>() {
                    }.getType());
                    knowledgeList.addAll(knowledgeListTmp);
                    knowledgeAdapter.notifyDataSetChanged();
                }
            } else {
                mErrorLayout.setErrorType(1);
            }
        }
    }

}
