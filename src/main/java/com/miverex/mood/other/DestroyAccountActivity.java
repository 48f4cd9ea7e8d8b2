/*
 * Closes the user's account after they accept the close-account terms and enter an SMS code. The
 * number typed into edit_username is used only to request the code (server type 7, zone +86); the
 * close request itself sends just the code. The agree, reject and terms views get listeners in
 * onCreate, while the code button is bound by xUtils @OnClick injection. On success the saved
 * credentials and user id are cleared, login starts, a logout broadcast goes out, push
 * registration is removed, and this screen finishes.
 */
package com.miverex.mood.other;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.LoginActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.sortlistview.Country;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;

public class DestroyAccountActivity extends BaseActivity {

    @ViewInject(R.id.edit_username)
    private EditText edit_username;
    @ViewInject(R.id.edit_validateCode)
    private EditText edit_validateCode;

    /**
     * A value above zero makes the code button ignore clicks.
     */
    int seconds = 0;
    /**
     * Zone set once in onCreate; nothing on this screen changes it.
     */
    private Country country;

    /**
     * Found with findViewById instead of injection; the agree button checks it before doing
     * anything else.
     */
    private CheckBox checkboxPolicy;

    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy_account_policy);
        ViewUtils.inject(this);
        context = this;

        country = new Country();
        country.setName("中国");
        country.setCode("+86");

        // Must come after setContentView, or findViewById finds no view.
        checkboxPolicy = (CheckBox) findViewById(R.id.checkboxPolicy);

        findViewById(R.id.btnReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.txt_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the policy page, whose address comes from ServerAPI, in the shared web
                // screen under the agreement's title.
                Intent intent = WebCommonActivity.getIntent(DestroyAccountActivity.this, "注销协议", ServerAPI.getInstance(DestroyAccountActivity.this).readCloseAccountPolicy(), false);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The policy must be accepted first, then the code must be non-blank; only then is
                // the close request sent.
                if (!checkboxPolicy.isChecked()) {
                    ToastBox.show(DestroyAccountActivity.this, "请先阅读并同意《注销账户》相关须知");
                    return;
                }

                final String code = edit_validateCode.getText().toString();
                if (StringUtils.isBlankOrNull(code)) {
                    ToastBox.show(context, "请输入验证码");
                    return;
                }

                //执行账户注销操作
                new AsyncTask<Void, Void, ResponseBean<String>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        ProgressBox.show(context, "正在注销账户，请稍后...");
                    }

                    @Override
                    protected ResponseBean<String> doInBackground(Void... voids) {
                        // Only the code is sent; no phone or user id is passed here.
                        String response = ServerAPI.getInstance(context).loginCloseAccount(code);
                        ResponseBean<String> mResponse = null;
                        try {
                            mResponse = new ResponseBean<String>(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return mResponse;
                    }

                    @Override
                    protected void onPostExecute(ResponseBean<String> responseBean) {
                        super.onPostExecute(responseBean);
                        ProgressBox.disMiss();
                        // Null means the response did not parse as JSON, which is shown as a
                        // network problem.
                        if (responseBean != null && !responseBean.isNetProblem()) {
                            if (responseBean.isFailure()) {
                                //请求失败
                                ToastBox.show(context, responseBean.getMsg());
                            } else {
                                //账户注销成功
                                ToastBox.show(context, "账户已经注销");
                                //清空本地记录的帐号与密码
                                SharedPreferenceAPI.getInstance(DestroyAccountActivity.this).saveUsernameAndPassword("","");
                                // Empty credentials and a user id of 0 mean no saved login remains
                                // for the next launch.
                                SharedPreferenceAPI.getInstance(DestroyAccountActivity.this).saveUserId(0);
                                Intent intent = new Intent(DestroyAccountActivity.this, LoginActivity.class);
                                startActivity(intent);
                                //发送退出广播
                                Intent i = new Intent();
                                // Any receiver registered for "login_out_action" gets this
                                // broadcast and can react to the logout.
                                i.setAction("login_out_action");
                                sendBroadcast(i);
                                // 反注册推送
                                XGPushManager.unregisterPush(getApplicationContext());
                                // Runs last, after LoginActivity has been started, so this screen
                                // is not returned to from login.
                                finish();
                            }
                        } else {
                            //网络问题
                            ToastBox.show(context, R.string.net_problem);
                        }
                    }
                }.execute();

            }
        });

    }

    @OnClick(R.id.btnGetValidateCode)
    private void btnGetValidateCode(View view) {
        if (seconds > 0) {
            return;
        }
        // Read from the username field; a blank value and one failing isMobileNumber get the same
        // message.
        String phone = edit_username.getText().toString();
        if (StringUtils.isBlankOrNull(phone)) {
            ToastBox.show(context, "请输入正确的手机号");
            return;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            ToastBox.show(this, "请输入正确的手机号");
            return;
        }
        //获取验证码
        new GetCodeAsyn(phone, 7).execute();
    }

    /**
     * Requests a verification code with the given server type (7 on this screen); on success it
     * only shows a toast.
     */
    private class GetCodeAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {

        String tel;
        int type;

        public GetCodeAsyn(String t, int ty) {
            tel = t;
            type = ty;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在获取验证码，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Blocking call on the background thread; on this screen the zone is always +86.
            String response = ServerAPI.getInstance(context).commonGetCaptcha(tel, type, country.getCode());
            ResponseBean<String> mResponse = null;
            try {
                mResponse = new ResponseBean<String>(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mResponse;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            ProgressBox.disMiss();
            // Null or a network problem shows the generic message; a server failure shows the
            // server's own message.
            if (responseBean != null && !responseBean.isNetProblem()) {
                if (responseBean.isFailure()) {
                    //请求失败
                    ToastBox.show(context, responseBean.getMsg());
                } else {
                    ToastBox.show(context, "验证码获取成功");
                }
            } else {
                //网络问题
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

}
