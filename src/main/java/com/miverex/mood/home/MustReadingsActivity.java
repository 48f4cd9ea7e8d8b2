/*
 * Lets the user pick readings from a grid and submits the chosen ids to the server. init attaches
 * the shared list to the adapter, registers the activity as the grid's click listener and starts
 * PullData, which appends the server's list. Each tap flips that item's selected flag in place.
 * The submit button joins the selected ids and posts them from an anonymous AsyncTask. On success
 * that task broadcasts the returned readings with the action home_page_refresh and closes the
 * activity.
 */
package com.miverex.mood.home;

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
import com.miverex.mood.bean.MustReadings;
import com.miverex.mood.home.adapter.MustReadingsAdapter;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MustReadingsActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.gridView)
    private GridView gridView;
    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;
    private List<MustReadings> list =new ArrayList<>();
    /**
     * Assigned in onCreate before init, because the adapter, ServerAPI calls and toasts all use
     * it.
     */
    private Context context;
    private MustReadingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_readings);
        ViewUtils.inject(this);
        context=this;
        init();
    }

    private void init(){
        adapter=new MustReadingsAdapter(context,list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        new PullData().execute();
    }


    @OnClick(R.id.btnSubmit)
    private void btnFinish(View view){

        // comma-separated ids of the selected items
        StringBuffer sb=new StringBuffer();
        // Walks the whole list and keeps only items whose selected flag was toggled on by
        // onItemClick.
        for (MustReadings dm:list){
            if (dm.isSelected()){
                sb.append(dm.getId());
                sb.append(",");
            }
        }
        // Drops the trailing comma. For example, selected ids 3 and 7 build "3,7," and then become
        // "3,7"; with nothing selected the result is an empty string.
        final String ids=sb.length()>0?sb.substring(0,sb.length()-1):"";
        new AsyncTask<Void, Void, ResponseBean<String>>() {

            @Override
            protected void onPreExecute() {
                ToastBox.show(context,"正在提交数据，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                ResponseBean<String> mr=null;
                // Runs on a worker thread; ids is final so the anonymous task can capture it. A
                // body that is not valid JSON leaves mr null and leads to the net_problem toast.
                String json= ServerAPI.getInstance(context).mustReadingCustom(ids);
                try {
                    mr=new ResponseBean(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return mr;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                if (result != null && !result.isNetProblem()) {
                    if (result.isFailure()) {
                        // On failure the server's own message is shown, and the activity stays
                        // open so the user can change the selection.
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {
                        ToastBox.show(context, "定制成功");
                        Gson gson=new Gson();
                        // The type is declared as List, but Gson's default List implementation is
                        // ArrayList, which the assignment relies on and which
                        // putParcelableArrayListExtra needs.
                        ArrayList<MustReadings> tempList=gson.fromJson(result.optString("mustReadings"),new TypeToken<List<MustReadings>>(){}.getType());
                        Intent data=new Intent();
                        // Receivers of home_page_refresh get flags 2 and the new readings. The
                        // activity finishes only after the broadcast is sent.
                        data.setAction("home_page_refresh");
                        data.putExtra("flags", 2);
                        data.putParcelableArrayListExtra("mustReadings",tempList);
                        sendBroadcast(data);
                        MustReadingsActivity.this.finish();
                    }
                } else {
                    ToastBox.show(context, R.string.net_problem);
                }
            }
        }.execute();
    }

    @OnClick(R.id.btnFinish)
    private void goBack(View view){
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes list directly by the clicked position, flips that item's selected flag and
        // redraws the grid so the change shows.
        MustReadings mr=list.get(position);
        if (mr.isSelected()){
            mr.setSelected(false);
        }else {
            mr.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    class PullData extends AsyncTask<Void,Void,ResponseBean<String>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            ResponseBean<String> mr=null;
            String json= ServerAPI.getInstance(context).mustReadingList();
            try {
                mr=new ResponseBean(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mr;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    // A failure here shows the server's message in the EmptyLayout instead of
                    // setting an error type.
                    mErrorLayout.setErrorMessage(result.getMsg());
                } else if (result.isSuccess()) {
                    mErrorLayout.setErrorType(4);
                    Gson gson=new Gson();
                    List<MustReadings> tempList=gson.fromJson(result.optString("list"),new TypeToken<List<MustReadings>>(){}.getType());
                    // Appends without clearing; PullData is started only from init, so the list is
                    // empty when this runs.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A null result or a network problem sets error type 1.
                mErrorLayout.setErrorType(1);
            }
        }
    }
}
