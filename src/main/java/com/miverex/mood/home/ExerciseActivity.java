/*
 * Shows one training exercise as a web page and reacts to where that page navigates. getIntent
 * packs the ids and flags, and init reads them back, turns on JavaScript and loads the URL that
 * ServerAPI.trainExercise builds from planId, trainId and isTrainTool. The WebViewClient watches
 * page starts: a URL containing "subAnswer" marks a submitted exercise. For isTrainTool 0 an
 * AsyncTask then records points, broadcasts a home refresh and opens CBTFinishActivity before
 * closing; for any other value the screen just closes. The header buttons open the reference
 * template or the training history for the same trainId.
 */
package com.miverex.mood.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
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
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.home.cbt.CBTFinishActivity;
import com.miverex.mood.mine.TrainLogHistoryActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.EmptyLayout;

import org.json.JSONException;

/**
 * 进入训练详细界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class ExerciseActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.btnInfo)
    private ImageView btnInfo;

    /**
     * Read once in init from the intent and reused for both the initial load and the reload in
     * onReceivedError.
     */
    private int planId;
    private int trainId;
    private int isTrainTool;

    private Context context;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    private int type;
    private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		ViewUtils.inject(this);

        context = this;
		init();
	}

    @OnClick(R.id.btnInfo)
    private void btnInfo(View view){
        // trainId is already set here, because init runs in onCreate before any click can arrive.
        Intent intent = ExerciseModuleActivity.getIntent(this, trainId);
        startActivity(intent);
    }

    @OnClick(R.id.txtHistory)
    private void txtHistory(View view){
        Intent intent = TrainLogHistoryActivity.getIntent(this, trainId, isDailyModule, type);
        startActivity(intent);
    }

    /**
     * Read from the intent in init and passed on to the history screen.
     */
    private boolean isDailyModule;

	/**
	 * Builds the only intent shape init understands; the extra keys here must match the ones init
	 * reads, and any missing extra falls back to 0, false or null.
	 */
	public static Intent getIntent(Context context, int planId, int trainId,
                                   int hasExerciseModel, int isTrainTool, boolean isDailyModule,
                                   int type, String title){
		Intent intent = new Intent();
		intent.setClass(context, ExerciseActivity.class);
		
		intent.putExtra("planId", planId);
		intent.putExtra("trainId", trainId);
		intent.putExtra("hasExerciseModel", hasExerciseModel);
		
		intent.putExtra("isTrainTool", isTrainTool);
        intent.putExtra("isDailyModule", isDailyModule);

        intent.putExtra("type", type);
        intent.putExtra("title", title);

		return intent;
	}
	
	private void init() {
        planId = getIntent().getIntExtra("planId", 0);
        trainId = getIntent().getIntExtra("trainId", 0);
        isTrainTool = getIntent().getIntExtra("isTrainTool", 0);
        int hasExerciseModel = getIntent().getIntExtra("hasExerciseModel", 0);

        isDailyModule = getIntent().getBooleanExtra("isDailyModule", false);

        type = getIntent().getIntExtra("type", 0);

        // May be null when the intent lacks it; it is passed on unchanged to CBTFinishActivity.
        title = getIntent().getStringExtra("title");

        // The template button is shown only when hasExerciseModel is 1; otherwise it keeps the
        // visibility the layout gives it.
        if(hasExerciseModel == 1){
            btnInfo.setVisibility(View.VISIBLE);
        }


		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.setWebChromeClient(new WebChromeClient());
        
        // setMixedContentMode exists only from API 21, hence the version check; it lets secure
        // pages load plain-http resources.
        if (Build.VERSION.SDK_INT >= 21) {
        	webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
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
				
				// The check runs when a load starts, so a submission is caught before the next
				// page renders.
				if(url.contains("subAnswer")){

                    // The integral request happens only for isTrainTool 0; DailyModulesActivity
                    // sends 0 only for type 23.
                    if(isTrainTool == 0){//学习单元
                        new AsyncTask<Void, Void, ResponseBean<String>>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                ProgressBox.show(context, "请稍后...");
                            }

                            @Override
                            protected ResponseBean<String> doInBackground(Void... params) {
                                String json = ServerAPI.getInstance(context).integralAdd(2);
                                ResponseBean<String> responseBean = null;
                                try {
                                    responseBean = new ResponseBean<String>(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return responseBean;
                            }

                            @Override
                            protected void onPostExecute(ResponseBean<String> responseBean) {
                                super.onPostExecute(responseBean);
                                ProgressBox.disMiss();
                                // The refresh broadcast is sent before the null check, so the home
                                // page refreshes even when the integral request fails.
                                Intent data = new Intent("home_page_refresh");
                                sendBroadcast(data);
                                // A null response from a JSON parse failure ends here: no finish
                                // screen is shown and the exercise screen stays open.
                                if (responseBean == null) {
                                    return;
                                }

                                int integral = responseBean.optInt("integral");
                                int totalIntegral = responseBean.optInt("totalIntegral");
                                int hasAddEnercyCurrency = responseBean.optInt("hasAddEnercyCurrency");
                                // A value of 1 also triggers the get_money_broad_cast broadcast.
                                if (hasAddEnercyCurrency == 1) {// 如果有领到能量币.就通知必须要弹框
                                    Intent getMoneybroad = new Intent("get_money_broad_cast");
                                    sendBroadcast(getMoneybroad);
                                }

                                Intent intent = CBTFinishActivity.getIntent(context, title, integral, totalIntegral, true, trainId);
                                startActivity(intent);
                                // Closing here leaves the finish screen in place of the exercise
                                // page in the back stack.
                                finish();
                            }
                        }.execute();
                    } else {
                        finish();
                    }
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error on another page reloads the exercise URL built from the same ids;
				// an error on the exercise URL itself only shows the error state.
				String exerciseUrl = ServerAPI.getInstance(ExerciseActivity.this)
                        .trainExercise(planId, trainId, isTrainTool);
				if (!exerciseUrl.equals(failingUrl)) {
					webView.loadUrl(exerciseUrl);
				}
                mErrorLayout.setErrorType(5);
			}
		});
		
		// This first load also passes through onPageStarted, which sets the loading state.
		webView.loadUrl(ServerAPI.getInstance(this)
                .trainExercise(planId, trainId, isTrainTool));
	}
	
	@OnClick(R.id.goBack)
    private void goBack(View view){
        finish();
    }

}
