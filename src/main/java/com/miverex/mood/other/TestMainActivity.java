/*
 * Lists the available self-tests and opens a chosen one as a web page. init binds the adapter to
 * the list field, then LoadDataAsyn fetches the test list in the background, appends the parsed
 * entries to that same list and notifies the adapter. Tapping a row reads the name and URL of the
 * entry at that position and passes them to WebCommonActivity. The adapter and listener are set up
 * before execute, so they are in place when the task delivers its result.
 */
package com.miverex.mood.other;

import android.content.Context;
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
import com.miverex.mood.bean.TestExam;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.other.adapter.TestExamAdapter;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 量表测试板块
 *
 */
public class TestMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.listView)
    ListView listView;

    Context context;

    /**
     * Owned by this activity and shared with the adapter: entries are added in place and the
     * adapter is told to refresh, so this list object must not be replaced.
     */
    private List<TestExam> list = new ArrayList<TestExam>();

    TestExamAdapter adapter;

    @ViewInject(R.id.error_layout)
    EmptyLayout error_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_main);
        ViewUtils.inject(this);
        this.context = this;

        txt_title.setText("自测");
        init();

    }

    private void init() {
        adapter = new TestExamAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new LoadDataAsyn().execute();
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes directly into list, which lines up with the adapter's rows because
            // both use the same list; the final false is passed to WebCommonActivity unchanged.
            Intent intent = WebCommonActivity.getIntent(context, list.get(position).getName(), list.get(position).getUrl(), false);
            startActivity(intent);
    }

    private class LoadDataAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading state while the request runs; onPostExecute sets either 5 or 4 afterwards.
            error_layout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... param) {
            String json = ServerAPI.getInstance(context).measurementList();
            ResponseBean<String> msg = null;
            try {
                // Unparseable JSON is logged and yields null, which onPostExecute treats as a
                // network problem.
                msg = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result == null || result.isNetProblem()) {
                // A network problem or null result uses state 5, the same as a server failure, but
                // overrides the message with the net_problem string.
                error_layout.setErrorType(5);
                error_layout.setErrorMessage(getResources().getString(R.string.net_problem));
            } else if (result.isFailure()) {
                error_layout.setErrorType(5);
            } else {
                if (result.isSuccess()) {
                    error_layout.setErrorType(4);
                    // The "list" field is a JSON array string; the TypeToken lets Gson build a
                    // List<TestExam> even though generic types are erased at runtime.
                    List<TestExam> tempList = new Gson().fromJson(result.optString("list"), new TypeToken<List<TestExam>>() {
                    }.getType());
                    // addAll appends to whatever the list already holds; the task is started only
                    // once, from init.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }
}
