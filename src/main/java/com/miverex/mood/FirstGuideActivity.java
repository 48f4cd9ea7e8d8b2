package com.miverex.mood;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The first-run guide, shown once per new version; it ends at the login screen.
 */
public class FirstGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_guide);
        ViewUtils.inject(this);
    }

    @OnClick(R.id.btnStart)
    private void start(View view) {
        startActivity(LoginActivity.getIntent(this, true));
        finish();
    }
}
