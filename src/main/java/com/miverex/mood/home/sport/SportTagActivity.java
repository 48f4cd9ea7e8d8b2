/*
 * Shows sport tags loaded from the server and returns the tapped one to the caller. initView binds
 * the adapter to the shared list and starts PullData, which a tap on the empty layout starts
 * again. PullData fills that list on success, and onItemClick reads back from the same list by
 * position, so rows and list indexes stay aligned.
 */
package com.miverex.mood.home.sport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.SportTag;
import com.miverex.mood.home.sport.adapter.SportTagAdapter;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SportTagActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    private SportTagAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed only on the main thread and followed by
     * notifyDataSetChanged.
     */
    private List<SportTag> list = new ArrayList<>();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_tag);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        adapter = new SportTagAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        new PullData().execute();
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen SportTag goes back under the key "sportTag" with result code 10000, which the
        // caller reads in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("sportTag", list.get(position));
        setResult(10000, intent);
        finish();
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty layout is set to type 2 before the request, then onPostExecute switches it
            // to a type that depends on the outcome.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).sportTagList();
            ResponseBean<String> result = null;
            try {
                result = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);

            // A null parse or network problem gives type 1; a failure gives type 5 with the server
            // message; otherwise type 4, with rows added only when isSuccess holds.
            if (result == null || result.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else {
                if (result.isFailure()) {
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(result.getMsg());
                } else {
                    emptyLayout.setErrorType(4);
                    if (result.isSuccess()) {
                        // The TypeToken keeps the generic List<SportTag> type so Gson can build
                        // the list from the "list" string.
                        List<SportTag> tempList = new Gson().fromJson(result.optString("list"), new TypeToken<List<SportTag>>() {
                        }.getType());
                        // New tags are appended to the shared list, and the adapter is then told
                        // to redraw.
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
