/*
 * Loads the policy page into the web view from a URL that ServerAPI gives, then waits for one of
 * two buttons; each sets a result and finishes the screen.
 */
package com.miverex.mood;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;

/**
 * Shows the privacy policy before anything else runs. Accepting stores the acceptance and returns
 * result code 10001 to LaunchActivity; refusing closes the app.
 */
public class PrivatePolicyActivity extends BaseActivity {

    public static final int RESULT_ACCEPT = 10001;

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_policy);
        ViewUtils.inject(this);
        webView.loadUrl(ServerAPI.getInstance(this).readPrivePolicy());
    }

    @OnClick(R.id.btnAccept)
    private void accept(View view) {
        // The acceptance is saved before finishing, so it is stored whatever the caller does with
        // the result.
        SharedPreferenceAPI.getInstance(this).saveAccepPolicy(true);
        setResult(RESULT_ACCEPT);
        finish();
    }

    @OnClick(R.id.btnRefuse)
    private void refuse(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Back counts as refusing, so the screen never closes without a result.
     */
    @Override
    public void onBackPressed() {
        refuse(null);
    }
}
