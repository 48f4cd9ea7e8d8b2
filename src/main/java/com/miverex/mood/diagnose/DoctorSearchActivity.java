/*
 * Searches counselors by keyword and shows the results in a paged pull-to-refresh list. A refresh,
 * from a pull or from the search button, resets to page 1, while load-more asks for the next page;
 * both run the same PullData task. isRefresh marks a request in flight, so a second pull while one
 * is running is simply stopped; the flag is cleared in onPostExecute. Tapping a result opens a
 * detail screen chosen by its subject type.
 */
package com.miverex.mood.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.home.consult.adapter.CounselorAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 医生搜索页面
 */
public class DoctorSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.edit_search)
    private EditText edit_search;

    private CounselorAdapter adapter;
    private List<Counselor> list = new ArrayList<Counselor>();
    /**
     * The next page to request. It starts at 1, onRefresh resets it, and it advances only after a
     * successful page.
     */
    private int pageNum = 1;
    /**
     * Replaced by the server's pageSize after each successful page.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search_list);
        x.view().inject(this);
        context = this;
        initView();
    }

    private void initView(){
        // The adapter holds this same list object, so changes to list show once
        // notifyDataSetChanged is called.
        adapter = new CounselorAdapter(this,list,1);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
    }

    @Event(R.id.btn_search)
    private void btnSearch(View view){
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // While a request is in flight, a new refresh is ignored and the pull indicator is
        // stopped.
        if(isRefresh){
            listView.stopLoadMore();
        }else{
            pageNum = 1;
            hasMore = true;
            isRefresh = true;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if(isRefresh){
            listView.stopLoadMore();
        }else{
            // Once a short page has been seen, further load-more pulls only show the end notice.
            if(!hasMore){
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            }else{
                isRefresh = true;
                new PullData().execute();
            }
        }
    }

    private class PullData extends AsyncTask<Void,Void,ResponseBean<String>> {
        /**
         * The keywords are captured when the task is built, on the UI thread, not when the
         * background work runs. The request carries the keywords and the page to fetch.
         */
        String keywords = edit_search.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).v5_consultSearch(keywords, pageNum, pageSize);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Old results are cleared only for page 1, and this runs before the result is checked,
            // so a failed refresh leaves the list empty.
            if(pageNum == 1){
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if(null == result || result.isNetProblem()){
                ToastBox.show(context, R.string.net_problem);
            }else if(result.isFailure()){
                ToastBox.show(context, result.getMsg());
            }else{
                if(result.isSuccess()){
                    Gson gson = new Gson();
                    List<Counselor> tempList = gson.fromJson(result.optString("list"),
                            new TypeToken<List<Counselor>>(){}.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();

                    pageSize = result.optInt("pageSize");
                    // A page shorter than pageSize ends paging. With pageSize 20, a page of 7 sets
                    // hasMore to false, while a full 20 keeps it true and pageNum moves on to the
                    // next page.
                    if(tempList.size() < pageSize){
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    pageNum++;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check skips positions whose item is not a Counselor.
        if(parent.getAdapter().getItem(position) instanceof Counselor){
            Counselor listen = (Counselor)parent.getAdapter().getItem(position);
            // Subject type 1 opens the counselor detail and type 2 the doctor detail; any other
            // type does nothing.
            if(listen.getSubjectType() == 1){//跳转到倾听师详情页面
                Intent intent = CounselorDetailActivity.getIntent(this,listen.getId(),listen.getSubjectType(), 2);
                startActivity(intent);
            }else if(listen.getSubjectType() == 2){//跳转到医生详情页面
                Intent intent = DoctorDetailActivity.getIntent(this,listen.getId(),listen.getSubjectType(),1,1);
                startActivity(intent);
            }
        }
    }
}
