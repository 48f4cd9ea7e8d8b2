/*
 * Shows a guide menu whose buttons open V4SpecialTrainActivity with the numeric argument 2 or 3,
 * or open a web page in WebCommonActivity, while its back button finishes the activity.
 */
package com.miverex.mood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.home.V4SpecialTrainActivity;
import com.miverex.mood.home.WebCommonActivity;

public class DefinitiveGuideActivity extends BaseActivity {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_difinitive_guide);
        // Injection runs after setContentView and before initView, which uses txt_title.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        txt_title.setText("权威指南");
    }

    @OnClick(R.id.btn_goBack)
    private void goBacK(View view) {
        finish();
    }

    @OnClick(R.id.btn_depressed)
    private void btnDepressed(View view) {
        Intent intent = V4SpecialTrainActivity.getIntent(this, 2);
        startActivity(intent);
    }

    @OnClick(R.id.btn_anxious)
    private void btnAnxious(View view) {

        Intent intent = V4SpecialTrainActivity.getIntent(this, 3);
        startActivity(intent);
    }

    @OnClick(R.id.btn_danger_hot_line)
    private void btnDangerHotline(View view) {
        // Opens a fixed web page under a fixed title; the last argument passed to
        // WebCommonActivity.getIntent is false.
        Intent intent = WebCommonActivity.getIntent(this, "危机干预热线", "http://mp.weixin.qq.com/s/mFsNBbnY0NvtNUTkq4_i2Q", false);
        startActivity(intent);
    }
}
