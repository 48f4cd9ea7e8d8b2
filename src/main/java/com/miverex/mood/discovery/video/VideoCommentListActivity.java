/*
 * Shows one video's detail page in a WebView above a paged, pull-to-refresh list of its comments,
 * and lets the user post a comment, share the video and toggle its collect state. initView reads
 * videoId from the launching Intent, sets up the list with its header and starts two independent
 * requests: the comment pages (PullData, driven by onRefresh and onLoadMore) and the video detail
 * (PullDataDetailAsyn). Only when the detail arrives is video set and init() run, which loads the
 * WebView, title, badge and collect state and installs the Enter-key comment submit. PullData,
 * onRefresh and onLoadMore share the paging state nextId, pageSize, hasMore and isRefresh, all
 * touched only on the main thread.
 */
package com.miverex.mood.discovery.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Video;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.utils.Utility;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class VideoCommentListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Stays null until PullDataDetailAsyn succeeds, which is why share and collect check it before
     * use.
     */
    private Video video;

    @ViewInject(R.id.mErrorLayout)
    private EmptyLayout mErrorLayout;

    private Context context;

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.listView)
    private XListView listView;

    private DynamicAdapter adapter;
    private List<Dynamic> list = new ArrayList<Dynamic>();

    @ViewInject(R.id.edit_comment)
    private EditText edit_comment;

    private BadgeView badgeView;

    @ViewInject(R.id.btnComment)
    private ImageView btnComment;

    @ViewInject(R.id.btnCollect)
    private CheckBox btnCollect;

    @ViewInject(R.id.btnRight)
    private ImageView btnRight;


    /**
     * Paging cursor returned by the server; 0 means the first page, and PullData clears the list
     * when it sees 0 on completion.
     */
    int nextId = 0;

    /**
     * Starts at 20 but is overwritten by the pageSize field of each successful response.
     */
    private int pageSize = 20;
    /**
     * hasMore turns false once a page shorter than pageSize arrives; isRefresh is true while a
     * PullData task is running, and while it is, refresh and load-more gestures are ignored.
     */
    private boolean hasMore = true;
    private boolean isRefresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ViewUtils.inject(this);
        context = this;
        // The badge is anchored to the comment button and shows the video's comment count, kept
        // current by setBadgeView.
        badgeView = new BadgeView(this, btnComment);
        badgeView.setTextSize(8f);
        badgeView.setBadgeMargin(0, -1);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        initView();
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        this.finish();
    }

    @OnClick(R.id.btnRight)
    private void share(View view) {
        if (video == null) {
            return;
        }
        ShareSDKUtils.share(this, ServerAPI.getInstance(this).videoDetail(video.getId()), "健心家园－视频", video.getTitle());
    }

    /**
     * Builds the launch Intent; the videoId extra is read back in initView.
     */
    public static Intent getIntent(Context context, int videoId) {
        Intent intent = new Intent();
        intent.setClass(context, VideoCommentListActivity.class);
        intent.putExtra("videoId", videoId);
        return intent;
    }

    private int videoId;

    private void initView() {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_share_new);
        // Falls back to 0 when the extra is absent, and that 0 is then sent in every request for
        // this screen.
        videoId = getIntent().getIntExtra("videoId", 0);
        View viewHead = LayoutInflater.from(this).inflate(R.layout.activity_discover_video_comment_list_header, null);
        ViewUtils.inject(this, viewHead);
        // The header is added before setAdapter, so the list wraps the adapter and header rows
        // come before comment rows; onItemClick and btnComment work with these shifted positions.
        listView.addHeaderView(viewHead, null, true);
        adapter = new DynamicAdapter(this, list,false,false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        adapter.registerBroadcastReceiver();
        // Runs in parallel with comment paging; init() runs only after this request succeeds.
        new PullDataDetailAsyn().execute();
    }

    /**
     * Needs video to be non-null, so it is only called from init() and after a posted comment.
     * Example: a count of 3 shows "3"; a count of 0 or less hides the badge.
     */
    private void setBadgeView() {
        if (video.getTweetNum() > 0) {
            badgeView.setText(String.valueOf(video.getTweetNum()));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    @SuppressLint("JavascriptInterface")
    private void init() {
        btnRight.setVisibility(View.VISIBLE);
        // Replaces the share icon set in initView once the detail has loaded.
        btnRight.setImageResource(R.drawable.icon_share_new_black);
        setBadgeView();
        txt_title.setText(video.getTitle());
        // Built from the Intent's videoId; share() builds the same kind of URL from video.getId().
        final String webUrl = ServerAPI.getInstance(this).videoDetail(videoId);
        // A collect flag of 1 means collected; any other value leaves the box unchecked.
        btnCollect.setChecked(video.getIsCollect() == 1);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);//不启用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过js打开新的窗口
        webView.addJavascriptInterface(new Object() {
        }, "interface");
        webView.setWebChromeClient(new WebChromeClient() {
        });

        // Keeps all navigation inside this WebView and moves mErrorLayout between the types set on
        // page start and page finish.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps links inside the WebView;
                // onPageFinished sets the title again once the new page is done.
                view.loadUrl(url);//加载新的url
                txt_title.setText(view.getTitle());
                return true;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                txt_title.setText(view.getTitle());
                mErrorLayout.setErrorType(4);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mErrorLayout.setErrorType(2);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the message changes; the layout type stays whatever onPageStarted last set.
                mErrorLayout.setErrorMessage(description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load.
                handler.cancel();
            }
        });
        // Posting puts the first load behind the work already queued on the view's thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(webUrl);
            }
        });

        edit_comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down of Enter and returns true so the key is consumed;
                // every other key returns false so the EditText still handles normal typing.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {//修改回车键功能
                    // 先隐藏键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Read on the main thread before the task starts, because doInBackground must
                    // not touch the view.
                    final String content = edit_comment.getText().toString();
                    new AsyncTask<Void, Void, ResponseBean<String>>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ProgressBox.show(context, "正在保存，请稍后...");
                        }

                        @Override
                        protected ResponseBean<String> doInBackground(Void... params) {
                            String json = ServerAPI.getInstance(context).videoTweetAdd(videoId, video.getTitle(), content, 0);
                            ResponseBean<String> responseBean = null;
                            try {
                                // A JSON parse failure leaves null, which onPostExecute reports
                                // the same way as a network problem.
                                responseBean = new ResponseBean<>(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return responseBean;
                        }

                        @Override
                        protected void onPostExecute(ResponseBean<String> responseBean) {
                            super.onPostExecute(responseBean);
                            ProgressBox.disMiss();
                            if (responseBean == null || responseBean.isNetProblem()) {
                                ToastBox.show(context, R.string.net_problem);
                            } else {
                                if (responseBean.isFailure()) {
                                    ToastBox.show(context, responseBean.getMsg());
                                } else {
                                    edit_comment.setText("");
                                    ToastBox.show(context, "评论成功");
                                    // The new comment comes from the response's "tweet" field and
                                    // is inserted at index 0 so it shows first; the count is
                                    // bumped locally, for example from 4 to 5, without refetching
                                    // the video.
                                    Dynamic dynamic = new Gson().fromJson(responseBean.optString("tweet"), Dynamic.class);
                                    list.add(0, dynamic);
                                    adapter.notifyDataSetChanged();
                                    video.setTweetNum(video.getTweetNum() + 1);
                                    setBadgeView();
                                }
                            }
                        }
                    }.execute();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fetches one page of comments starting at nextId and updates the shared paging state.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts so onRefresh and onLoadMore skip while this task is
            // running.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).videoTweetPage(videoId, nextId, pageSize);
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // 判断刷新数据还是加载更多数据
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

                    // Cursor and page size both come from the server. Example: if pageSize comes
                    // back as 20 and 7 comments arrive, 7 < 20 sets hasMore to false.
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    // 初始化数据
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"),
                            new TypeToken<List<Dynamic>>() {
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
    }

    @Override
    public void onRefresh() {
        // While a page is loading, a pull only stops the footer's loading state; otherwise paging
        // restarts from nextId 0.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            nextId = 0;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        // A load-more gesture after the last page only shows the end message and starts no
        // request.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                new PullData().execute();
            }
        }
    }

    @OnClick(R.id.btnComment)
    private void btnComment(View view) {
        // Away from the top, jumps to the top. At the top, jumps to row 2 when the adapter has
        // comments; otherwise getCount() is 0, so the list also goes to row 0.
        if (!Utility.isListViewReachTopEdge(listView)) {
            listView.setSelection(0);
        } else {
            if (adapter.getCount() > 0)
                listView.setSelection(2);
            else {
                listView.setSelection(adapter.getCount());
            }
        }
    }

    /**
     * When the request succeeds, video's collect flag is flipped from its previous value, and the
     * checkbox then shows that flag.
     */
    @OnClick(R.id.btnCollect)
    private void collect(View view) {
        // The click has already toggled the checkbox, so toggling again restores it while the
        // video is unknown.
        if (video == null) {
            btnCollect.toggle();
            return;
        }
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).videoCollect(videoId);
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
                if (responseBean == null || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else {
                    // Any flag other than 1 becomes 1, and 1 becomes 0.
                    video.setIsCollect(video.getIsCollect() == 1 ? 0 : 1);
                }
                // Runs in every branch, so on a network problem or failure the checkbox goes back
                // to the unchanged flag, undoing the user's tap.
                btnCollect.setChecked(video.getIsCollect() == 1);
            }
        }.execute();
    }

    /**
     * On a null or unsuccessful response nothing happens: video stays null, init() never runs, and
     * the WebView and comment box are never set up.
     */
    private class PullDataDetailAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).videoDataDetail(videoId);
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
            if (responseBean != null && responseBean.isSuccess()) {
                video = new Gson().fromJson(responseBean.optString("data"), Video.class);
                init();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows don't yield a Dynamic, so clicking them does nothing.
        if (parent.getAdapter().getItem(position) instanceof Dynamic) {
            Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
            // Passes the clicked Dynamic together with its list position minus one.
            Intent intent = DynamicDetailActivity.getIntent(this, dynamic, position - 1);
            startActivity(intent);
        }
    }

    /**
     * Lets onResume resume the WebView only after onPause has paused it.
     */
    boolean isOnPause = false;

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // Calls WebView.onPause through reflection; any exception is printed and ignored,
                // and isOnPause stays false.
                webView.getClass()
                        .getMethod("onPause")
                        .invoke(webView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isOnPause) {
                if (webView != null) {
                    // Mirrors onPause; isOnPause is cleared even when webView is null.
                    webView.getClass()
                            .getMethod("onResume")
                            .invoke(webView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Hides the WebView and drops the field on a Timer thread after the zoom-controls
            // timeout, not straight away.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long delayTime = ViewConfiguration.getZoomControlsTimeout();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    webView = null;
                }
            }, delayTime);
        }
        isOnPause = false;
        // Matches registerBroadcastReceiver in initView.
        adapter.unregisterBroadcastReceiver();
    }
}
