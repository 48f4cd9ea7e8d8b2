/*
 * Fetches the user's orders in one request and shows them in two lists: training camp orders in
 * listView and consult orders in oneByOnelistView, each through its own TrainCampOrderAdapter. The
 * fetch runs once when the view is created and again whenever the user taps the EmptyLayout, which
 * shows loading, network error or server message states and is hidden once the request succeeds.
 * Each successful load replaces both lists and builds new adapters rather than updating the old
 * ones.
 */
package com.miverex.mood.mine.order;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.BaseFragment;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Order;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TrainCampOrderFragment extends BaseFragment{

    private Context context;
    @ViewInject(R.id.listView)
    private MyListView listView;
    @ViewInject(R.id.oneByOnelistView)
    private MyListView oneByOnelistView;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    /**
     * Both adapters are rebuilt on every successful load, so these fields only refer to the latest
     * lists.
     */
    private TrainCampOrderAdapter adapter;
    private TrainCampOrderAdapter consultTrainCampOrderAdapter;
    private List<Order> list = new ArrayList<>();
    private List<Order> consultOrders = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_my_order_list,container,false);
        ViewUtils.inject(this,view);
        context = getActivity();
        initView();
        return view;
    }

    private void initView() {
        // The first load starts as soon as the view is built, with no user action.
        PullData pullData = new PullData();
        pullData.execute();

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh PullData is created for each retry because an AsyncTask instance can be
                // executed only once.
                new PullData().execute();
            }
        });

    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loading state
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // The same response carries both order arrays, so a single request fills both lists.
            String response = ServerAPI.getInstance(context).userOrderList();
            ResponseBean<String> data = null;
            try {
                // A JSONException leaves data null, which onPostExecute shows as the network error
                // state.
                data = new ResponseBean<>(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> data) {
            super.onPostExecute(data);
            if (data == null || data.isNetProblem()) {
                // network error state
                emptyLayout.setErrorType(1);
            } else {
                if (data.isFailure()) {
                    // The message is set before the error type so the failure state appears with
                    // the server's text.
                    emptyLayout.setErrorMessage(data.getMsg());
                    emptyLayout.setErrorType(5);
                } else {
                    // hide the empty layout
                    emptyLayout.setErrorType(4);
                    // If the response is neither a failure nor a success, the empty layout is
                    // still hidden but both lists keep their previous contents.
                    if (data.isSuccess()) {
                        Gson gson = new Gson();
                        // Each array is read from its own key in the response and parsed with Gson
                        // into a new list, replacing the previous one.
                        list = gson.fromJson(data.optString("trainingCampOrders"),new TypeToken<List<Order>>(){}.getType());
                        adapter = new TrainCampOrderAdapter(context,list);
                        listView.setAdapter(adapter);

                        // Consult orders reuse TrainCampOrderAdapter, so they get the same row
                        // layout and status colors as training camp orders.
                        consultOrders = gson.fromJson(data.optString("consultOrders"),new TypeToken<List<Order>>(){}.getType());
                        consultTrainCampOrderAdapter = new TrainCampOrderAdapter(context,consultOrders);
                        oneByOnelistView.setAdapter(consultTrainCampOrderAdapter);
                    }
                }
            }
        }
    }
}
