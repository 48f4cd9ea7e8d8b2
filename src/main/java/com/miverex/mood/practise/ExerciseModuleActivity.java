/*
 * Shows a training's reference template as a web page, reusing the exercise layout. It hides that
 * layout's info button and history text, changes the header title, and loads the template URL
 * built from the trainId passed in through getIntent. No WebViewClient is set, so page loading
 * does not update the error layout.
 */
package com.miverex.mood.practise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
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
 * 练习模版Activity
 *
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ExerciseModuleActivity extends BaseActivity {

	@ViewInject(R.id.webView)
	private WebView webView;

	@ViewInject(R.id.error_layout)
	private EmptyLayout mErrorLayout;

	@ViewInject(R.id.txt_history)
	private TextView txt_history;
	@ViewInject(R.id.txt_header)
	private TextView txt_header;
	@ViewInject(R.id.btnInfo)
	private ImageView btnInfo;
	private int trainId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		ViewUtils.inject(this);
		// Set once before loading. Nothing later in this activity changes the error layout again.
		mErrorLayout.setErrorType(4);

		init();
	}

	public static Intent getIntent(Context context, int trainId) {
		Intent intent = new Intent();
		intent.setClass(context, ExerciseModuleActivity.class);
		intent.putExtra("trainId", trainId);
		return intent;
	}

	private void init() {
		btnInfo.setVisibility(View.GONE);
		txt_history.setVisibility(View.GONE);
		txt_header.setText("参考模版");
		// If the extra is missing, trainId is 0, and 0 is still passed to trainExerciseModule.
		trainId = getIntent().getIntExtra("trainId", 0);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(ServerAPI.getInstance(this).trainExerciseModule(trainId));
	}

	@OnClick(2131296373)
	private void goBack(View view) {
		finish();
	}

}
