/*
 * Opens the server's web page for one training log in a WebView, using the trainLogId extra that
 * getIntent stores and ServerAPI turns into a URL. The back button only finishes the screen.
 */
package com.miverex.mood.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;

/**
 * One training log, shown as the server's page for it.
 */
public class TrainLogDetailActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    /**
     * Callers should build the launch intent here so that the extra keys match the ones onCreate
     * reads.
     */
    public static Intent getIntent(Context context, int trainLogId, int trainId) {
        Intent intent = new Intent(context, TrainLogDetailActivity.class);
        intent.putExtra("trainLogId", trainLogId);
        intent.putExtra("trainId", trainId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_log_detail);
        // Injection must come after setContentView, because the @ViewInject fields are looked up
        // in the inflated layout and stay null before it.
        ViewUtils.inject(this);
        // JavaScript is switched on before loadUrl so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing trainLogId extra falls back to 0, and that 0 is still sent to trainLogDetail.
        webView.loadUrl(ServerAPI.getInstance(this).trainLogDetail(getIntent().getIntExtra("trainLogId", 0)));
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view) {
        finish();
    }
}
