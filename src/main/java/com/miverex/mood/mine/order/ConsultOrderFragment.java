/*
 * Lists the user's consult orders with pull-to-refresh and load-more, fetching pages from the
 * server on an AsyncTask and appending them to the list shared with ConsultOrderAdapter. onRefresh
 * restarts at page 1 and onLoadMore continues from the current page; both go through pullData.
 * pullData's completion step parses the reply, updates hasMore and pageNumber and redraws the
 * list. isRefresh marks a request in flight, so neither callback starts another until it returns.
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

public class ConsultOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

    private Context context;
    private List<ConsultOrder> list= new ArrayList<ConsultOrder>();
    private ConsultOrderAdapter adapter;
    /**
     * Next page to request: it starts at 1, is reset to 1 by onRefresh and goes up by one only
     * after a successful reply.
     */
    private int pageNumber = 1;
    /**
     * Replaced by the server's pageSize after each success, and then used both for the next
     * request and for spotting the last page.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;

    @ViewInject(R.id.listView)
    private XListView listView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_consult_order_list,container,false);
        x.view().inject(this, view);
        context = this.getActivity();
        initView();
        return view;
    }

    /**
     * No request is made here; pullData runs only from the onRefresh and onLoadMore callbacks.
     */
    private void initView(){
        adapter = new ConsultOrderAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void pullData(){
        new AsyncTask<Void,Void,ResponseBean<String>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // hasMore is reset before every request and cleared again only if this reply comes
                // back short, while isRefresh holds off both callbacks until onPostExecute.
                hasMore = true;
                isRefresh = true;
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).v5_consultConsultOrderList(1, pageNumber, pageSize);
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                isRefresh = false;
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(StringUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm"));

                // On page 1 the old rows are cleared before the reply is checked, so a refresh
                // that fails leaves the list empty.
                if (pageNumber==1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if (responseBean==null||responseBean.isNetProblem()){
                    ToastBox.show(context,R.string.net_problem);
                }else if (responseBean.isFailure()) {
                    ToastBox.show(context,responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    pageSize = responseBean.optInt("pageSize");
                    Gson gson = new Gson();
                    List<ConsultOrder> tempList = gson.fromJson(responseBean.optString("list"), new TypeToken<List<ConsultOrder>>(){}.getType());
                    // A page shorter than pageSize is the last one. With pageSize 20, a first page
                    // of 20 rows moves pageNumber to 2 and keeps hasMore. A second page of 7 then
                    // clears hasMore, so the next onLoadMore stops at once.
                    if (tempList.size()<pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    pageNumber++;
                }
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        // While a request is running the gesture is simply ended, so pageNumber is not reset under
        // the task reading it.
        if (isRefresh){
            listView.stopLoadMore();
        }else{
            pageNumber = 1;
            pullData();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh){
            listView.stopLoadMore();
        }else {
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                pullData();
            }
        }
    }
}
