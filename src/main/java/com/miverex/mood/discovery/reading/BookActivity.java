/*
 * Shows a paged, pull-to-refresh list of books and opens a book's detail screen on tap. PullData
 * fetches pages with pageSize items each, using a nextId cursor returned by the server. A refresh
 * resets the cursor to 0 so the result replaces the list instead of appending to it. The type and
 * isDoc extras choose which server list is queried, and isRefresh marks a request in flight so
 * overlapping gestures are dropped.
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

public class BookActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.listView)
    private XListView listView;

    private BookAdapter adapter;

    private List<Book> list = new ArrayList<>();

    /**
     * nextId is the cursor for the next page. A value of 0 means the first page, which makes
     * onPostExecute clear the list. After each successful page it takes the server's nextId.
     */
    private int nextId = 0;

    private int pageSize = 20;

    /**
     * Set false when a page comes back shorter than pageSize, and reset to true at the start of
     * every request.
     */
    private boolean hasMore = true;

    /**
     * True from onPreExecute until onPostExecute. While set, refresh and load-more only stop the
     * list's loading indicator.
     */
    private boolean isRefresh = false;

    private Context context;

    private int type;

    private boolean isDoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_video_list);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        type = getIntent().getIntExtra("type", 0);
        isDoc = getIntent().getBooleanExtra("isDoc", false);
        txt_title.setText("书籍推荐");
        adapter = new BookAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        // The first page is fetched by triggering load-more while nextId is still 0.
        listView.startLoadMore();
    }

    @OnClick(R.id.btn_left)
    private void goBack(View view) {
        finish();
    }

    /**
     * initView reads these extras back. A missing type defaults to 0 and a missing isDoc to false.
     */
    public static Intent getIntent(Context context, int type, boolean isDoc) {
        Intent intent = new Intent(context, BookActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isDoc", isDoc);
        return intent;
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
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
            new PullData().execute();
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String json = null;
            // Only document mode with type 3 or 4 uses the material list call. Every other
            // combination queries the book list by type.
            if (isDoc && (type == 3 || type == 4)) {
                json = ServerAPI.getInstance(context).materialBookList(nextId, pageSize,type);
            } else {
                json = ServerAPI.getInstance(context).bookList(type, nextId, pageSize, "");
            }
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
            // The list is cleared before the result is checked, so a failed first-page request
            // leaves it empty.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Book> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Book>>() {
                    }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    nextId = result.optInt("nextId");
                    // Example: with pageSize 20, a page of 13 books sets hasMore false, so later
                    // load-more gestures make no request.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only rows whose adapter item is a Book open the detail screen. Any other item is
        // ignored.
        if (adapterView.getAdapter().getItem(i) instanceof Book) {
            Book book = (Book) adapterView.getAdapter().getItem(i);
            Intent intent = ReadingDetailActivity.getIntent(this,book.getId());
            startActivity(intent);
        }
    }
}
