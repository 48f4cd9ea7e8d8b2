/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more. Both gestures run
 * a PullData task. The task fetches the page at nextId in the background and parses it into a
 * ResponseBean. Back on the main thread it stops the list indicators and appends the parsed page,
 * replacing the list when the page was requested with nextId 0. The fields nextId, pageSize,
 * hasMore and isRefresh are shared between the gestures and the task, and they decide whether a
 * new request may start. Tapping a row opens a system notice, a user's home page or a dynamic's
 * detail, depending on the message type.
 */
package com.miverex.mood.other;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Message;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class MsgActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;
    private MsgAdapter adapter;
    private List<Message> list = new ArrayList<>();
    /**
     * Cursor for the next page request. A result that arrives while it is 0 replaces the list
     * instead of appending to it. After each successful page it is overwritten by the server's
     * nextId.
     */
    int nextId = 0;
    /**
     * Used only to detect the last page. It is 20 until the first response, then each success
     * overwrites it with the server's pageSize.
     */
    private int pageSize = 20;
    /**
     * Becomes false once a page comes back shorter than pageSize. Load-more then stops at once
     * with the all-loaded notice until the next request resets it.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task is in flight: set in onPreExecute and cleared in onPostExecute.
     * While it is true, refresh and load-more do not start a second request.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_listview);
        ViewUtils.inject(this);
        init();
    }

    @OnClick(R.id.btn_go_back)
    private void goBack(View v) {
        finish();
    }

    private void init() {
        adapter = new MsgAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        // Puts the list into its load-more state right away, so loading begins without a user
        // gesture.
        listView.startLoadMore();
    }


    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before every request so that a refresh after the last page can page again; the
            // response then decides whether it drops back to false.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(MsgActivity.this).messageaAllList(nextId);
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
            // Both indicators are stopped whatever the outcome, because one task serves both
            // refresh and load-more.
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),
                    "yyyy-MM-dd HH:mm"));
            // The list is cleared before the result is checked, so a refresh whose request fails
            // leaves an empty list behind the error toast.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(MsgActivity.this, R.string.net_problem);
                return;
            }

            if (result.isFailure()) {
                ToastBox.show(MsgActivity.this, result.getMsg());
                return;
            }
            if (result.isSuccess()) {
                // Worked example with pageSize 20: a page of 12 sets hasMore to false and shows
                // the notice. A full page of 20 keeps paging, and the end is found when a later
                // page comes back short, even empty.
                nextId = result.optInt("nextId");
                pageSize = result.optInt("pageSize");
                Gson gson = new Gson();
                // The list field is a JSON string. The TypeToken supplies the full List<Message>
                // type, which a plain class literal cannot carry.
                List<Message> tempList = gson.fromJson(result.optString("list"),
                        new TypeToken<List<Message>>() {
                        }.getType());
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // Refresh restarts from the first page; nextId 0 makes onPostExecute replace the list
        // rather than append.
        nextId = 0;
        new PullData().execute();

    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // Once the last page is known, no request is made and the notice is shown again.
        if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
            return;
        }
        new PullData().execute();

    }

    @Override
    protected void onDestroy() {
        // Sent every time the screen closes, whether or not any message was opened.
        Intent intent = new Intent("refreshUnReadMsg");
        sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter for the clicked position; a null item does
        // nothing.
        Message msg = (Message) parent.getAdapter().getItem(position);
        if (msg != null) {
            Dynamic dynamic = new Dynamic();
            // Type 11 returns here with the source id, so the Dynamic built above is never used
            // for it.
            if (msg.getType() == 11) {
                // 消息类型为：系统通知的消息
                startActivity(SystemNoticeActivity.getIntent(MsgActivity.this, msg.getSourceId()));
                return;
            }
            // Type 4 opens the sender's home page using sourceUserId, name and photo. Every other
            // type opens the dynamic detail, with sourceId as the dynamic id and the clicked
            // position passed along.
            if (msg.getType() == 4) {
                // 关注动态类型的消息
                dynamic.setUserId(msg.getSourceUserId());
                dynamic.setName(msg.getName());
                dynamic.setPhoto(msg.getPhoto());
                startActivity(UserHomeActivity.getIntent(MsgActivity.this, dynamic.getUserId(), dynamic.getName(), dynamic.getPhoto()));
            } else {
                // 非关注动态类型的消息
                dynamic.setUserId(msg.getUserId());
                dynamic.setId(msg.getSourceId());
                Intent intent = DynamicDetailActivity.getIntent(MsgActivity.this, dynamic, position);
                startActivity(intent);
            }
        }
    }
}
