/*
 * Collects free-text feedback and submits it to the server. Blank input is rejected with a toast
 * before any request is made. Otherwise an AsyncTask shows a progress box, sends the text through
 * ServerAPI.feedBack in the background, then dismisses the box on the main thread and reports the
 * outcome. Only success closes the screen, so after a network problem or server failure the typed
 * text stays for a retry.
 */
package com.miverex.mood.other;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

/**
 * 用户意见提交
 */
public class SuggestionActivity extends BaseActivity {

    private Context context;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestion_activity);
        ViewUtils.inject(this);
        context = this;
    }

    @OnClick(R.id.btn_go_back)
    private void goBack(View v) {
        finish();
    }

    @OnClick(R.id.btnSubmit)
    private void submit(View v) {
        // Final so the anonymous task can read it in doInBackground; it holds the text as it was
        // at tap time.
        final String content = edit_content.getText().toString();
        if (StringUtils.isBlankOrNull(content)) {
            ToastBox.show(context, "请输入您的宝贵意见");
            return;
        } else {
            new AsyncTask<Void, Void, ResponseBean<String>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressBox.show(context, "正在提交数据，请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    String json = ServerAPI.getInstance(context).feedBack(content);

                    ResponseBean<String> responseBean = null;
                    try {
                        // A JSONException leaves the bean null, which is shown as the
                        // network-problem toast.
                        responseBean = new ResponseBean<>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseBean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    super.onPostExecute(result);
                    ProgressBox.disMiss();
                    if (result == null || result.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                        return;
                    }
                    // isFailure and isSuccess are tested separately, so a response that is neither
                    // only dismisses the progress box and leaves the screen open.
                    if (result.isFailure()) {
                        ToastBox.show(context, result.getMsg());
                        return;
                    }
                    if (result.isSuccess()) {
                        ToastBox.show(context, "提交成功");
                        finish();
                    }
                }
            }.execute();
        }
    }
}
