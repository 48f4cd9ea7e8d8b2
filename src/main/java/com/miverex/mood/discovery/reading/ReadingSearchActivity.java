/*
 * Shows a paged, pull-to-refresh list of books that match a keyword passed in the launching
 * Intent, and opens a book's detail screen when a row is tapped. Refresh and load-more both run
 * the same PullData task. The shared cursor nextId decides which page is requested, and a value of
 * 0 also makes the result replace the list instead of extending it. The isRefresh flag stops a
 * second fetch from starting while one is running, and hasMore stops load-more once a short page
 * arrives.
 */
package com.miverex.mood.discovery.reading;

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
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Book;
import com.miverex.mood.discovery.reading.adapter.BookAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 书籍搜索
 */

public class ReadingSearchActivity extends BaseActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener{
    @ViewInject(R.id.txt_title)
    private TextView txt_title;//标题
    @ViewInject(R.id.listView)
    private XListView listView;//列表
    private BookAdapter adapter;//列表适配器
    private Context context;
    private List<Book> list = new ArrayList<Book>();//阅读列表
    /**
     * Paging cursor sent to the server; 0 means the first page, and later values come from the
     * response's nextId.
     */
    private int nextId = 0;
    /**
     * Requested page size, overwritten by the server's pageSize after each successful fetch.
     */
    private int pageSize = 20;
    private boolean hasMore = true;//有更多数据
    private boolean isRefresh = false;//正在刷新(包括加载更多)
    private String keyword = "";//关键词

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search_list);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("书籍");
        // Replaces the "" default; getStringExtra returns null when the Intent carries no
        // "keyword" extra.
        keyword = getIntent().getStringExtra("keyword");
        adapter = new BookAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
    }

    /**
     * Builds the launch Intent with the "keyword" extra that initView reads back.
     */
    public static Intent getIntent(Context context, String keyword){
        Intent intent = new Intent(context, ReadingSearchActivity.class);
        intent.putExtra("keyword",keyword);
        return intent;
    }

    @OnClick({R.id.ibtn_back})
    private void goBack(View view){
        finish();
    }

    @Override
    public void onRefresh() {
        // A fetch is already running, so the pull is dropped and only the load-more indicator is
        // stopped.
        if(isRefresh){
            listView.stopLoadMore();
        }else{
            // Resetting the cursor makes the task fetch the first page and clear the old rows when
            // it finishes.
            nextId = 0;
            new PullData().execute();
        }

    }

    @Override
    public void onLoadMore() {
        if(isRefresh){
            listView.stopLoadMore();
        }else{
            // After a short page the server is not asked again until a refresh resets hasMore.
            if(!hasMore){
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            }else{
                new PullData().execute();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose adapter item is a Book open the detail screen; any other item at that
        // position is ignored.
        if(parent.getAdapter().getItem(position) instanceof Book){

            Book book = (Book)parent.getAdapter().getItem(position);
            Intent intent = ReadingDetailActivity.getIntent(context, book.getId());
            startActivity(intent);

        }
    }

    //拉取列表数据(刷新和加载更多)
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore goes back to true here and is cleared again only by a short page, so a
            // refresh re-enables load-more.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).bookList(0, nextId, pageSize, keyword);
            ResponseBean<String> responseBean = null;
            try {
                // A JSONException leaves the result null, and onPostExecute reports that as a
                // network problem.
                responseBean = new ResponseBean<>(json);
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
            // With nextId still 0 this was a refresh, so old rows are dropped before new ones are
            // added, even when the fetch failed.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if(result == null || result.isNetProblem()){
                ToastBox.show(context, R.string.net_problem);
            }else if(result.isFailure()){
                ToastBox.show(context, result.getMsg());
            }else if(result.isSuccess()){
                Gson gson = new Gson();
                List<Book> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Book>>() {}.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                nextId = result.optInt("nextId");
                pageSize = result.optInt("pageSize");
                // Example: with pageSize 20 and 13 books returned, 13 < 20, so the list is treated
                // as complete.
                if(tempList.size() < pageSize){
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
            }
        }
    }
}
