/*
 * Shows the user's test history as a paged list with pull-to-refresh and load-more, and opens the
 * detail screen for a tapped record. Paging state lives in nextId, pageSize and hasMore.
 * PullExamResult reads this state for each request and rewrites it from each successful reply.
 * isRefresh marks a request in flight, so the listener callbacks do not start a second one. A
 * refresh resets nextId to 0, and a reply that arrives with nextId still 0 clears the list before
 * the new rows are added. Load more stops with a notice once a page shorter than pageSize has
 * arrived.
 */
package com.miverex.mood.home.test;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.TestResultActivity;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TestResult;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ExamTestResultListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private List<TestResult> list = new ArrayList<>();

    private ExamTestListAdapter adapter;

    private Context context;

    /**
     * Cursor sent to the server, where 0 means the first page. After each successful reply it is
     * replaced by the server's nextId.
     */
    private int nextId = 0;

    /**
     * Sent with each request and then overwritten by the server's pageSize. That value is also the
     * length a short page is measured against.
     */
    private int pageSize = 20;

    private boolean hasMore = true;

    /**
     * True from onPreExecute to onPostExecute of PullExamResult. While it is set, refresh and
     * load-more requests only stop the list's loading indicator.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_test_result_list);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("测试记录");
        adapter = new ExamTestListAdapter(ExamTestResultListActivity.this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
    }

    @OnClick(R.id.titleBarBackRel)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            nextId = 0;
            new PullExamResult().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else {
            new PullExamResult().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the adapter the view reports and is checked with instanceof, so a
        // position that does not hold a TestResult opens nothing.
        if (adapterView.getAdapter().getItem(i) instanceof TestResult) {
            TestResult testResult = (TestResult) adapterView.getAdapter().getItem(i);
            Intent intent = TestResultActivity.getIntent(this, testResult.getId());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class PullExamResult extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore is reset before every fetch, so a refresh after the end was reached lets
            // load more work again until the next short page.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            ResponseBean<String> responseBean = null;
            String response = ServerAPI.getInstance(context).examList(nextId, pageSize);
            try {
                responseBean = new ResponseBean<String>(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> response) {
            super.onPostExecute(response);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // The list is cleared only once the reply is back, so the old rows stay visible during
            // a refresh. This also happens when the fetch failed.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (response == null || response.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (response.isFailure()) {
                ToastBox.show(context, response.getMsg());
            } else {
                if (response.isSuccess()) {
                    // nextId and pageSize are taken from the reply before the size check, so the
                    // check uses the server's page size rather than the one requested.
                    nextId = response.optInt("nextId");
                    pageSize = response.optInt("pageSize");
                    List<TestResult> testResultList = new Gson().fromJson(response.optString("list"),
                            new TypeToken<List<TestResult>>() {
                            }.getType());
                    // For example, with pageSize 20, a reply of 20 rows keeps hasMore true, and
                    // the next load sends the returned nextId. A reply of 7 rows sets hasMore
                    // false, and later load-more calls only show the end notice.
                    if (testResultList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(testResultList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
