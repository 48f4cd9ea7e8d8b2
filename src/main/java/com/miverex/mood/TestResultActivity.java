/*
 * Shows the result of one exam-history entry as a web page, plus a text summary of scores and
 * levels. init reads the id from the intent, configures the WebView and starts PullData. It then
 * loads the result URL, and the WebViewClient callbacks switch mErrorLayout between states as the
 * page loads. The summary request and the page load run independently, so either can fail alone.
 * The buttons either finish, return to MainActivity (broadcasting a refresh when it is running),
 * or open GuideActivity.
 */
package com.miverex.mood;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

public class TestResultActivity extends BaseActivity {

    private Context context;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;
    @ViewInject(R.id.txt_depressedLevel)
    private TextView txt_depressedLevel;
    @ViewInject(R.id.txt_anxiousLevel)
    private TextView txt_anxiousLevel;
    @ViewInject(R.id.txt_depressedScore)
    private TextView txt_depressedScore;
    @ViewInject(R.id.txt_anxiousScore)
    private TextView txt_anxiousScore;


    //WebView加载web资源
    @ViewInject(R.id.webView)
    private WebView webView;

    /**
     * Taken from the "examHistoryId" extra and used for both the data request and the page URL; it
     * is 0 when the extra is missing.
     */
    int examHistoryId;
    /**
     * Read from the "fromHomePage" extra with 0 as the default.
     */
    int fromHomePage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        ViewUtils.inject(this);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        init();
    }

    /**
     * Builds the launch intent with only examHistoryId, so fromHomePage stays 0 for callers using
     * it; being static with parameters, it does not replace Activity.getIntent(), which init
     * calls.
     */
    public static Intent getIntent(Context context, int examHistoryId){
        Intent intent = new Intent(context,TestResultActivity.class);
        intent.putExtra("examHistoryId", examHistoryId);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(){
        fromHomePage = getIntent().getIntExtra("fromHomePage",0);
        examHistoryId = getIntent().getIntExtra("examHistoryId",0);


        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The summary request starts before the WebView client is set and runs alongside the page
        // load; its outcome only fills the text views.
        new PullData().execute();

        // Allows scripts in the loaded page to open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
                super.onFormResubmission(webView, dontResend, resend);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The page lifecycle owns the error layout: type 2 when loading starts, type 4
                // when it finishes, type 5 on a load error.
                mErrorLayout.setErrorType(4);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                mErrorLayout.setErrorType(2);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // super is not called here; the error only switches the layout to type 5.
                mErrorLayout.setErrorType(5);
            }
        });
        //    加载需要显示的网页
        webView.loadUrl(ServerAPI.getInstance(this).examExamHistoryResult(examHistoryId));
    }


    @OnClick(R.id.btnBack)
    private void goBack(View v) {
        this.finish();
    }

    @OnClick(R.id.btnHome)
    private void btnHome(View v) {
        // The refresh broadcast carries flags 3 and is only sent when MainActivity.isStart is
        // true; MainActivity is started either way, and this screen is not finished.
        if(MainActivity.isStart){
            Intent intent = new Intent();
            intent.setAction("home_page_refresh");
            intent.putExtra("flags", 3);
            this.sendBroadcast(intent);
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnUpdate)
    private void btnUpdate(View view){
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests a collection after teardown; the VM is free to ignore it.
        System.gc();
    }

    /**
     * Fetches the score summary; failures go to toasts rather than mErrorLayout, since the WebView
     * callbacks own that layout.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String json = ServerAPI.getInstance(context).examExamHistoryResultData(examHistoryId);
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<>(json);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            if(bean == null || bean.isNetProblem()){
                ToastBox.show(TestResultActivity.this,R.string.net_problem);
            }else if(bean.isFailure()){
                ToastBox.show(TestResultActivity.this,bean.getMsg());
            }else if(bean.isSuccess()){
                // All four values come from the "result" object; optInt gives 0 for a missing
                // score, so a depressedScore of 12 shows as "抑郁12分".
                int depressedScore = bean.optJSONObject("result").optInt("depressedScore");
                String depressedLevel = bean.optJSONObject("result").optString("depressedLevel");
                int anxiousScore = bean.optJSONObject("result").optInt("anxiousScore");
                String anxiousLevel = bean.optJSONObject("result").optString("anxiousLevel");
                txt_anxiousScore.setText("焦虑"+anxiousScore+"分");
                txt_anxiousLevel.setText(anxiousLevel);
                txt_depressedScore.setText("抑郁"+depressedScore+"分");
                txt_depressedLevel.setText(depressedLevel);

            }
        }
    }
}
