/*
 * Shows the app name and version on the about screen, with the version taken from DeviceUtil. The
 * back button finishes the screen.
 */
package com.miverex.mood.other;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.utils.DeviceUtil;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_version)
    private TextView txt_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView so the two TextViews are found in the inflated layout.
        ViewUtils.inject(this);
        txt_name.setText(R.string.app_name);
        // The version name is prefixed with the label "版本 ", so a version of 2.1 reads "版本 2.1".
        txt_version.setText("版本 " + DeviceUtil.getVersionName());
    }

    @OnClick(R.id.btn_go_back)
    private void goBack(View v) {
        finish();
    }
}
