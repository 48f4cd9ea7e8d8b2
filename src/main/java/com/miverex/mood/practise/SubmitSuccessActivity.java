/*
 * Lets the user post a written note tied to a training item. onCreate reads "trainId" (0 if
 * absent) and at once broadcasts "plan_list_refresh". The publish click rejects blank text;
 * otherwise an AsyncTask shows a progress box and calls ServerAPI.trainAddTweet off the main
 * thread. It then parses the reply into a ResponseBean. Back on the main thread it hides the box
 * and either shows an error or broadcasts the new post as "refresh_comment" and closes.
 */
package com.miverex.mood.practise;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

public class SubmitSuccessActivity extends BaseActivity {
	private Context context;
	@ViewInject(R.id.edit_content)
	private EditText edit_content;
	/**
	 * Taken from the "trainId" extra, 0 when missing, and sent with the posted text.
	 */
	private int trainId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_success);
		ViewUtils.inject(this);
		this.context = this;
		trainId = getIntent().getIntExtra("trainId", 0);
		// Sent when the screen is created, before the user posts anything.
		Intent intent = new Intent("plan_list_refresh");
		sendBroadcast(intent);
	}

	@OnClick(R.id.imgBack)
	private void goBack(View v) {
		finish();
	}

	@OnClick(R.id.btn_publish)
	// 点击发送按钮
	private void btnPublish(final View view) {
		// Final so the background task can capture it.
		final String content = edit_content.getText().toString();
		if (StringUtils.isBlankOrNull(content)) {
			ToastBox.show(context, "说说你的学习心得和感受");
		} else {
			new AsyncTask<Void, Void, ResponseBean<String>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					ProgressBox.show(context, "请稍后...");
				}

				@Override
				protected ResponseBean<String> doInBackground(Void... params) {
					String result = ServerAPI.getInstance(context)
							.trainAddTweet(trainId, content);
					// Stays null when the reply is not valid JSON; onPostExecute handles null the
					// same way as a network problem.
					ResponseBean<String> bean = null;
					try {
						bean = new ResponseBean<String>(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return bean;
				}

				@Override
				protected void onPostExecute(ResponseBean<String> bean) {
					super.onPostExecute(bean);
					ProgressBox.disMiss();
					if (bean == null || bean.isNetProblem()) {
						ToastBox.show(context, R.string.net_problem);
						return;
					}
					// A bean that is neither a failure nor a success gets no message and the
					// screen stays open.
					if (bean.isFailure()) {
						ToastBox.show(context, bean.getMsg());
					} else if (bean.isSuccess()) {
						// 发布成功，通知刷新动态
						Gson gson = new Gson();
						// The "data" field is parsed into a Dynamic and put in the broadcast as
						// the "dynamic" extra.
						Dynamic dynamic = gson.fromJson(bean.getData("data"),
								Dynamic.class);
						Intent broadcast_intent = new Intent(
								"refresh_comment");
						broadcast_intent.putExtra("dynamic", dynamic);
						SubmitSuccessActivity.this
								.sendBroadcast(broadcast_intent);
						ToastBox.show(context, "发布成功");
						finish();
					}
				}
			}.execute();
		}
	}

}
