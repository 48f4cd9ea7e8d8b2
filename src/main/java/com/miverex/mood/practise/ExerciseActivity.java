/*
 * Runs a training exercise as a web page and turns page navigation into app events. Callers build
 * the launch intent with getIntent. init reads those extras back, shows the info button when an
 * exercise model exists, enables JavaScript and loads the exercise URL from ServerAPI. Each page
 * start sets the error layout to type 2 and each finish sets it to type 4. When a URL containing
 * "subAnswer" starts loading, the activity opens the submit-success screen, broadcasts a home page
 * refresh and closes. The info and history buttons pass trainId on to the template and history
 * screens.
 */
package com.miverex.mood.practise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.mine.TrainLogHistoryActivity;
import com.miverex.mood.widget.EmptyLayout;

/**
 * 测试练习Activity（网页）
 *
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ExerciseActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.btnInfo)
    private ImageView btnInfo;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    /**
     * planId, trainId and isTrainTool build the exercise URL, for the first load and for the retry
     * after an error.
     */
    private int trainId;
    private int planId;
    private int isTrainTool;

    private boolean isDailyModule;
    private int type;

    /**
     * Makes sure a failing page is reloaded at most once per activity instance instead of retrying
     * in a loop.
     */
    private boolean reloadedAfterError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        ViewUtils.inject(this);

        init();
    }


    @OnClick(2131296375)
    private void btnInfo(View view) {
        Intent intent = ExerciseModuleActivity.getIntent(this, trainId);
        startActivity(intent);
    }

    @OnClick(2131296437)
    private void txtHistory(View view) {
        // The history screen also needs isDailyModule and type, which come only from the launch
        // intent.
        Intent intent = TrainLogHistoryActivity.getIntent(this, trainId,isDailyModule,type);
        startActivity(intent);
    }

    /**
     * The keys written here must match the ones init reads. An extra left out falls back to 0 or
     * false there.
     */
    public static Intent getIntent(Context context, int planId, int trainId, int hasExerciseModel, int isTrainTool, boolean isDailyModule, int type) {
        Intent intent = new Intent();
        intent.setClass(context, ExerciseActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("trainId", trainId);
        intent.putExtra("hasExerciseModel", hasExerciseModel);
        intent.putExtra("isTrainTool", isTrainTool);
        intent.putExtra("isDailyModule", isDailyModule);
        intent.putExtra("type", type);
        return intent;
    }

    private void init() {
        planId = getIntent().getIntExtra("planId", 0);
        trainId = getIntent().getIntExtra("trainId", 0);
        isTrainTool = getIntent().getIntExtra("isTrainTool", 0);
        // Only decides whether the info button is shown, so it is not kept as a field.
        int hasExerciseModel = getIntent().getIntExtra("hasExerciseModel", 0);

        isDailyModule = getIntent().getBooleanExtra("isDailyModule", false);
        type = getIntent().getIntExtra("type", 0);

        // The button is only ever made visible here. Otherwise its visibility is whatever the
        // layout sets.
        if (hasExerciseModel == 1) {
            btnInfo.setVisibility(View.VISIBLE);
        }

        WebSettings webSettings = webView.getSettings();

        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        // 支持自动JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mErrorLayout.setErrorType(4);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mErrorLayout.setErrorType(2);
                // The check runs when a page starts, without waiting for it to load. Any URL
                // containing this text ends the exercise.
                if (url.contains("subAnswer")) {
                    //训练提交成功
                    Intent intent = new Intent(ExerciseActivity.this, SubmitSuccessActivity.class);
                    intent.putExtra("trainId", trainId);
                    startActivity(intent);

                    // This broadcast carries only the action and no extras.
                    Intent action = new Intent("home_page_refresh");
                    sendBroadcast(action);

                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On the first load error the exercise URL is requested again, once, from the start with the same
                // planId, trainId and isTrainTool. The error layout then shows type 5.
                if (!reloadedAfterError) {
                    reloadedAfterError = true;
                    webView.loadUrl(ServerAPI.getInstance(ExerciseActivity.this).trainExercise(planId, trainId, isTrainTool));
                }
                mErrorLayout.setErrorType(5);
            }

        });

        // The first load must come after the clients are set above, so that onPageStarted and
        // onReceivedError see this navigation.
        webView.loadUrl(ServerAPI.getInstance(this).trainExercise(planId, trainId, isTrainTool));
    }

    @OnClick(2131296373)
    private void goBack(View view) {
        finish();
    }

}
