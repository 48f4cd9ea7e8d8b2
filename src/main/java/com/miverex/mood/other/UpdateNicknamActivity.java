/*
 * Lets the user change their nickname. The field is prefilled from stored preferences. When the
 * completed button is pressed, a blank entry is rejected; otherwise the new name is sent to the
 * server in an anonymous AsyncTask while a progress box is shown. On success the new name goes
 * back to the caller with result code 20 and the page closes; on failure a toast shows the reason.
 */
package com.miverex.mood.other;

import android.content.Context;
import android.content.Intent;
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
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

/**
 * 修改昵称页
 *
 */
public class UpdateNicknamActivity extends BaseActivity {

    @ViewInject(R.id.edit_nickName)
    private EditText edit_nickName;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nickname);

        ViewUtils.inject(this);
        context = this;

        // 设置用户昵称
        edit_nickName.setText(SharedPreferenceAPI.getInstance(context).getName());
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.edit_completed)
    private void finish(View view) {

        // Taken exactly as typed, without trimming; StringUtils decides whether it counts as
        // blank.
        final String nickName = edit_nickName.getText().toString();

        // Blank input stops here with a toast, and no request is sent.
        if (StringUtils.isBlankOrNull(nickName)) {
            ToastBox.show(context, "请输入昵称");
        } else {
            new AsyncTask<Void, Void, ResponseBean<String>>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shown before the request and dismissed at the start of onPostExecute,
                    // whatever the outcome.
                    ProgressBox.show(context, "请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    String json = ServerAPI.getInstance(context).modifyUserInfo(nickName);
                    ResponseBean<String> msg = null;
                    try {
                        // A parse failure is logged and yields null, which is reported as a
                        // network problem.
                        msg = new ResponseBean<String>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return msg;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    super.onPostExecute(result);
                    ProgressBox.disMiss();
                    if (result == null || result.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else if (result.isFailure()) {
                        // The server's own message is shown unchanged.
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {
                        Intent data = new Intent();
                        data.putExtra("nickName", nickName);
                        // The caller reads the "nickName" extra under result code 20; only the
                        // success path sets a result.
                        setResult(20, data);
                        // This no-argument call closes the page; it is Activity.finish, not the
                        // finish(View) click handler, which differs by its parameter.
                        finish();
                    }
                }
            }.execute();
        }

    }

}
