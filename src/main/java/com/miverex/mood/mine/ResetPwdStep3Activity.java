/*
 * Last step of the reset: the user types a new password twice, it is checked locally, and it is
 * sent to loginResetPassword with the tel and validateCode from the previous step. getIntent is
 * the factory the earlier steps call, and init reads the same two extra keys back. On success the
 * activity saves tel and the new password through SharedPreferenceAPI. It then broadcasts
 * "exit_reset_password" so earlier reset screens registered for it finish, and finishes itself.
 */
package com.miverex.mood.mine;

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

public class ResetPwdStep3Activity extends BaseActivity {
    @ViewInject(R.id.edit_password)
    private EditText edit_password;
    @ViewInject(R.id.edit_confirmPwd)
    private EditText edit_confirmPwd;
    private Context context;

    /**
     * Holds a phone number when opened from step 1 and an email address when opened from step 2.
     */
    private String tel;
    private String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_step3);
        ViewUtils.inject(this);
        context = this;
        init();
    }

    private void init() {
        tel = getIntent().getStringExtra("tel");
        validateCode=getIntent().getStringExtra("validateCode");
    }

    @OnClick(R.id.btn_back)
    private void goBack(View v){
        finish();
    }

    /**
     * The extra keys "tel" and "validateCode" must match the ones init reads.
     */
    public static Intent getIntent(Context context,String tel,String validateCode){
        Intent intent=new Intent(context,ResetPwdStep3Activity.class);
        intent.putExtra("tel",tel);
        intent.putExtra("validateCode",validateCode);
        return  intent;
    }

    @OnClick(R.id.btn_next)
    private void resetPwd(View view) {
        final String pwConfirm, passwordString;
        passwordString = edit_password.getText().toString();
        pwConfirm = edit_confirmPwd.getText().toString();

       // Checks run in order: length, then blank confirmation, then match. Length must be 6 to 20
       // inclusive, so a 5-character password is rejected and 6 or 20 pass.
       if(passwordString.length()<6||passwordString.length()>20){
            ToastBox.show(this, "密码在6～20位之间");
        }
        else if (StringUtils.isBlankOrNull(pwConfirm)) {
            ToastBox.show(context, "请确认密码");
        }
        else if (!pwConfirm.equals(passwordString)) {
            ToastBox.show(this, "两次密码输入不一致");
        } else {

            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    ProgressBox.show(context, "正在重置密码，请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {

                    // tel and validateCode come from the intent through init; the password is the
                    // final captured above.
                    String json = ServerAPI.getInstance(context).loginResetPassword(tel,validateCode,passwordString);

                    ResponseBean<String> respBean = null;
                    try {
                        respBean = new ResponseBean<String>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return respBean;

                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    // Dismissed before any branch runs, so the progress box closes on every
                    // outcome.
                    ProgressBox.disMiss();

                    if (result == null || result.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else if (result.isFailure()) {
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {

                        ToastBox.show(context,"密码重置成功");
                        // Stores tel and the new password locally once the server accepts the
                        // reset.
                        SharedPreferenceAPI.getInstance(context).saveUsernameAndPassword(tel,passwordString);

                        // The earlier reset screens registered for this action finish when it
                        // arrives, so Back does not return to them. This screen does not register
                        // for it and finishes explicitly below.
                        Intent exitLogin = new Intent();
                        exitLogin.setAction("exit_reset_password");
                        ResetPwdStep3Activity.this.sendBroadcast(exitLogin);
                        ResetPwdStep3Activity.this.finish();
                    }
                }
            }.execute();
        }
    }
}
