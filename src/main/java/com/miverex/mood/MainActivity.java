package com.miverex.mood;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.miverex.mood.rongim.RongImUtils;

/**
 * The main screen. Its tabs hold the app's top-level pages.
 */
public class MainActivity extends BaseActivity {

    /** True while the main screen exists, so other screens know a refresh broadcast is heard. */
    public static boolean isStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        isStart = true;
    }

    @Override
    protected void onDestroy() {
        isStart = false;
        super.onDestroy();
    }

    /** Opens the customer-service chat. */
    public static void qustion() {
        RongImUtils.connectService(AppContext.context());
    }
}
