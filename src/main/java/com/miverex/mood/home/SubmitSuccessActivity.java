/*
 * Screen shown after a training is submitted. When it opens, it broadcasts "plan_list_refresh" so
 * a running PlanListActivity reloads. It also lets the user publish a text note for the training:
 * the note and trainId are posted in the background, and on success the returned Dynamic is
 * broadcast under "refresh_comment" and the screen closes.
 */
package com.miverex.mood.home;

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

/**
 * 说明：训练成功
 */
public class SubmitSuccessActivity extends BaseActivity {
    private Context context;
    /**
     * Read from the "trainId" extra in onCreate, with 0 when absent, and sent with every publish.
     */
    private int trainId;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;

    @OnClick(R.id.back_ll)
    private void goBack(View v) {
        finish();
    }

    @OnClick(R.id.btn_publish)
    private void btnPublish(View v) {
        // final so that the anonymous task can read it.
        final String content = edit_content.getText().toString();
        // Blank or null input shows a prompt and sends no request.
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
                    String str = ServerAPI.getInstance(context).trainAddTweet(trainId, content);
                    ResponseBean<String> result = null;
                    try {
                        result = new ResponseBean<String>(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                protected void onPostExecute(ResponseBean<String> result) {
                    super.onPostExecute(result);
                    // Dismissed before any branch, so the dialog closes on every outcome.
                    ProgressBox.disMiss();
                    if (result == null || result.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else {
                        if (result.isFailure()) {
                            ToastBox.show(context, result.getMsg());
                        } else {
                            if (result.isSuccess()) {
                                // The "data" payload is parsed into a Dynamic and attached under
                                // the key "dynamic" for receivers of "refresh_comment".
                                Dynamic dynamic = new Gson().fromJson(result.getData("data"), Dynamic.class);
                                Intent intent = new Intent("refresh_comment");
                                intent.putExtra("dynamic", dynamic);
                                sendBroadcast(intent);
                                ToastBox.show(context, "发布成功");
                                // Closes only on success; on failure the screen stays open with
                                // the text kept for another try.
                                finish();
                            }
                        }
                    }
                }
            }.execute();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_success);
        ViewUtils.inject(this);
        context = this;
        trainId = getIntent().getIntExtra("trainId", 0);

        //刷新列表
        Intent intent = new Intent("plan_list_refresh");
        // Sent each time this screen is created, whether or not anything is published afterwards.
        sendBroadcast(intent);
    }

}
