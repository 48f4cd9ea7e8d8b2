/*
 * Shows the reference template for one training in a WebView, reusing ExerciseActivity's layout.
 * getIntent stores only trainId. init hides the info button and history link that the layout
 * carries, sets the header text and loads the page from ServerAPI.trainExerciseModule(trainId).
 */
package com.miverex.mood.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.widget.EmptyLayout;

/**
 * 参考模版界面，复用ExerciseActivity的布局
 */
@SuppressLint("SetJavaScriptEnabled")
public class ExerciseModuleActivity extends BaseActivity{

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.btnInfo)
    private ImageView btnInfo;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    @ViewInject(R.id.txt_header)
    private TextView txt_header;

    @ViewInject(R.id.txt_history)
    private TextView txt_history;

    private int trainId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		ViewUtils.inject(this);

        // Set to 4 at once, because no WebViewClient is attached to change the state while the
        // page loads.
        mErrorLayout.setErrorType(4);

		init();
	}

	public static Intent getIntent(Context context, int trainId){
		Intent intent = new Intent();
		intent.setClass(context, ExerciseModuleActivity.class);

		intent.putExtra("trainId", trainId);

		return intent;
	}
	
	private void init() {
        // These controls belong to the exercise screen and are hidden because this screen has no
        // handlers for them.
        btnInfo.setVisibility(View.GONE);
        txt_history.setVisibility(View.GONE);
        txt_header.setText("参考模版");

		// Defaults to 0 when the activity is started without getIntent.
		trainId = getIntent().getIntExtra("trainId", 0);

        webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(ServerAPI.getInstance(this).trainExerciseModule(trainId));
	}
	
	@OnClick(R.id.goBack)
    private void goBack(View view){
        finish();
    }

}
