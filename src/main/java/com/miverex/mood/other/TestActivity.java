/*
 * Shows one of a fixed set of web pages, chosen by the integer "flag" extra, and sets a matching
 * title for each. JavaScript is enabled, and link clicks load inside the same WebView instead of
 * being handed to another app.
 */
package com.miverex.mood.other;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;

/**
 * 落在网页里的小测试
 *
 */
public class TestActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A missing extra gives 0, which, like any value other than 1 to 3, matches no branch
        // below and leaves the title unchanged and the WebView blank.
        int flag = getIntent().getIntExtra("flag", 0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps all navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        if (flag == 1) {
            txt_title.setText("国际通用抑郁自评量表（SDS）");
            webView.loadUrl("https://www.wenjuan.com/s/uuaeI3/");
        } else if (flag == 2) {
            txt_title.setText("国际通用焦虑自评量表（SAS）");
            webView.loadUrl("https://www.wenjuan.com/s/f26RVb/");
        } else if (flag == 3){
            txt_title.setText("毕业生留言");
            webView.loadUrl("http://mp.weixin.qq.com/s?__biz=MjM5NDkyMzkxMA==&mid=218550559&idx=1&sn=4f186287dd09dffcb3e27a2c4e106c90#rd");
        }
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view){
        finish();
    }
}
