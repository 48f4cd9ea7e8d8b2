/*
 * Shows the static activity_publish_about_info layout; its only behaviour is the back button,
 * bound by ViewUtils.inject through @OnClick, which finishes the screen.
 */
package com.miverex.mood.publish;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;

public class PublishAboatInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_about_info);
        ViewUtils.inject(this);
    }

    @OnClick(R.id.txt_goback)
    private void goBack(View view) {
        finish();
    }
}
