/*
 * Shows a paged, pull-to-refresh list of videos for a type given in the launching Intent, and
 * opens a video's comment list when a row is tapped. Refresh and load-more share one PullData
 * task. It reads the cursor nextId and the page size, picks one of two server list calls from the
 * isDoc and type extras, and on success appends the returned videos. A nextId of 0 marks a
 * refresh, so the finished task clears the list first. isRefresh blocks overlapping fetches, and
 * hasMore turns off load-more once a page comes back shorter than pageSize.
 */
package com.miverex.mood.discovery.video;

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
import com.miverex.mood.bean.Video;
import com.miverex.mood.discovery.video.adapter.VideoAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class VideoActivity extends BaseActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;//标题
    @ViewInject(R.id.listView)
    private XListView listView;//列表
    private VideoAdapter adapter;//列表适配器
    private Context context;
    /**
     * Category sent to the server; it is 0 when the Intent has no "type" extra.
     */
    private int type;
    private List<Video> list = new ArrayList<>();
    private int nextId = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * When true and type is 3 or 4, the material video call is used instead of the general one.
     */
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
        txt_title.setText("视频");
        adapter = new VideoAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
    }

    @OnClick({R.id.ibtn_back})
    private void goBack(View view){
        finish();
    }

    /**
     * Builds the launch Intent carrying the "type" and "isDoc" extras that initView reads back.
     */
    public static Intent getIntent(Context context, int type, boolean isDoc){
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("isDoc", isDoc);
        return intent;
    }

    @Override
    public void onRefresh() {
        // A fetch is already running, so the pull is ignored and only the load-more indicator is
        // stopped.
        if(isRefresh){
            listView.stopLoadMore();
        }else{
            // Resets paging so the task requests the first page and replaces the current rows.
            nextId = 0;
            new PullData().execute();
        }

    }

    @Override
    public void onLoadMore() {
        if(isRefresh){
            listView.stopLoadMore();
        }else{
            // No request is made once a short page has been seen; only a refresh turns hasMore
            // back on.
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
        // Only Video items open the comment list; other items at that position are ignored.
        if(parent.getAdapter().getItem(position) instanceof Video){
            Video video = (Video)parent.getAdapter().getItem(position);
            Intent intent = VideoCommentListActivity.getIntent(VideoActivity.this, video.getId());
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This is set on the UI thread before the background call starts, so a pull that
            // arrives meanwhile sees isRefresh and is skipped.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json;
            // Example: isDoc true with type 3 calls materialVideoList; isDoc true with type 1, or
            // isDoc false with any type, calls videoList with an empty last argument.
            if(isDoc && (type == 3 || type ==4)){
                json = ServerAPI.getInstance(context).materialVideoList(nextId, pageSize, type);
            }else{
                json = ServerAPI.getInstance(context).videoList(nextId, pageSize, type, "");
            }
            ResponseBean<String> responseBean = null;
            try {
                // On a JSONException responseBean stays null, and the user sees the
                // network-problem toast.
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
            // A cursor of 0 means this was a refresh, so the previous rows are cleared whatever
            // the outcome, including on failure.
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
                List<Video> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Video>>() {
                }.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                // The server's nextId becomes the cursor for the next load-more.
                nextId = result.optInt("nextId");
                pageSize = result.optInt("pageSize");
                // Example: with pageSize 20, a page of 20 videos keeps hasMore true, while a page
                // of 7 sets it false and shows the all-loaded message.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
            }
        }
    }
}
