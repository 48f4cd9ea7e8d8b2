/*
 * Lists the available psychological tests in a grid. Tapping a test opens its questions, and the
 * title's right-hand button opens SelfExamTestStatisActivity for past results. PullDate loads the
 * test list once when the activity starts and appends it to the list backing the grid adapter.
 */
package com.miverex.mood.home.test;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.QuestionActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TestExam;
import com.miverex.mood.home.test.adapter.TestGridAdapter;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TestGridActivity extends BaseActivity {

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.txt_right)
    private TextView txt_right;

    @ViewInject(R.id.gridView)
    private GridView gridView;

    /**
     * Shared by the adapter and the click listener, so a grid position indexes straight into this
     * list.
     */
    private List<TestExam> list = new ArrayList<TestExam>();
    private TestGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_grid);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        txt_title.setText("心理测评");
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("以往测评");
        adapter = new TestGridAdapter(TestGridActivity.this, list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the same list the adapter draws, so it indexes the
                // tapped test.
                TestExam testExam = list.get(position);
                Intent intent = QuestionActivity.getIntent(context, testExam);
                startActivity(intent);
            }
        });
        // Started once from initView; nothing here loads the tests again.
        new PullDate().execute();
    }


    @Event(R.id.txt_right)
    private void txt_right(View view) {
        Intent intent = new Intent(this, SelfExamTestStatisActivity.class);
        startActivity(intent);
    }

    public class PullDate extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Runs off the main thread. A response that cannot be parsed becomes null and is shown
            // as error type 1.
            String json = ServerAPI.getInstance(context).evaluationList();
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            // Null or network problem sets error type 1. A failure response passes the server
            // message to the empty layout. Any other response sets type 4 and fills the grid on
            // success.
            if (responseBean == null || responseBean.isNetProblem()) {
                emptyLayout.setErrorType(1);
                return;
            }
            if (responseBean.isFailure()) {
                emptyLayout.setErrorMessage(responseBean.getMsg());
            } else {
                emptyLayout.setErrorType(4);
                if (responseBean.isSuccess()) {
                    List<TestExam> tempList = JSON.parseArray(responseBean.optString("list"), TestExam.class);
                    // Appends to the list; with a single load per activity the grid shows each
                    // test once.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
