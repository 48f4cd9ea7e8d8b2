/*
 * Lists the user's MindOrder records with the same page-by-page flow as the consult list:
 * onRefresh and onLoadMore call pullData, and an AsyncTask fetches one page and appends it to the
 * list shared with MindOrderAdapter. isRefresh is set before each request and cleared when it
 * completes, so overlapping pulls are refused. hasMore and pageNumber decide whether another page
 * is asked for.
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
import com.miverex.mood.bean.MindOrder;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MindOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

    private Context context;
    private List<MindOrder> list= new ArrayList<MindOrder>();
    private MindOrderAdapter adapter;
    private int pageNumber = 1;
    /**
     * Not changed after this point: it is sent as the page size and is also the threshold below
     * which a page counts as the last.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;

    @ViewInject(R.id.listView)
    private XListView listView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same list layout that the consult-order screen uses.
        View view = inflater.inflate(R.layout.activity_my_consult_order_list,container,false);
        x.view().inject(this, view);
        context = this.getActivity();
        initView();
        return view;
    }

    /**
     * No fetch happens here directly; pullData is reached only through the list's refresh and
     * load-more callbacks.
     */
    private void initView(){
        adapter = new MindOrderAdapter(getActivity(), list);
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
                // hasMore is assumed true until a short reply proves otherwise, and isRefresh
                // blocks both callbacks until onPostExecute clears it.
                hasMore = true;
                isRefresh = true;
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // pageNumber is read on the background thread; onRefresh cannot reset it meanwhile
                // because isRefresh is already set.
                String json = ServerAPI.getInstance(context).mindfulnesOrderList(pageNumber,pageSize);
                ResponseBean<String> responseBean = null;
                try {
                    // A parse failure leaves responseBean null, which is shown as a network
                    // problem below.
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
                // A first-page reply replaces the list: old rows are dropped even if this reply
                // then turns out to be a failure.
                if (pageNumber==1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if (responseBean==null||responseBean.isNetProblem()){
                    ToastBox.show(context,R.string.net_problem);
                }else if (responseBean.isFailure()){
                    ToastBox.show(context,responseBean.getMsg());
                }else if (responseBean.isSuccess()){
                    Gson gson = new Gson();
                    List<MindOrder> tempList = gson.fromJson(responseBean.optString("list"), new TypeToken<List<MindOrder>>(){}.getType());
                    // With pageSize 20, a reply of 20 rows keeps hasMore and moves pageNumber on
                    // by one. A reply of 5 clears hasMore and shows the end text, so later
                    // load-more gestures stop without a request.
                    if (tempList.size()<pageSize){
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
        if (isRefresh){
            listView.stopLoadMore();
        }else{
            pageNumber = 1;
            pullData();
        }
    }

    @Override
    public void onLoadMore() {
        // While a request is in flight the load-more gesture is ended instead of starting a second
        // fetch.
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
