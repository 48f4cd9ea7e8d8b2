/*
 * Shows a paged music list in a pull-to-refresh list view, fetching each page off the main thread
 * with PullData and appending it to a list shared with the adapter. Refresh resets to page 1 and
 * load-more asks for the next page. The result handler clears the list for page 1, adds the parsed
 * items and decides from the page size whether more pages exist. The isRefresh flag stops a second
 * request while one runs, and the delayed first load is withdrawn when the fragment is hidden.
 */
package com.miverex.mood.discovery.music;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Music;
import com.miverex.mood.discovery.music.adapter.MusicAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class MusicFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;

    /**
     * Shared with the adapter, so each change here must be followed by notifyDataSetChanged.
     */
    private List<Music> list = new ArrayList<>();
    private MusicAdapter adapter;
    private Context context;
    private Handler handler = new Handler();
    private int categoryId = 0;
    /**
     * 1-based page to request next, advanced only after a full page arrives.
     */
    private int pageNum = 1;
    private int pageSize = 20;                                              // 每一页的记录数
    private boolean hasMore = true;                                         // 判断是否还有数据
    private boolean isRefresh = false;                                      // 是否正在刷新

    /**
     * Posted with a delay rather than run inline, so removeCallbacks can withdraw it before it
     * fires.
     */
    private Runnable LOAD_DATA = new Runnable() {
        @Override
        public void run() {
            listView.startLoadMore();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_discovery_music, container, false);
        ViewUtils.inject(this, view);
        context = AppContext.context();
        initView();
        // The first load starts 500 ms after the view exists. A fragment swiped past within that
        // time requests when it is shown again.
        handler.postDelayed(LOAD_DATA, 500);
        return view;
    }

    public static MusicFragment newInstance() {
        MusicFragment fragment = new MusicFragment();
        return fragment;
    }

    private void initView() {
        adapter = new MusicAdapter(AppContext.context(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {                                             // 在后台的时候停止延迟加载
            handler.removeCallbacks(LOAD_DATA);
        } else if (getView() != null && list.isEmpty() && !isRefresh) {
            handler.removeCallbacks(LOAD_DATA);
            handler.postDelayed(LOAD_DATA, 500);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        if (isRefresh) {                                                    // 如果正在刷新则不响应此方法
            listView.stopLoadMore();
        } else {
            // Restarts from the first page, so onPostExecute clears the old rows before adding new
            // ones.
            pageNum = 1;
            if (adapter != null) {
                adapter.pause();
            }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.stop();
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread inside execute(), so the busy flag is set before any later
            // refresh or load-more callback checks it. hasMore reopens for every request.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).musicList(categoryId, "", pageNum, pageSize, 0);
            ResponseBean<String> responseBean = null;
            try {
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
            // The old rows are cleared before the result is checked, so a failed refresh leaves an
            // empty list showing the error message.
            if (pageNum == 1) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                listView.setOverInfo(context.getString(R.string.net_problem));
            } else if (result.isFailure()) {
                listView.setOverInfo(result.getMsg());
            } else if (result.isSuccess()) {
                Gson gson = new Gson();
                List<Music> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Music>>() {
                }.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                // The server's page size replaces the local one and sets the threshold. For
                // example, with a size of 20, a page of 20 items moves pageNum from 1 to 2, while
                // a page of 7 sets hasMore to false and shows the end message.
                pageSize = result.optInt("pageSize");
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                } else {
                    pageNum++;
                }
            }

        }
    }

}
