/*
 * Shows one article in a web view above a pull-to-refresh list of its comments, and lets the user
 * post a comment, collect the article and share it. onCreate wires the views and starts
 * PullArticleDetail. Only when that returns the article does initData load the page, set the
 * title, badge and collect box, and install the comment key listener, so article stays null until
 * then and the click handlers check it. Comments are paged by PullData through onRefresh and
 * onLoadMore, which share nextId, pageSize, hasMore and isRefresh with it. A posted comment goes
 * to the top of the shared list and raises the badge count.
 */
package com.miverex.mood.discovery.article;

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
import com.miverex.mood.bean.Article;
import com.miverex.mood.bean.Dynamic;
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

import org.json.JSONException;

/**
 * 文章评论列表
 */
public class CommentListActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private Context context;
    @ViewInject(R.id.listView)
    private XListView listView;
    private DynamicAdapter adapter;
    private List<Dynamic> list = new ArrayList<Dynamic>();
    /**
     * Cursor for the next comment page, taken from the server's nextId; 0 means the first page,
     * and PullData clears the list when a request was sent with 0.
     */
    int nextId = 0;
    /**
     * Page size sent with each request; replaced by the server's pageSize after each successful
     * page and used to judge whether more pages exist.
     */
    private int pageSize = 20;
    /**
     * Set false when a returned page is shorter than pageSize; while false, onLoadMore only stops
     * the footer and shows the end message.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task is in flight, from its onPreExecute to its onPostExecute, so
     * refresh or load-more gestures in that time start no second request.
     */
    private boolean isRefresh = false;
    /**
     * Article id from the launching intent, 0 when the extra is missing; both the page request and
     * the article request use it.
     */
    private int articleId;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.btnComment)
    private ImageView btnComment;
    @ViewInject(R.id.edit_comment)
    private EditText edit_comment;
    @ViewInject(R.id.btnCollect)
    private CheckBox btnCollect;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.webView)
    private WebView webView;

    private BadgeView badgeView;
    /**
     * Null until PullArticleDetail succeeds; share and collect check it before use.
     */
    private Article article;

    @ViewInject(R.id.mErrorLayout)
    private EmptyLayout mErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ViewUtils.inject(this);
        context = this;
        // The badge hangs on the comment button and shows the article's comment count, as set by
        // setBadgeView.
        badgeView = new BadgeView(this, btnComment);
        badgeView.setTextSize(8);
        badgeView.setBadgeMargin(0, -1);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        initView();
        // Fetches the article; initData runs only after it arrives.
        new PullArticleDetail().execute();
    }

    @OnClick({R.id.btnBack})
    private void goBack(View view) {
        finish();
    }

    private void initView() {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_share_new_black);
        articleId = getIntent().getIntExtra("articleId", 0);
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_header, null);
        // A second injection pass fills the annotated fields whose views are in the header layout,
        // which is inflated only here.
        ViewUtils.inject(this, headView);
        // The header is added with null data, so the wrapping adapter returns null for its row,
        // which onItemClick's instanceof check skips.
        listView.addHeaderView(headView, null, true);
        adapter = new DynamicAdapter(this, list, false, false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
        listView.setHeaderDividersEnabled(false);
        // Paired with unregisterBroadcastReceiver in onDestroy.
        adapter.registerBroadcastReceiver();
    }


    /**
     * Example: tweetNum 3 shows a badge reading 3; 0 or less hides it.
     */
    private void setBadgeView() {
        if (article.getTweetNum() > 0) {
            badgeView.setText(String.valueOf(article.getTweetNum()));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_share_new_black);
        // Title from the article data until onPageFinished replaces it with the loaded page's own
        // title.
        txt_title.setText(article.getTitle());
        setBadgeView();
        // The same URL form is used for sharing, and this is the page onReceivedError returns to.
        final String webUrl = ServerAPI.getInstance(this).articleDetail(articleId);
        // The box shows collected only for isCollect == 1; collect() later treats the article
        // field, not the box, as the recorded state.
        btnCollect.setChecked(article.getIsCollect() == 1);

        WebSettings webSettings = webView.getSettings();
        //不允许js代码
        webSettings.setJavaScriptEnabled(false);
        //允许js打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new Object() {
            }, "interface");
        }
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {

            /**
             * 防止加载网页时调起系统浏览器
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回false, 意味着当前的 WebView 处理该 url 的跳转行为.
                return false;
            }


            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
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

            // A load error on a followed link goes back to the article URL held in webUrl.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!webUrl.equals(failingUrl)) {
                    webView.loadUrl(webUrl);
                }
                mErrorLayout.setErrorMessage(description);
            }

            // Cancelling the handler stops loading any page whose certificate check fails.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        webView.loadUrl(webUrl);

        edit_comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so its key-up sends nothing; returning true
                // consumes the event, other keys fall through with false.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // The text is read on the UI thread before the background call starts.
                    final String content = edit_comment.getText().toString();
                    new AsyncTask<Void, Void, ResponseBean<String>>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ProgressBox.show(context, "正在保存，请稍后...");
                        }

                        @Override
                        protected ResponseBean<String> doInBackground(Void... voids) {
                            // Posts the comment against the loaded article; a JSON parse failure
                            // leaves bean null, which onPostExecute reports as a network problem.
                            String str = ServerAPI.getInstance(context).articleTweetAdd(article.getId(), article.getTitle(), content, 0);
                            ResponseBean<String> bean = null;
                            try {
                                bean = new ResponseBean<String>(str);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return bean;
                        }

                        @Override
                        protected void onPostExecute(ResponseBean<String> bean) {
                            super.onPostExecute(bean);
                            ProgressBox.disMiss();
                            if (bean != null && !bean.isNetProblem()) {
                                if (bean.isFailure()) {
                                    ToastBox.show(context, bean.getMsg());
                                } else {
                                    edit_comment.setText("");
                                    ToastBox.show(context, "评论成功");
                                    // The new comment comes back under tweet and is put at index 0
                                    // so it shows first; the count is then raised locally, e.g. a
                                    // badge of 4 becomes 5, without refetching the article.
                                    Dynamic tempDynamic = (new Gson()).fromJson(bean.optString("tweet"), Dynamic.class);
                                    list.add(0, tempDynamic);
                                    adapter.notifyDataSetChanged();

                                    article.setTweetNum(article.getTweetNum() + 1);
                                    setBadgeView();
                                }
                            } else {
                                ToastBox.show(context, R.string.net_problem);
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
     * Builds the launch intent; the articleId extra is what initView reads.
     */
    public static Intent getIntent(Context context, int detailId) {
        Intent it = new Intent();
        it.setClass(context, CommentListActivity.class);
        it.putExtra("articleId", detailId);
        return it;
    }

    /**
     * Pull-to-refresh resets nextId to 0 so the next response replaces the list; while a request
     * is running it only stops the footer.
     */
    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            nextId = 0;
            new PullData().execute();
        }
    }

    /**
     * Loads the page after nextId, unless a request is running or the last page came back short.
     */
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

    /**
     * Fetches one comment page for articleId starting at nextId, then appends it, or replaces the
     * list when nextId was 0.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore is reset per request and set false again only if this page comes back short.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String str = ServerAPI.getInstance(context).articleTweetPage(nextId, pageSize, articleId);
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<>(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> response) {
            super.onPostExecute(response);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Tests the nextId that was sent, before the response overwrites it; the list is
            // cleared here before the outcome of the request is checked.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (response != null && !response.isNetProblem()) {
                if (response.isFailure()) {
                    ToastBox.show(context, response.getMsg());
                } else if (response.isSuccess()) {
                    // Cursor and server page size are stored before the length check below, so the
                    // comparison uses the server's pageSize. Example: pageSize 20 with 12 comments
                    // returned sets hasMore false and shows the end message.
                    nextId = response.optInt("nextId");
                    pageSize = response.optInt("pageSize");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(response.optString("list"), new TypeToken<List<Dynamic>>() {
                    }.getType());
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }


    /**
     * Switches between article and comments: away from the top it scrolls to position 0; at the
     * top it jumps to position 2 when the adapter has comments, otherwise to adapter.getCount(),
     * which is then 0.
     */
    @OnClick({R.id.btnComment})
    private void btnComment(View view) {
        if (!Utility.isListViewReachTopEdge(listView)) {
            listView.setSelection(0);
        } else {
            if (adapter.getCount() > 0) {
                listView.setSelection(2);
            } else {
                listView.setSelection(adapter.getCount());
            }
        }
    }

    @OnClick({R.id.btnRight})
    private void share(View view) {
        if (article == null) {
            return;
        }
        ShareSDKUtils.share(this, ServerAPI.getInstance(this).articleDetail(article.getId()), "健心家园－文章", article.getTitle());
    }

    /**
     * The checkbox has already toggled when this runs, so with no article yet the toggle is
     * undone. After the request the box follows the article's isCollect: restored on null, network
     * problem or failure, or flipped together with isCollect on success.
     */
    @OnClick({R.id.btnCollect})
    private void collect(View view) {
        if (article == null) {
            btnCollect.setChecked(!btnCollect.isChecked());
            return;
        }
        new AsyncTask<Void, Void, ResponseBean<String>>() {

            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                String str = ServerAPI.getInstance(context).articleCollect(article.getId());
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<String>(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> bean) {
                super.onPostExecute(bean);
                if (bean == null || bean.isNetProblem()) {
                    btnCollect.setChecked(article.getIsCollect() == 1);
                    ToastBox.show(context, R.string.net_problem);
                } else if (bean.isFailure()) {
                    btnCollect.setChecked(article.getIsCollect() == 1);
                    ToastBox.show(context, bean.getMsg());
                } else if (article.getIsCollect() == 1) {
                    btnCollect.setChecked(false);
                    article.setIsCollect(0);
                    ToastBox.show(context, "取消收藏");
                } else {
                    btnCollect.setChecked(true);
                    article.setIsCollect(1);
                    ToastBox.show(context, "收藏成功");
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem goes through the list's wrapping adapter, so rows that are not Dynamic, such as
        // the header added in initView, are ignored; position minus one is passed on as the item's
        // index.
        if (parent.getAdapter().getItem(position) instanceof Dynamic) {
            Dynamic item = (Dynamic) parent.getAdapter().getItem(position);
            Intent intent = DynamicDetailActivity.getIntent(this, item, position - 1);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown, and afterwards the
        // adapter's receiver registered in initView is removed.
        webView.destroy();
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
    }

    /**
     * Loads the article's data; on success it parses data into article and calls initData, while a
     * null or failed response shows the error layout with a deleted-article message.
     */
    public class PullArticleDetail extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String str = ServerAPI.getInstance(context).articleDataDetail(articleId);
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<String>(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            if (bean != null && !bean.isFailure()) {
                if (bean != null && bean.isSuccess()) {
                    article = new Gson().fromJson(bean.optString("data"), Article.class);
                    initData();
                }
            } else {
                mErrorLayout.setErrorType(5);
                mErrorLayout.setErrorMessage("该文章已经被删除");
            }
        }
    }
}
