/*
 * Shows one FM item: fetches its detail from the server, then shows its page in a WebView above a
 * paged list of comments (Dynamic entries), with controls to post a comment, collect or uncollect
 * the item, and share it. onCreate runs initView, which sets up the list, asks it to start loading
 * and starts PullDataDetailAsyn; only when that fetch succeeds does init() wire the WebView,
 * badge, collect box and comment box to the fetched fm. PullData pages through comments with the
 * nextId and pageSize cursor kept in fields, while isRefresh blocks overlapping requests and
 * hasMore stops further loading. The lifecycle methods pause and resume the WebView and release
 * the adapter's receiver.
 */
package com.miverex.mood.discovery.fm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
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
import com.miverex.mood.bean.Fm;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class FMCommentListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Backing list handed to the adapter and changed in place (clear, addAll, add at index 0),
     * each change followed by notifyDataSetChanged so the list view stays in step.
     */
    private List<Dynamic> list = new ArrayList<Dynamic>();
    private DynamicAdapter adapter;
    private Context context;
    /**
     * Paging cursor sent to fmTweetPage; 0 asks for the first page and also makes PullData clear
     * the list, and each successful page replaces it with the server's nextId.
     */
    int nextId = 0;
    /**
     * Starts at 20 but is overwritten by the server's pageSize after every successful page; a page
     * shorter than this ends paging.
     */
    private int pageSize = 20;
    /**
     * Reset to true when each PullData starts and set false when a page comes back short;
     * onLoadMore checks it before fetching.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData request is in flight; onRefresh and onLoadMore then only stop the
     * list's indicator instead of starting a second request.
     */
    private boolean isRefresh = false;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    private BadgeView badgeView;

    @ViewInject(R.id.btnComment)
    private ImageView btnComment;
    @ViewInject(R.id.btnCollect)
    private CheckBox btnCollect;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.webView)
    private WebView webView;
    /**
     * Read from the "fmId" extra in initView, defaulting to 0 when the extra is absent.
     */
    private int fmId;
    /**
     * Stays null until PullDataDetailAsyn succeeds; share and collect return early while it is
     * null, and init and setBadgeView expect it set.
     */
    private Fm fm;
    /**
     * Set only after the WebView was paused, so onResume resumes it only after a matching pause.
     */
    boolean isOnPause = false;
    @ViewInject(R.id.edit_comment)
    private EditText edit_comment;

    @ViewInject(R.id.mErrorLayout)
    private EmptyLayout mErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ViewUtils.inject(this);
        this.context = this;
        // The badge is anchored to the comment button and shows the comment count set in
        // setBadgeView.
        this.badgeView = new BadgeView(this, this.btnComment);
        badgeView.setTextSize(8);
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
        if (fm == null) {
            return;
        }
        // The shared link is the same fmDetail URL that init loads into the WebView.
        String initUrl = ServerAPI.getInstance(this).fmDetail(fm.getId());
        ShareSDKUtils.share(this, initUrl, "健心家园－FM", fm.getTitle());
    }

    /**
     * Builds the Intent that starts this screen with the "fmId" extra read back in initView; being
     * static with a Context argument, it does not replace the no-argument getIntent() that
     * initView calls.
     */
    public static Intent getIntent(Context context, int fmId) {
        Intent intent = new Intent(context, FMCommentListActivity.class);
        intent.putExtra("fmId", fmId);
        return intent;
    }

    private void initView() {
        this.btnRight.setVisibility(View.VISIBLE);
        this.btnRight.setImageResource(R.drawable.icon_share_new);
        this.fmId = getIntent().getIntExtra("fmId", 0);
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_discover_video_comment_list_header, null);
        // A second injection pass against the inflated header binds annotated fields whose views
        // live in that header layout rather than the content view.
        ViewUtils.inject(this, headerView);
        listView.addHeaderView(headerView, null, true);
        this.adapter = new DynamicAdapter(this, list, false, false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
        // Registered here and unregistered in onDestroy, so the two calls stay paired.
        adapter.registerBroadcastReceiver();
        // Fetches the FM detail; init() runs only if this succeeds.
        new PullDataDetailAsyn().execute();
    }

    private void setBadgeView() {
        // Any positive count is shown as text, e.g. 3 shows "3"; zero or less hides the badge.
        if (fm.getTweetNum() > 0) {
            badgeView.setText(String.valueOf(fm.getTweetNum()));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    @SuppressLint("JavascriptInterface")
    private void init() {
        this.btnRight.setVisibility(View.VISIBLE);
        this.btnRight.setImageResource(R.drawable.icon_share_new);
        setBadgeView();
        txt_title.setText(fm.getTitle());
        final String initUrl = ServerAPI.getInstance(this).fmDetail(fm.getId());
        // The collect box mirrors the server flag: checked only when isCollect is 1.
        this.btnCollect.setChecked(fm.getIsCollect() == 1);
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //绑定接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new Object() {
            }, "interface");
        }
        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient() {
        });

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Followed links load in this same WebView; returning true tells the WebView the
                // host has handled the URL, and the title bar is updated from the view.
                view.loadUrl(url);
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
                // Page start and page finish move the error layout between two states, so the
                // layout follows each load.
                mErrorLayout.setErrorType(4);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mErrorLayout.setErrorType(2);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String fullUrl) {
                // The WebView's error description is passed to the error layout for display.
                mErrorLayout.setErrorMessage(description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops any load that hits an SSL error.
                handler.cancel();
            }
        });
        // The load is queued on the view's message queue rather than run at once.
        webView.post( new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(initUrl);
            }
        });
        edit_comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, final KeyEvent event) {
                // Only the ENTER key-down submits; key-up and other keys return false so the
                // EditText still handles them itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        ) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is read here on the UI thread, because doInBackground must not
                    // touch views.
                    final String content = edit_comment.getText().toString();

                    new AsyncTask<Void, Void, ResponseBean<String>>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ProgressBox.show(context, "正在保存，请稍后...");
                        }

                        @Override
                        protected ResponseBean<String> doInBackground(Void... params) {
                            String json = ServerAPI.getInstance(context).fmTweetAdd(fm.getId(), fm.getTitle(), content, 0);
                            ResponseBean<String> responaBean = null;
                            try {
                                responaBean = new ResponseBean<String>(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return responaBean;
                        }

                        @Override
                        protected void onPostExecute(ResponseBean<String> responseBean) {
                            super.onPostExecute(responseBean);
                            ProgressBox.disMiss();
                            // A null response means the JSON could not be parsed and is reported
                            // the same way as a network problem.
                            if (responseBean == null || responseBean.isNetProblem()) {
                                ToastBox.show(context, R.string.net_problem);
                            } else if (responseBean.isFailure()) {
                                ToastBox.show(context, responseBean.getMsg());
                            } else {
                                edit_comment.setText("");
                                ToastBox.show(context, "评论成功");
                                // The new comment comes back under "tweet" and goes to the top of
                                // the list; the local count is raised by one (e.g. 4 to 5) so the
                                // badge matches without reloading the detail.
                                Dynamic dynamic = new Gson().fromJson(responseBean.optString("tweet"), Dynamic.class);
                                list.add(0, dynamic);
                                adapter.notifyDataSetChanged();
                                fm.setTweetNum(fm.getTweetNum() + 1);
                                setBadgeView();
                            }
                        }
                    }.execute();

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // While a load is in flight, only the indicator is stopped; otherwise nextId is reset to 0
        // so the result replaces the list.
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
        } else {
            // With no pages left, the indicator is stopped and the finished text shown instead of
            // requesting again.
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                new PullData().execute();
            }
        }
    }

    @OnClick(R.id.btnComment)
    private void btnComment(View v) {
        // The button toggles position: away from the top it jumps to the top, and at the top it
        // jumps past the headers to the first comment.
        if (!Utility.isListViewReachTopEdge(this.listView)) {
            listView.setSelection(0);
        } else {
            if (adapter.getCount() > 0) {
                listView.setSelection(2); // 2:列表有两个头部，一是ListView本身的头，二是添加的Header
            } else {
                // Here the count is 0, so this selects position 0.
                listView.setSelection(adapter.getCount());
            }
        }
    }

    @OnClick(R.id.btnCollect)
    private void collect(View v) {
        // The click has already toggled the checkbox; with no detail loaded it is toggled back and
        // no request is sent.
        if (fm == null) {
            btnCollect.toggle();
            return;
        }
        // The server reply decides the state: on failure the box is reset from fm, undoing the
        // click's toggle, and on success the local flag flips.
        new AsyncTask<Void, Void, ResponseBean<String>>() {

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).fmCollect(fmId);
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                if (responseBean == null || responseBean.isNetProblem()) {
                    btnCollect.setChecked(fm.getIsCollect() == 1);
                    ToastBox.show(context, R.string.net_problem);
                    return;
                } else if (responseBean.isFailure()) {
                    btnCollect.setChecked(fm.getIsCollect() == 1);
                    ToastBox.show(context, responseBean.getMsg());
                    return;
                }
                // Success flips the stored flag, e.g. isCollect 1 becomes unchecked and 0, and 0
                // becomes checked and 1.
                if (fm.getIsCollect() == 1) {
                    btnCollect.setChecked(false);
                    fm.setIsCollect(0);
                    ToastBox.show(context, "已取消收藏");
                } else {
                    btnCollect.setChecked(true);
                    fm.setIsCollect(1);
                    ToastBox.show(context, "收藏成功");
                }
            }
        }.execute();
    }

    /**
     * Loads the FM detail for fmId; on any failure fm stays null, so the page stays without web
     * content and share and collect do nothing.
     */
    class PullDataDetailAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {


        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).fmDataDetail(fmId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            if (responseBean != null && responseBean.isSuccess()) {
                fm = new Gson().fromJson(responseBean.optString("data"),
                        Fm.class);
                init();
            }
        }
    }

    /**
     * Loads one page of comments using the current nextId and pageSize, then appends it, or
     * replaces the list when nextId was 0.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore is optimistically reset here and recalculated when a page arrives.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... arg0) {
            String json = ServerAPI.getInstance(context).fmTweetPage(fmId,
                    nextId, pageSize);
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // The flag and both list indicators are cleared whatever the outcome, so the next pull
            // can start.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),
                    "yyyy-MM-dd HH:mm"));

            // nextId still holds the value sent, so 0 marks a refresh or first load and the old
            // list is cleared even if the request then fails.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {
                // The server's cursor and page size replace the local ones for the next call.
                nextId = result.optInt("nextId");
                pageSize = result.optInt("pageSize");
                Gson gson = new Gson();
                List<Dynamic> tempList = gson.fromJson(
                        result.optString("list"),
                        new TypeToken<List<Dynamic>>() {
                        }.getType());
                // With pageSize 20 and 12 items returned, hasMore becomes false and later pulls
                // stop.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows return items that are not Dynamic, so the type check skips clicks on them.
        if (parent.getAdapter().getItem(position) instanceof Dynamic) {
            Dynamic dynamic = (Dynamic) parent.getAdapter()
                    .getItem(position);
            // 点击具体的动态查看动态详细
            Intent i = DynamicDetailActivity.getIntent(this, dynamic,
                    position - 1);  //position 减一是因为有一个表头
            startActivity(i);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // 防止WebView.onPause()方法的异常.
            if (this.webView != null) {
                // WebView.onPause is called through reflection; any failure is printed and
                // ignored, leaving isOnPause false so onResume skips the resume.
                Method onPause = WebView.class.getMethod("onPause");
                onPause.invoke(webView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The WebView is resumed only after a successful pause, and the flag is then cleared.
            if (isOnPause) {
                if (this.webView != null) {
                    Method onResume = WebView.class
                            .getMethod("onResume");
                    onResume.invoke(webView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // On destroy the WebView gets zoom controls turned on and is hidden, and the field is
            // cleared on the Timer's thread after the zoom-controls timeout.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    webView = null;
                }
            };
            timer.schedule(task, timeout);
        }
        isOnPause = false;
        // Matches the registerBroadcastReceiver call in initView.
        adapter.unregisterBroadcastReceiver();
    }
}
