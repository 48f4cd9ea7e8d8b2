/*
 * Binds a phone number to the signed-in account. The user picks a dialing zone, requests an SMS
 * verification code from the server, and submits the phone, the code and, for some account types,
 * a new password. Both server calls run as AsyncTasks that show a progress dialog first and update
 * the UI in onPostExecute. The shared seconds counter, set by countDown, blocks repeat code
 * requests until it reaches zero. The country field, defaulting to +86, supplies the zone to both
 * calls and is replaced by the CountryActivity result.
 */
package com.miverex.mood.other;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.MainActivity;
import com.miverex.mood.LoginActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.sortlistview.Country;
import com.miverex.mood.widget.sortlistview.CountryActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 绑定手机号
 */
public class BindTelActivity extends BaseActivity {

    @ViewInject(R.id.edit_phone)
    private EditText edit_phone;
    @ViewInject(R.id.edit_validateCode)
    private EditText edit_validateCode;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.btnGetValidateCode)
    private TextView btnGetValidateCode;
    @ViewInject(R.id.edit_password)
    private EditText edit_password;
    @ViewInject(R.id.txt_zoneCode)
    private TextView txt_zoneCode;
    /**
     * Seconds left before another code can be requested; zero means requests are allowed, and the
     * timer thread in countDown lowers it once a second.
     */
    int seconds = 0;
    String validateCode;
    String phone;
    private Context context;
    /**
     * Request code passed to startActivityForResult for the zone picker and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ZONE_CODE = 10002;
    /**
     * Zone sent with the captcha and bind requests; it is first set in initView, which the
     * txt_zoneCode click handler relies on.
     */
    private Country country;
    /**
     * Account type read from preferences; any value above zero means a password must be set as
     * part of the bind.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tel);
        // Must run before initView, because injection fills the view fields that initView uses.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view) {
        // Both this button and the system back key start the login screen before this screen
        // closes.
        Intent intent = LoginActivity.getIntent(this, false);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.txt_zoneCode)
    private void txt_zoneCode(View view) {
        // The current zone is passed as a label such as "中国（+86）", the same format
        // onActivityResult later writes into txt_zoneCode.
        Intent intent = CountryActivity.getIntent(this, country.getName() + "（" + country.getCode() + "）");
        startActivityForResult(intent, REQUEST_CODE_ZONE_CODE);
    }

    @Override
    public void onBackPressed() {
        // Starts the login screen before super.onBackPressed finishes this activity, the same as
        // the on-screen back button.
        Intent intent = LoginActivity.getIntent(this, false);
        startActivity(intent);
        super.onBackPressed();
    }

    private void initView() {
        txt_title.setText("绑定手机号");
        // A type above zero shows the password field, and btnBindTel then rejects a blank
        // password.
        type = SharedPreferenceAPI.getInstance(this).getType();
        if (type > 0) {
            edit_password.setVisibility(View.VISIBLE);
        }
        // Default zone; it changes only when the picker returns data.
        country = new Country();
        country.setCode("+86");
        country.setName("中国");
    }

    /**
     * Registers an SMSSDK listener whose callbacks arrive off the UI thread, so every UI change is
     * posted with runOnUiThread. A completed code fetch starts the countdown. Any failure
     * dismisses the progress dialog, and for a code fetch it also shows the error message.
     */
    private void initSms() {
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    switch (event) {
                        case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE://成功校验验证码
                            break;
                        case SMSSDK.EVENT_GET_VERIFICATION_CODE://成功获取验证码
                            Log.i("获取验证码成功", data.toString());
                            BindTelActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastBox.show(context, "验证码获取成功");
                                    ProgressBox.disMiss();
                                    // The 120-second countdown starts here after SMSSDK reports
                                    // the code as sent.
                                    countDown();
                                }
                            });
                            break;
                    }
                } else {
                    //失败回调
                    BindTelActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBox.disMiss();
                        }
                    });
                    ((Throwable) data).printStackTrace();
                    switch (event) {
                        case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:// 失败校验验证码
                            break;
                        case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                            BindTelActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastBox.show(context, ((Throwable) data).getMessage());
                                }
                            });
                            break;
                    }
                }
            }
        };
        // The handler stays registered until onDestroy unregisters all handlers.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @OnClick(R.id.btnGetValidateCode)
    private void btnGetValidateCode(View view) {
        // A countdown is still running, so the click is ignored.
        if (seconds > 0) {
            return;
        }
        String phone = edit_phone.getText().toString();
        if (!StringUtils.isMobileNumber(phone)) {
            ToastBox.show(this, "请输入正确的手机号");
            return;
        }
        //获取验证码
        new GetCodeAsyn(phone, 5).execute();
    }

    /**
     * Requests a verification code for tel; the type value goes to the server unchanged, and this
     * screen passes 5.
     */
    private class GetCodeAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {

        String tel;
        /**
         * Shadows the activity's type field and holds only the kind of code requested.
         */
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
            // Blocking network call on the background thread; the zone comes from the outer
            // country field.
            String response = ServerAPI.getInstance(context).commonGetCaptcha(tel, type, country.getCode());
            // Stays null when the response is not valid JSON, which onPostExecute reports as a
            // network problem.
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
            // There are three outcomes: null or a network problem shows the generic network
            // message, a server failure shows the server's message, and success starts the
            // 120-second countdown.
            if (responseBean != null && !responseBean.isNetProblem()) {
                if (responseBean.isFailure()) {
                    //请求失败
                    ToastBox.show(context, responseBean.getMsg());
                } else {
                    ToastBox.show(context, "验证码获取成功");
                    countDown();
                }
            } else {
                //网络问题
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

    /**
     * 开始倒计时
     */
    private void countDown() {
        // Example: with ticks one second apart, seconds reaches 0 after 120 ticks, about two
        // minutes later; the timer is then cancelled and the button text returns to the get-code
        // label.
        seconds = 120;
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the label update is posted to the UI thread.
                seconds--;
                if (seconds <= 0) {
                    // Cancelling inside the task stops later runs, but this run still posts the
                    // final label.
                    timer.cancel();
                }
                BindTelActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seconds <= 0) {
                            btnGetValidateCode.setText(getText(R.string.get_validate_code));
                        } else {
                            btnGetValidateCode.setText(String.valueOf(seconds) + "s");
                        }
                    }
                });
            }
        };
        // The first tick comes after one second and then every second, so the label first shows
        // 119s.
        timer.schedule(timerTask, 1000, 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SMSSDK handler, including any registered by initSms.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Checks the phone, the code and, when type is above zero, the password, in that order. It
     * stops with a toast at the first blank one, then calls the bind API in the background.
     */
    @OnClick(R.id.btnBindTel)
    private void btnBindTel(View view) {
        // Kept in fields because the anonymous AsyncTask reads them later in doInBackground and
        // onPostExecute.
        phone = edit_phone.getText().toString();
        validateCode = edit_validateCode.getText().toString();
        // Read whatever the type is, so the field's text is sent even when the field is hidden.
        final String password = edit_password.getText().toString();
        if (StringUtils.isBlankOrNull(phone)) {
            ToastBox.show(this, "请输入手机号");
            return;
        }
        if (StringUtils.isBlankOrNull(validateCode)) {
            ToastBox.show(this, "请输入验证码");
            return;
        }

        if (type > 0 && StringUtils.isBlankOrNull(password)) {
            ToastBox.show(this, "请设置登录密码");
            return;
        }

        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context, "正在绑定，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                String response = ServerAPI.getInstance(context).loginBindTel(phone, password, validateCode, country.getCode());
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
                // Null also covers a JSON parse failure in doInBackground.
                if (responseBean == null || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                    return;
                }
                if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else {
                    //绑定成功
                    SharedPreferenceAPI.getInstance(context).saveTel(phone);

                    ToastBox.show(context, "绑定成功");
                    // Saved together with the phone before MainActivity opens; finish then removes
                    // this screen from the back stack.
                    SharedPreferenceAPI.getInstance(context).saveUnBindTelPermission(1);
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, so the current zone stays.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_ZONE_CODE) {
            // Expects the picker to put a Serializable Country under the "country" key.
            country = (Country) data.getSerializableExtra("country");
            txt_zoneCode.setText(country.getName() + "（" + country.getCode() + "）");
        }
    }
}
