/*
 * Shows the details of one live broadcast with a paged list of its comments, and lets the user
 * comment, like, collect, share and play the stream. initView reads the live id from the launching
 * intent, adds the header to the XListView and starts PullData. PullData's result goes to setData,
 * which fills the header and shows either the video player (setMp4) or the audio play and pause
 * buttons (setMp3). Comment pages come from PullComment, started by onRefresh and onLoadMore;
 * these share nextId, pageSize, hasMore and isRefresh and fill the list that the DynamicAdapter
 * displays. Server calls run in AsyncTask background methods, and views change only in
 * onPreExecute and onPostExecute.
 */
package com.miverex.mood.discovery.live;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Live;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.PlayerManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StatusBarUtil;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.utils.Utility;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;
import com.readystatesoftware.viewbadger.BadgeView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.PreparedListenerVideoPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * The activity is its own pull-to-refresh, load-more and row-click listener, so onRefresh,
 * onLoadMore and onItemClick below are called by the XListView.
 */
public class LiveDetailActivity extends AppCompatActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.custom_videoplayer_standard)
    private PreparedListenerVideoPlayer jcVideoPlayerStandard;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.btnLikes)
    private RadioButton btnLikes;

    @ViewInject(R.id.txt_times)
    private TextView txt_times;

    @ViewInject(R.id.error_layout)
    private EmptyLayout error_layout;
    @ViewInject(R.id.btnPre)
    private TextView btnPre;

    @ViewInject(R.id.centerLayout)
    private RelativeLayout centerLayout;

    @ViewInject(R.id.btnPlay)
    private ImageView btnPlay;

    @ViewInject(R.id.txt_attentionNum)
    private TextView txt_attentionNum;

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.btnPause)
    private ImageView btnPause;

    @ViewInject(R.id.bgImg)
    private ImageView bgImg;

    @ViewInject(R.id.preLiveLayout)
    private RelativeLayout preLiveLayout;

    @ViewInject(R.id.btnCollect)
    private CheckBox btnCollect;

    @ViewInject(R.id.btnComment)
    private ImageView btnComment;

    /**
     * Badge over the comment button that shows the live's tweet count; it is kept current by
     * setBadgeView.
     */
    private BadgeView badgeView;

    /**
     * Id of the live being shown, taken from the "liveId" extra; 0 if the extra is absent. It is
     * used for the detail, like, attend, share and comment-page requests.
     */
    private int liveId = 0;
    /**
     * Null until PullData succeeds, so the handlers that read it check for null first or run only
     * after setData.
     */
    private Live live;

    @ViewInject(R.id.edit_comment)
    private EditText edit_comment;

    private Context context;

    /**
     * Backing list owned by the adapter; it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private List<Dynamic> list = new ArrayList<>();

    private DynamicAdapter adapter;

    @ViewInject(R.id.listView)
    private XListView listView;

    /**
     * Paging cursor sent to liveTweetPage. 0 requests the first page, and PullComment clears the
     * list when it is 0.
     */
    int nextId = 0;

    /**
     * Sent as the requested page size, then replaced by the server's pageSize; a page shorter than
     * this ends paging.
     */
    private int pageSize = 20;

    private boolean hasMore = true;

    /**
     * True while a PullComment request is in flight, so a second refresh or load-more only stops
     * the list's loading indicator.
     */
    private boolean isRefresh = false;

    /**
     * Lets the video's first prepare report attendance once; it is set false after the first
     * report.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_live_detail);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this, R.color.app_blue);
        // Injection has to run before the BadgeView is built, because btnComment is one of the
        // injected fields.
        ViewUtils.inject(this);
        context = this;
        badgeView = new BadgeView(this, btnComment);
        badgeView.setTextSize(8);
        badgeView.setBadgeMargin(0,-1);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        initView();
    }

    private void initView() {
        // Falls back to 0 when the extra is missing.
        liveId = getIntent().getIntExtra("liveId",0);
        View header = LayoutInflater.from(this).inflate(R.layout.activity_discovery_live_detail_header,null);
        // Binds the annotated fields to views found inside the inflated header, which is attached
        // to the list as its header row.
        ViewUtils.inject(this,header);
        listView.addHeaderView(header);
        adapter = new DynamicAdapter(this,list,false,false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
        listView.setHeaderDividersEnabled(false);
        // Loads the live detail; the header stays unfilled until this finishes.
        new PullData().execute();
        // Paired with unregisterBroadcastReceiver in onDestroy.
        adapter.registerBroadcastReceiver();
        // Pressing enter posts the typed comment
        edit_comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Stays false for keys other than a pressed enter, so the EditText still handles
                // ordinary typing.
                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter is consumed but nothing is posted before the live detail has loaded.
                    if (live == null) {
                        return true;
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LiveDetailActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is read on the UI thread before the background task starts.
                    final String content = edit_comment.getText().toString();
                    new AsyncTask<Void, Void, ResponseBean<String>>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ProgressBox.show(context, "正在保存，请稍后...");
                        }

                        @Override
                        protected ResponseBean<String> doInBackground(Void... params) {
                            String result = null;
                            // Posts the comment under the live's own id and title rather than
                            // liveId.
                            result = ServerAPI.getInstance(context).liveTweetAdd(live.getId(), live.getTitle(), content, 0);
                            ResponseBean<String> bean = null;
                            try {
                                bean = new ResponseBean<>(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return bean;
                        }

                        @Override
                        protected void onPostExecute(ResponseBean<String> bean) {
                            super.onPostExecute(bean);
                            ProgressBox.disMiss();
                            // A null bean means the response could not be parsed as JSON and is
                            // reported as a network problem.
                            if (bean == null || bean.isNetProblem()) {
                                ToastBox.show(context, R.string.net_problem);
                            } else {
                                if (bean.isFailure()) {
                                    ToastBox.show(context, bean.getMsg());
                                } else {
                                    // On success the tweet returned by the server goes at the top
                                    // of the list, and the tweet count is raised locally so the
                                    // badge updates without a reload.
                                    edit_comment.setText("");
                                    ToastBox.show(context, "评论成功");
                                    Gson gson = new Gson();
                                    Dynamic dynamic = gson.fromJson(bean.optString("tweet"), Dynamic.class);
                                    list.add(0, dynamic);
                                    adapter.notifyDataSetChanged();
                                    live.setTweetNum(live.getTweetNum() + 1);
                                    setBadgeView();
                                }
                            }

                        }
                    }.execute();
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Factory for launching this screen; the "liveId" key must match the one initView reads.
     */
    public static Intent getIntent(Context context,int liveId){
        Intent intent = new Intent(context,LiveDetailActivity.class);
        intent.putExtra("liveId",liveId);
        return intent;
    }

    @OnClick(R.id.btnBack)
    public void goBack(View view){
        finish();
    }

    @OnClick(R.id.btnShare)
    private void btnShare(View view){
        // Sharing needs the title, so it does nothing until the detail has loaded.
        if (live == null) {
            return;
        }
        ShareSDKUtils.share(this, ServerAPI.getInstance(this).shareLive(liveId), "健心家园－直播",live.getTitle());
    }

    private void setBadgeView(){
        // Requires live to be non-null. For example, a tweet count of 3 shows "3", and 0 hides the
        // badge.
        if (live.getTweetNum() > 0){
            badgeView.setText(String.valueOf(live.getTweetNum()));
            badgeView.show();
        }else{
            badgeView.hide();
        }
    }

    private void setData(Live live) {
        // Stored first, because setBadgeView and the click handlers read the field rather than the
        // parameter.
        this.live = live;
        txt_title.setText(live.getTitle());
        txt_times.setText(live.getPlayTime());
        btnLikes.setText(String.valueOf(live.getStarNum()));
        txt_attentionNum.setText("参加 " + live.getAttendNum());
        // The server uses 1 for liked or collected; any other value leaves the box unchecked.
        btnLikes.setChecked(live.getIsStar() == 1);
        btnCollect.setChecked(live.getIsCollect() == 1);
        // The description body is a server page loaded by liveId into the WebView.
        webView.loadUrl(ServerAPI.getInstance(this).liveContentDetail(liveId));
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.display(headImg,live.getVideoImage());
        setBadgeView();
        // isVideo 1 selects the video player, and any other value selects the audio buttons.
        if (live.getIsVideo() == 1){
            setMp4(live);
        }else{
            setMp3(live);
        }
        // This runs after setMp4 or setMp3, so for a herald it overrides their visibility: both
        // players are hidden and only the preview layout with its background image shows.
        if (live.getIsHerald() == 1){
            btnPre.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
            jcVideoPlayerStandard.setVisibility(View.GONE);
            preLiveLayout.setVisibility(View.VISIBLE);
            BitmapUtils bitmapUtilsBg = new BitmapUtils(context);
            bitmapUtilsBg.display(bgImg,live.getVideoImage());
        }else{
            btnPre.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnPre)
    private void preBtnPay(View view) {
        ToastBox.show(context, "直播未开始");
    }

    private void setMp4(Live live) {
        jcVideoPlayerStandard.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.GONE);

        // With a blank play URL the player is left without a source, but the thumbnail below is
        // still set.
        if (!StringUtils.isBlankOrNull(live.getPlayUrl())) {
            // Playing through the local HttpProxyCacheServer URL lets the stream be cached while
            // it plays.
            HttpProxyCacheServer proxy = AppContext.getProxy(this);
            String proxyUrl = proxy.getProxyUrl(live.getPlayUrl());
            jcVideoPlayerStandard.setUp(proxyUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
            jcVideoPlayerStandard.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Reports attendance only on the first prepare; the field is never reset, so
                    // replays do not report again.
                    if (flag) {
                        flag = false;
                        new AsyncTask<Void, Void, ResponseBean<String>>() {
                            @Override
                            protected ResponseBean<String> doInBackground(Void... params) {
                                // The server response is ignored; the call is made only to record
                                // attendance.
                                ServerAPI.getInstance(context).liveAttend(liveId);
                                return null;
                            }
                        }.execute();
                    }
                }
            });
        }

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(jcVideoPlayerStandard.thumbImageView, live.getVideoImage());
    }

    private void setMp3(Live live) {
        centerLayout.setVisibility(View.VISIBLE);
        jcVideoPlayerStandard.setVisibility(View.GONE);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank URL means nothing can be played yet, so only a toast is shown.
                if (StringUtils.isBlankOrNull(live.getPlayUrl())){
                    ToastBox.show(context,"直播未开始");
                }else{
                    // PlayerManager is shared, so the class name is passed to mark this activity
                    // as the one that started playback; onDestroy checks it.
                    PlayerManager.getInstatnce().start(live.getPlayUrl(), getClass().getName());
                    btnPause.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.GONE);
                    // Unlike the video path, attendance is reported on every play click.
                    new AsyncTask<Void, Void, ResponseBean<String>>() {
                        @Override
                        protected ResponseBean<String> doInBackground(Void... params) {
                            ServerAPI.getInstance(context).liveAttend(liveId);
                            return null;
                        }
                    }.execute();
                }


            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing swaps the buttons back so play can resume.
                PlayerManager.getInstatnce().pause();
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.btnLikes)
    public void btnLikes(View view) {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String result = null;
                // Uses liveId, so this works even before the detail has loaded.
                result = ServerAPI.getInstance(context).liveStar(liveId);
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<>(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> bean) {
                super.onPostExecute(bean);
                if (bean == null || bean.isNetProblem()) {
                    // On failure the box is reset to the stored like state, undoing the check
                    // change the click made.
                    btnLikes.setChecked(live != null && live.getIsStar() == 1);
                    ToastBox.show(context, R.string.net_problem);
                    return;
                }
                if (bean.isFailure()) {
                    btnLikes.setChecked(live != null && live.getIsStar() == 1);
                    ToastBox.show(context, bean.getMsg());
                    return;
                }
                // On success the box is checked, and the count shown goes up only if the stored
                // state was not already liked. For example, starNum 10 with isStar 0 shows 11.
                btnLikes.setChecked(true);
                if (live != null && live.getIsStar() != 1) {
                    btnLikes.setText(String.valueOf(live.getStarNum() + 1));
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the shared player only if this activity's class was the last to start it, so
        // audio started elsewhere keeps playing.
        if (PlayerManager.getInstatnce().getClassName().equals(getClass().getName())) {
            PlayerManager.getInstatnce().pause();
        }
        adapter.unregisterBroadcastReceiver();
    }

    @Override
    public void onBackPressed() {
        // If the video player handles the back press itself, the activity stays open.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases any playing video whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onRefresh() {
        // Refuses to start a second request while one is still in flight.
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // Resetting the cursor makes PullComment fetch the first page and clear the list.
        nextId = 0;
        new PullComment().execute();
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // Once a short page has set hasMore to false, further pulls only show the end message.
        if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
            return;
        }
        new PullComment().execute();
    }

    private class PullComment extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paging is assumed to continue until this response shows a short page.
            hasMore = true;
            isRefresh = true;
        }


        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = null;
            result = ServerAPI.getInstance(context).liveTweetPage(nextId, pageSize, liveId);
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Clearing happens before the result is checked, so a failed first page leaves the
            // list empty.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    // The server supplies the next cursor and page size, and the next load-more
                    // sends both back.
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"),
                            new TypeToken<List<Dynamic>>() {
                            }.getType());
                    // For example, with pageSize 20 and 12 items returned, hasMore becomes false
                    // and the end message is shown.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The type check skips header rows, whose items are not Dynamic.
        if (parent.getAdapter().getItem(position) instanceof Dynamic) {
            Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
            // Position minus one is passed to offset the single added header row.
            Intent intent = DynamicDetailActivity.getIntent(this, dynamic, position - 1);
            startActivity(intent);
        }
    }

    @OnClick(R.id.btnComment)
    private void btnComment(View view) {
        // If the list is scrolled down it jumps back to the top. At the top it jumps to position
        // 2, where the comments start, or to position 0 when the adapter is empty.
        if (!Utility.isListViewReachTopEdge(listView))
            listView.setSelection(0);
        else if (adapter.getCount() > 0)
            listView.setSelection(2);
        else
            listView.setSelection(adapter.getCount());
    }


    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The error layout is given a different type for each outcome: one before the request,
            // then one each for a network problem, a server failure and success.
            error_layout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(context).liveDetail(liveId);
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            if (bean == null || bean.isNetProblem()) {
                error_layout.setErrorType(1);
            } else {
                if (bean.isFailure()) {
                    error_layout.setErrorType(5);
                    error_layout.setErrorMessage(bean.getMsg());
                } else {
                    error_layout.setErrorType(4);
                    Gson gson = new Gson();
                    // The "data" object is parsed into a Live, and setData fills the header from
                    // it.
                    Live live = gson.fromJson(bean.getData("data"), Live.class);
                    setData(live);
                }
            }
        }
    }

    @OnClick(R.id.btnCollect)
    private void collect(View view){
        // Before the detail loads, the click's automatic toggle is reversed and nothing is sent.
        if (live == null) {
            btnCollect.toggle();
            return;
        }
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String result = ServerAPI.getInstance(context).liveCollect(live.getId());
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<>(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> bean) {
                super.onPostExecute(bean);
                if (bean == null || bean.isNetProblem()) {
                    // On failure the box returns to the stored collect state.
                    btnCollect.setChecked(live.getIsCollect() == 1);
                    ToastBox.show(context, R.string.net_problem);
                    return;
                }
                if (bean.isFailure()) {
                    btnCollect.setChecked(live.getIsCollect() == 1);
                    ToastBox.show(context, bean.getMsg());
                    return;
                }
                // Success flips the stored state: 1 becomes 0 with the box unchecked, and anything
                // else becomes 1 with the box checked.
                if (live.getIsCollect() == 1){
                    btnCollect.setChecked(false);
                    live.setIsCollect(0);
                    ToastBox.show(context,"已取消收藏");
                }else{
                    btnCollect.setChecked(true);
                    live.setIsCollect(1);
                    ToastBox.show(context,"收藏成功");
                }
            }
        }.execute();
    }

}
