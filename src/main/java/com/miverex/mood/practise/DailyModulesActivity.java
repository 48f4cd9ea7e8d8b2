/*
 * Lets the user pick daily modules from a grid and submit the choice to the server. On create it
 * fetches the module list in the background into the list that backs the grid adapter. Tapping a
 * cell flips that module's selected flag. The finish button joins the ids of the selected modules
 * with commas and posts them. On success it broadcasts the modules the server returns under the
 * "home_page_refresh" action, then closes. Both requests parse the reply into a ResponseBean and
 * handle a null result the same way as a network problem.
 */
package com.miverex.mood.practise;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.practise.adapter.DailyModulesAdapter;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 每日计划定制Activity
 */
public class DailyModulesActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;
    @ViewInject(R.id.gridView)
    private GridView gridView;
    private DailyModulesAdapter adapter;
    /**
     * The adapter works on this list by reference. Only PullData fills it, and it is changed in
     * place, so the adapter has to be notified after each change.
     */
    private List<DailyModules> list = new ArrayList<DailyModules>();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_modules);
        ViewUtils.inject(this);
        // Kept for the AsyncTask callbacks, which need a Context from outside the activity's own
        // methods.
        context = this;
        init();

    }

    private void init() {
        adapter = new DailyModulesAdapter(this,list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // The fetch starts only after the adapter is attached, because onPostExecute adds to list
        // and then notifies that adapter.
        new PullData().execute();
    }

    @OnClick(2131296408)
    private void btnFinish(View view){
        // Builds the id string in list order. Example: if modules 3 and 7 are selected, the buffer
        // holds "3,7,".
        StringBuffer sb = new StringBuffer();
        for (DailyModules dm : list
                ) {
            if (dm.isSelected()) {
                sb.append(dm.getId());
                sb.append(",");
            }
        }
        // Drops the trailing comma, so "3,7," becomes "3,7". If nothing is selected, ids is empty
        // and is still submitted.
        final String ids = sb.length()>0?sb.substring(0,sb.length()-1):"";
        new AsyncTask<Void,Void,ResponseBean<String>>(){
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "正在提交数据，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).dailyModulyCustom(ids);
                ResponseBean<String> response = null;
                try {
                    // A JSONException leaves response null, and onPostExecute then reports it as a
                    // network problem.
                    response = new ResponseBean<String>(json);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                ProgressBox.disMiss();
                // The null check has to come first because a parse failure in doInBackground
                // returns null.
                if (result!=null&&!result.isNetProblem()){
                    if (result.isFailure()){
                        ToastBox.show(context, result.getMsg());
                    }else if (result.isSuccess()){
                        ToastBox.show(context, "定制成功");

                        Gson gson = new Gson();
                        // The submit reply carries the updated modules under "dailyModules". They
                        // are forwarded as a parcelable list, which requires DailyModules to be
                        // Parcelable.
                        ArrayList<DailyModules> tempList = gson.fromJson(result.optString("dailyModules"),new TypeToken<List<DailyModules>>(){}.getType());
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("dailyModules",tempList);
                        // Receivers of this broadcast get the module list together with a flags
                        // value of 1.
                        data.putExtra("flags",1);
                        data.setAction("home_page_refresh");
                        sendBroadcast(data);

                        finish();
                    }
                }else{
                    ToastBox.show(context, R.string.net_problem);
                }
            }
        }.execute();
    }


    @OnClick(2131296373)
    private void goBack(View view){
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the flag in place. The adapter reads it when it redraws, and btnFinish later
        // collects every module that is still flagged.
        DailyModules dm = list.get(position);
        if (dm.isSelected()){
            dm.setSelected(false);
        }else{
            dm.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    private class PullData extends AsyncTask<Void,Void,ResponseBean<String>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The error layout is set to type 2 before the request. A success sets type 4. A
            // server failure shows the server's message. A network problem or an unparsable reply
            // sets type 1.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).dailyModuleList();
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<String>(json);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result!=null&&!result.isNetProblem()){
                if (result.isFailure()){
                    mErrorLayout.setErrorMessage(result.getMsg());
                }else if (result.isSuccess()){
                    mErrorLayout.setErrorType(4);

                    Gson gson = new Gson();
                    List<DailyModules> tempList = gson.fromJson(result.optString("list"),new TypeToken<List<DailyModules>>(){}.getType());
                    // Appends to the existing list rather than replacing it.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }else{
                mErrorLayout.setErrorType(1);
            }
        }
    }
}
