/*
 * Shows a web page in a WebView, using the URL that ServerAPI builds from the integer "type"
 * extra. getIntent is the matching builder for that extra. Views and the back-button click are
 * bound by lidroid ViewUtils injection in onCreate.
 */
package com.miverex.mood.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;

public class ForeignerResearchActivity extends BaseActivity {
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foreigner_research);
        ViewUtils.inject(this);
        // Needs injection done first, since it uses the injected txt_title and webView.
        initView();
    }

    @OnClick(R.id.imgBtnBack)
    private void goBack(View view) {
        finish();
    }

    private void initView() {
        // Defaults to 0 when the Intent was not built by getIntent.
        int type = getIntent().getIntExtra("type", 0);
        txt_title.setText("国外研究");
        webView.loadUrl(ServerAPI.getInstance(this).materialResearchDetail(type));
    }

    /**
     * Puts the "type" extra that initView reads back; the key must match.
     */
    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, ForeignerResearchActivity.class);
        intent.putExtra("type", type);
        return intent;
    }
}
