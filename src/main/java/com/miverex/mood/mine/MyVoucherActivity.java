/*
 * Shows the user's vouchers in a paged list that supports pull-to-refresh and load-more, filled
 * from the server's coupon list. initView wires the list, the adapter and the listeners, then asks
 * the list to start loading more. PullData fetches the page for the cursor nextId on a worker
 * thread. Back on the UI thread it stores the server's nextId and pageSize, appends the parsed
 * vouchers to the list the adapter reads, and marks the end when a page comes back short. The
 * isRefresh flag stops a second fetch from starting while one is running. A refresh resets nextId
 * to 0, so the first successful page replaces the list.
 */
package com.miverex.mood.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Voucher;
import com.miverex.mood.mine.adapter.MyVoucherAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyVoucherActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.txt_title) private TextView txt_title;
    @ViewInject(R.id.listView) private XListView listView;

    private MyVoucherAdapter adapter;
    /**
     * Cursor sent to couponList. 0 means the first page; after each successful fetch it holds the
     * server's "nextId".
     */
    int nextId = 0;
    /**
     * Page length used to spot the last page. The initial 20 is replaced by the server's
     * "pageSize" on every success.
     */
    private int pageSize = 20;
    /**
     * Becomes false once a page returns fewer items than pageSize; onLoadMore then stops without
     * fetching. PullData.onPreExecute sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task runs. Both listener callbacks check it, so only one fetch runs at
     * a time.
     */
    private boolean isRefresh = false;

    /**
     * The same instance is handed to the adapter, so it is cleared and appended in place and then
     * followed by notifyDataSetChanged.
     */
    private List<Voucher> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_list);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        txt_title.setText("我的优惠券");
        // nextId is still 0 here, so the first fetch that follows requests the first page.
        adapter = new MyVoucherAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        // A refresh gesture made while a fetch is running is ended without starting another one.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes PullData request the first page and, on success, clear
            // the list before appending.
            nextId = 0;
            new PullData().execute();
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

            // nextId still holds the cursor from the last page, so this continues where that page
            // ended.
            new PullData().execute();
        }
    }


    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {

            String json = ServerAPI.getInstance(context).couponList(nextId);
            ResponseBean<String> respBean = null;
            // A parse failure leaves respBean null, which onPostExecute treats the same as a
            // network problem.
            try {
                respBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return respBean;
        }


        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);

            // The flags and gesture indicators are reset before the result is checked, so the list
            // accepts new gestures even after a failure.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));

            // The list is cleared only when a first-page fetch succeeds. If a refresh fails while
            // 30 items are shown, those 30 stay on screen and a toast appears.
            if (nextId == 0 && result != null && result.isSuccess()) {
                list.clear();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {
                nextId = result.optInt("nextId");
                pageSize = result.optInt("pageSize");

                Gson gson = new Gson();
                List<Voucher> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Voucher>>() {
                }.getType());
                // With pageSize 20, a page of 12 ends paging; a page of exactly 20 leaves hasMore
                // true, so the next load-more asks again.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
                // Appending after the optional clear makes a refresh replace the list and a
                // load-more extend it.
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
