/*
 * Shows one article's detail page in a WebView and lets the user comment on it, add it to or
 * remove it from the collection, and share it. The Article arrives as a serializable Intent extra,
 * built by the static getIntent factory, and init derives the page URL from its id, loads it and
 * wires every listener. The web client keeps the title bar and the error layout in step with page
 * loading, while comment posting and collecting each run a server call on an AsyncTask and report
 * the result with a toast. The lifecycle methods pause, resume and destroy the WebView, and
 * sharing builds its links from the same page URL.
 */
package com.miverex.mood.discovery.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Article;
import com.miverex.mood.utils.FolderUtils;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.readystatesoftware.viewbadger.BadgeView;

import java.net.URLEncoder;

import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class ArticleWebActivity extends BaseActivity {
    /**
     * Read from the "article" extra in init; the comment, collect and share actions all use its
     * id, title and collect flag, and collect updates that flag after each successful server call.
     */
    Article article;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.btnComment)
    private ImageView btnComment;
    @ViewInject(R.id.btnCollect)
    private CheckBox btnCollect;
    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;
    @ViewInject(R.id.edit_comment)
    private EditText edit_comment;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.webView)
    private WebView webView;

    /**
     * Badge on the comment button showing the article's tweet count; it is shown only when that
     * count is above zero.
     */
    private BadgeView badgeView;
    private Context context;
    /**
     * Prefix for every shared link; the URL-encoded page address is appended to it, for example
     * "...share/web?url=" plus the encoded webUrl.
     */
    private static String shareUrl = "http://www.share.example/Water/share/web?url=";

    /**
     * Set once in init from ServerAPI.articleDetail; onReceivedError reloads it, and share builds
     * all its links from it.
     */
    String webUrl = "";
    /**
     * Read from the "title" extra and used only as the share title; the getIntent factory sets no
     * such extra, so a launch through it leaves this null and share falls back to the article
     * title.
     */
    String title = "";

    //是否被暂停，以便恢复
    boolean isOnPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_web);
        ViewUtils.inject(this);
        context = this;
        init();
    }

    /**
     * Builds the only launch Intent this class provides; Article must be Serializable because init
     * reads it back with getSerializableExtra.
     */
    public static Intent getIntent(Context context, Article article) {
        Intent intent = new Intent();
        intent.setClass(context, ArticleWebActivity.class);
        intent.putExtra("article", article);
        return intent;
    }


    @SuppressLint("JavascriptInterface")
    private void init() {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_share_new);


        // May be null; only share reads it, and share checks for null.
        title = getIntent().getStringExtra("title");
        badgeView = new BadgeView(this, btnComment);
        article = (Article) getIntent().getSerializableExtra("article");
        txt_title.setText(article.getTitle());
        webUrl = ServerAPI.getInstance(this).articleDetail(article.getId());
        // Count of zero or less leaves the badge hidden.
        if(article.getTweetNum() >0){
        badgeView.setText(String.valueOf(article.getTweetNum()));
        badgeView.setTextSize(8f);
        badgeView.setBadgeMargin(0, -1);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badgeView.show();}

        // The collect checkbox mirrors the article's stored flag, where 1 means collected and any
        // other value means not collected.
        if (article.getIsCollect() == 1) {
            btnCollect.setChecked(true);
        } else {
            btnCollect.setChecked(false);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The interface object declares no methods, so pages get a named object with nothing to
        // call; it is added only on API 17 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new Object() {
            }, "interface");
        }
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigated link is loaded inside this same WebView rather than handed to
                // another app; returning true tells WebView the load is already handled.
                view.loadUrl(url);
                txt_title.setText(view.getTitle());
                return true;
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
                // Page finished: the title bar takes the page's own title and the error layout is
                // switched to state 4; onPageStarted switches it to 2 and onReceivedError to 5.
                mErrorLayout.setErrorType(4);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mErrorLayout.setErrorType(2);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A failing sub-page sends the view back to the article URL; when the article URL
                // itself fails it is not reloaded, which avoids a reload loop, and the error state
                // is shown.
                if (!webUrl.equals(failingUrl)) {
                    webView.loadUrl(webUrl);
                }
                mErrorLayout.setErrorType(5);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });
        // Initial load; the listeners above must be set first so onPageStarted and onPageFinished
        // fire for this load.
        webView.loadUrl(webUrl);

        edit_comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends the comment on key-down only, so the matching key-up does not post
                // it a second time.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //点击完毕之后需要关闭掉键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Read on the UI thread before the task starts, because doInBackground runs on
                    // a worker thread.
                    final String content = edit_comment.getText().toString();
                    new AsyncTask<Void, Void, ResponseBean<String>>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ProgressBox.show(context, "正在保存，请稍后...");
                        }

                        @Override
                        protected ResponseBean<String> doInBackground(Void... params) {
                            ResponseBean<String> obj = null;
                            String strjson = null;
                            strjson = ServerAPI.getInstance(context).articleTweetAdd(article.getId(),
                                    article.getTitle(), content, 0);
                            try {
                                // A reply that cannot be parsed leaves obj null, and onPostExecute
                                // treats a null result as a network problem.
                                obj = new ResponseBean<String>(strjson);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return obj;
                        }

                        @Override
                        protected void onPostExecute(ResponseBean<String> result) {
                            super.onPostExecute(result);
                            ProgressBox.disMiss();
                            if (result == null || result.isNetProblem()) {
                                ToastBox.show(context, R.string.net_problem);
                                return;
                            }
                            if (result.isFailure()) {
                                ToastBox.show(context, result.getMsg());
                            } else {
                                // The input box is cleared only after the server confirms the
                                // comment, so failed text stays for another try.
                                edit_comment.setText("");
                                ToastBox.show(context, "评论成功");
                            }
                        }
                    }.execute();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        /** 暂停网页中正在播放的视频 */
        try {
            if (webView != null) {
                // Reflection calls WebView.onPause to halt media and JavaScript; isOnPause is set
                // only after that call returns normally, so onResume resumes only a view that was
                // paused.
                webView.getClass()
                        .getMethod("onPause").invoke(webView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        /** 恢复网页中正在播放的视频.需要恢复才能继续执行网页中的JS程序 */
        try {
            // After a successful resume the flag is cleared, and it is also cleared when webView
            // is null; if the reflected call throws, the flag stays set and the next onResume
            // tries again.
            if (isOnPause) {
                if (webView != null) {
                    webView.getClass().getMethod("onResume")
                            .invoke(webView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy while the activity is still valid.
            webView.destroy();
        }
        super.onDestroy();
    }

    @OnClick(R.id.btnCollect)
    private void collect(View view) {
        // The checkbox has already toggled itself by the time this click runs; on failure it is
        // reset to the stored flag, and on success the stored flag is inverted to match.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                ResponseBean<String> obj = null;
                String strjson = null;
                strjson = ServerAPI.getInstance(context).articleCollect(article.getId());
                try {
                    obj = new ResponseBean<String>(strjson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return obj;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                if (result == null || result.isNetProblem()) {
                    // A null or network-problem result puts the checkbox back to the article's
                    // last confirmed state.
                    btnCollect.setChecked(article.getIsCollect() == 1);
                    ToastBox.show(context, R.string.net_problem);
                    return;
                }
                if (result.isFailure()) {
                    btnCollect.setChecked(article.getIsCollect() == 1);
                    ToastBox.show(context, result.getMsg());
                    return;
                }

                // The same server call is used both to collect and to uncollect; which one
                // happened is inferred from the flag held before the call, e.g. 1 becomes 0 with
                // the "cancelled" toast.
                if (article.getIsCollect() == 1) {
                    btnCollect.setChecked(false);
                    article.setIsCollect(0);
                    ToastBox.show(context, "已取消收藏");
                } else {
                    btnCollect.setChecked(true);
                    article.setIsCollect(1);
                    ToastBox.show(context, "收藏成功");
                }
            }
        }.execute();
    }

    @OnClick(R.id.btnComment)
    private void btnComment(View view) {

    }

    @OnClick(R.id.btnRight)
    private void share(View view) {

        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        String content = title != null ? title : article.getTitle();
        if (content.length() > 20) {
            content = content.substring(0, 19);
        }
        oks.setTitle(content);
        oks.setTitleUrl(shareUrl + URLEncoder.encode(webUrl));
        // text是分享文本
        oks.setText("健心阅读");
        // The launcher icon is written to a file so the share SDK can attach it by path; imagePath
        // is built from the app cache directory and the same file name passed to saveBitmap.
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        String fileName = "test.jpg";
        FolderUtils.saveBitmap(this, fileName, enableLogo);
        String imagePath = context.getCacheDir() + "/" + fileName;
        oks.setImagePath(imagePath);
        oks.setUrl(shareUrl + URLEncoder.encode(webUrl));
        // comment是我对这条分享的评论
        oks.setComment("健心家园");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl + URLEncoder.encode(webUrl));

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(cn.sharesdk.framework.Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                // For Sina Weibo only, the image is dropped and the text is replaced by the share
                // link, so that post carries the URL in its body.
                if (platform.getName().equals(SinaWeibo.NAME)) {
                    paramsToShare.setImagePath(null);
                    paramsToShare.setText(shareUrl + URLEncoder.encode(webUrl));
                }
            }
        });
        // 启动分享GUI

        oks.show(ArticleWebActivity.this);
    }


}
