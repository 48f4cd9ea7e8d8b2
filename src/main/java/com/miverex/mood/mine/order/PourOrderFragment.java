/*
 * Shows one user's orders of type 2 in a pull-to-refresh, paged XListView, loading them 20 (or the
 * server's page size) at a time through an AsyncTask. pullData fetches page pageNumber, and on
 * success appends the rows to the shared list the adapter reads, then advances pageNumber.
 * onRefresh resets to page 1 so the next result replaces the list, and onLoadMore asks for the
 * following page. The isRefresh flag is set for the whole time a request runs, so both callbacks
 * ignore new requests until it ends, and hasMore stops paging once a short page arrives.
 */
package com.miverex.mood.mine.order;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.BaseFragment;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.ConsultOrder;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PourOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private Context context;

    @ViewInject(R.id.listView)
    private XListView listView;

    /**
     * The adapter keeps a reference to list, so list is only ever cleared or appended to, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    private ConsultOrderAdapter adapter;
    private List<ConsultOrder> list = new ArrayList<>();
    /**
     * One-based number of the next page to request. It grows only after a successful load, so a
     * failed load retries the same page.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True while a pullData request is in flight, from onPreExecute until onPostExecute.
     */
    private boolean isRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_my_consult_order_list,container,false);
        x.view().inject(this,view);
        context = getActivity();
        initView();
        return view;
    }

    private void initView() {
        adapter = new ConsultOrderAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // initView makes no direct pullData call; the list's own load-more request is what starts
        // the first fetch.
        listView.startLoadMore();
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void pullData() {
        new AsyncTask<Void, Void, ResponseBean<String>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // hasMore is reset before every fetch so that a refresh after the end was reached
                // allows paging again; onPostExecute clears it again if the page is short.
                hasMore = true;
                isRefresh = true;
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String response = ServerAPI.getInstance(context).v5_consultConsultOrderList(2, pageNumber, pageSize);
                ResponseBean<String> data = null;
                try {
                    // A JSONException leaves data null, which onPostExecute reports the same way
                    // as a network problem.
                    data = new ResponseBean<>(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> data) {
                super.onPostExecute(data);
                isRefresh = false;
                listView.stopRefresh();
                listView.stopLoadMore();
                // The indicators are stopped and the time stamped on every outcome, including
                // failures, so the list never stays stuck in a loading state.
                listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));

                // Clearing happens before the result is checked, so a failed refresh leaves the
                // list empty rather than showing the old rows.
                if (pageNumber == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if (data == null || data.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else {
                    if (data.isFailure()) {
                        ToastBox.show(context, data.getMsg());
                    } else if (data.isSuccess()) {
                        // The server's page size replaces the local one and is also sent with
                        // later requests.
                        pageSize = data.optInt("pageSize");
                        Gson gson = new Gson();
                        List<ConsultOrder> temp = gson.fromJson(data.optString("list"),
                                new TypeToken<List<ConsultOrder>>() {
                                }.getType());
                        // A short page means the end: with a page size of 20, a reply of 13 rows
                        // sets hasMore to false and shows the end notice, while exactly 20 rows
                        // leaves paging on.
                        if (temp.size() < pageSize) {
                            hasMore = false;
                            listView.setOverInfo("已经全部加载");
                        }
                        list.addAll(temp);
                        adapter.notifyDataSetChanged();

                        pageNumber += 1;

                    }
                }

            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        // While a request runs, the pull is ended at once instead of starting a second overlapping
        // fetch.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            pageNumber = 1;
            pullData();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // With no more pages, the footer is stopped and shows the end notice instead of
            // calling the server.
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                pullData();
            }
        }
    }
}
