/*
 * Shows the user's medication records page by page in a pull-to-refresh list. Pulling down resets
 * to page 1 and pulling up asks for the next page, and both go through the same PullData task.
 * When page 1's reply arrives the task clears the list, and each successful page is appended. The
 * fields pageNum, hasMore and isRefresh are shared between the listener callbacks and the task,
 * and they carry the paging state from one load to the next.
 */
package com.miverex.mood.medicine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import com.miverex.mood.bean.MedicineDoc;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

//药物档案
public class MedicineDocActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.listView)
    private XListView listView;

    private MedicineDocAdapter adapter;
    private List<MedicineDoc> list = new ArrayList<MedicineDoc>();
    private Context context;

    /**
     * Next page to request, counted from 1; advanced only after a successful load.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Cleared when a page comes back with fewer than pageSize items.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task is running; both callbacks check it so a second load does not
     * start meanwhile.
     */
    private boolean isRefresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_doc);
        ViewUtils.inject(this);
        context = this;
        init();
    }


    private void init() {
        txt_title.setText("档案");

        adapter = new MedicineDocAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // pageNum is still 1 here, so whichever load runs first requests page 1.
        listView.startLoadMore();
    }


    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        this.finish();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // A refresh always starts again from page 1; the old rows are cleared only when that
            // page's reply arrives.
            pageNum = 1;
            new PullData().execute();
        }

    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // After a short page has been seen, further pulls stop at once without a request.
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                new PullData().execute();
            }
        }
    }

    //分页拉去数据
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore is set true for every request and cleared in onPostExecute if this page
            // comes back short.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).medicationDocPage(pageNum, pageSize);
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));

            // On page 1 the list is cleared whatever the outcome, and refilled only if the reply
            // is a success.
            if (pageNum == 1) {
                list.clear();
                adapter.notifyDataSetChanged();
            }

            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {
                Gson gson = new Gson();
                List<MedicineDoc> tempList = gson.fromJson(result.optString("list"), new
                        TypeToken<List<MedicineDoc>>() {
                        }.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                // next load fetches the following page
                pageNum++;

                // A page smaller than pageSize marks the end. With pageSize 20, a reply of 20
                // items leaves hasMore true and the next pull requests the following page. A reply
                // of 13 items sets it false and shows the all-loaded message.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }

            }
        }
    }
}
