/*
 * Presents three choices: open SelectActivity, open TestGridActivity, or skip the exam. Skipping
 * calls ServerAPI.examSkip on a background thread behind a progress box, then opens MainActivity.
 * The activity registers itself with ActivityManager and listens for a broadcast whose arrival
 * finishes it; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.miverex.mood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.home.test.TestGridActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;

public class GuideActivity extends BaseActivity {

    /**
     * Finishes this activity whenever a broadcast matching the filter set in
     * registBroadcastReceiver arrives.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewUtils.inject(this);
        ActivityManager.getInstance().addActivity(this);
        init();
    }

    private void init() {
        registBroadcastReceiver();
    }

    @OnClick(R.id.btn_select)
    public void btnSelect(View view) {
        Intent intent = new Intent(this, SelectActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_test)
    public void test(View view) {
        Intent intent = new Intent(this, TestGridActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_jump)
    public void jump(View view) {
        AsyncTask<Void, Void, ResponseBean<String>> jumpTask = new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(GuideActivity.this, "正在加载数据，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {

                // The server reply is discarded and null is returned, so onPostExecute opens
                // MainActivity whether or not the call succeeded.
                ServerAPI.getInstance(GuideActivity.this).examSkip();
                return null;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> stringResponseBean) {
                super.onPostExecute(stringResponseBean);
                // The progress box is dismissed on the main thread before navigating.
                ProgressBox.disMiss();
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
            }
        };
        jumpTask.execute();
    }

    private void registBroadcastReceiver() {
        // Filters on this exact action string; only broadcasts sent with it reach the receiver.
        IntentFilter filter = new IntentFilter("com.miverex.mood.home.test.SelfExamTestStatisActivity");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made through init in onCreate, so the receiver does not
        // outlive the activity.
        unregisterReceiver(broadcastReceiver);
    }
}
