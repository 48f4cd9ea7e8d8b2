/*
 * First step of a phone-based password reset: the user picks a zone code, requests an SMS code,
 * types it in, and the server verifies it. GetCodeAsyn asks the server for a code through
 * commonGetCaptcha. On success countDown starts a 120-second timer that updates the button label
 * and blocks repeat requests through the seconds field. next checks the inputs, then sends phone,
 * code and zone code to loginValidateCode. On success it opens ResetPwdStep3Activity with the
 * phone and the validateCode from the response. The screen finishes when the "exit_reset_password"
 * broadcast arrives; it registers for it in onCreate and unregisters in onDestroy.
 */
package com.miverex.mood.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.sortlistview.Country;
import com.miverex.mood.widget.sortlistview.CountryActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ResetPwdStep1Activity extends BaseActivity {

    @ViewInject(R.id.edit_username)
    private EditText edit_username;

    @ViewInject(R.id.edit_validateCode)
    private EditText edit_validateCode;
    @ViewInject(R.id.btnGetValidateCode)
    private TextView btnGetValidateCode;

    /**
     * Holds this activity, set in onCreate. The anonymous tasks and runnables use it for toasts
     * and the progress box.
     */
    private Context context;

    @ViewInject(R.id.txt_zoneCode)
    private TextView txt_zoneCode;

    /**
     * Used to recognise the CountryActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE_ZONE_CODE = 10002;
    /**
     * Zone sent with both server calls. It starts as a default set in onCreate and is replaced by
     * the Country that CountryActivity returns.
     */
    private Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_step1);
        ViewUtils.inject(this);
        context = this;
        // This pairs with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay matched.
        registerBroadcastReceiver();
        // The default is set before any click can read country.getCode(). The label format (name,
        // then code in full-width parentheses) is the same one passed to CountryActivity and
        // rebuilt in onActivityResult.
        country=new Country();
        country.setCode("+86");
        country.setName("中国");
        txt_zoneCode.setText(country.getName()+"（"+country.getCode()+"）");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick(R.id.btn_back)
    private void goBack(View v){
        finish();
    }

    @OnClick(R.id.txt_zoneCode)
    private void txt_zoneCode(View view){
        Intent intent = CountryActivity.getIntent(this,country.getName()+"（"+country.getCode()+"）");
        startActivityForResult(intent, REQUEST_CODE_ZONE_CODE);
    }

    @OnClick(R.id.btn_next)
    private void next(View v){
        // The input is read on the UI thread and captured as finals so the background call can use
        // it.
        final String phone = edit_username.getText().toString();
        final String validateCode = edit_validateCode.getText().toString();

        // Checks run in order: empty phone, bad format, empty code. The first one that fails shows
        // a toast and no request is sent.
        if (StringUtils.isBlankOrNull(phone)) {
            ToastBox.show(this, "请输入手机号");
        } else if (!StringUtils.isMobileNumber(phone)) {
            ToastBox.show(context, "请输入正确的手机号");
        } else if(StringUtils.isBlankOrNull(validateCode)){
            ToastBox.show(context, "请输入验证码");
        } else {
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressBox.show(context, "正在验证，请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    // country is read on the worker thread when the task runs, so it uses the
                    // latest zone picked.
                    String json = ServerAPI.getInstance(context).loginValidateCode(phone,validateCode,country.getCode());
                    ResponseBean<String> respBean= null;
                    try {
                        respBean = new ResponseBean<String>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return respBean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    super.onPostExecute(result);
                    // The progress box is dismissed before any branch runs, so it closes on every
                    // outcome.
                    ProgressBox.disMiss();
                    if (result == null || result.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else if (result.isFailure()) {
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {
                        // This local shadows the typed code captured above, so Step3 receives the
                        // value from the server response.
                        String validateCode = result.optString("validateCode");
                        Intent intent = ResetPwdStep3Activity.getIntent(context,phone,validateCode);
                        // This screen stays on the back stack until Step3 broadcasts the exit
                        // action.
                        startActivity(intent);
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Created as a field initialiser, so it exists before onCreate calls
     * registerBroadcastReceiver.
     */
    private BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResetPwdStep1Activity.this.finish();
        }
    };

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // This action string must match the one Step3 broadcasts and Step2 also listens for.
        myIntentFilter.addAction("exit_reset_password");
        //注册广播
        registerReceiver(exitBroadcastReceiver, myIntentFilter);
    }

    private void initSms() {
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        //获取验证码成功
                        Log.i("获取验证码成功", data.toString());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastBox.show(context, "验证码获取成功");
                                ProgressBox.disMiss();
                                countDown();
                            }
                        });

                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBox.disMiss();
                        }
                    });
                    ((Throwable) data).printStackTrace();
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastBox.show(context, ((Throwable) data).getMessage());
                            }
                        });
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(eh); //注册短信回调
    }

    /**
     * Seconds left in the resend countdown; above 0 means a code was requested recently. The timer
     * thread writes it and the UI thread reads it.
     */
    int seconds = 0;

    @OnClick(R.id.btnGetValidateCode)
    private void btnGetValidateCode(View view) {
        // While the countdown runs, taps on the button do nothing.
        if (seconds > 0) {
            return;
        }
        String phone = edit_username.getText().toString();
        // Only the format check applies here; isMobileNumber alone decides whether a request goes
        // out.
        if (!StringUtils.isMobileNumber(phone)) {
            ToastBox.show(this, "请输入正确的手机号");
        } else {
            new GetCodeAsyn(phone,6).execute();
        }
    }

    /**
     * Requests a code for tel; type is passed through unchanged to commonGetCaptcha together with
     * the current zone code.
     */
    private class GetCodeAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {
        String tel;
        int type;

        public GetCodeAsyn(String tel,int type) {
            this.tel = tel;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在获取验证码，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String json = ServerAPI.getInstance(context).commonGetCaptcha(tel,type, country.getCode());
            ResponseBean<String> respBean = null;
            try {
                respBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return respBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> stringResponseBean) {
            super.onPostExecute(stringResponseBean);
            ProgressBox.disMiss();
            if (stringResponseBean == null || stringResponseBean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (stringResponseBean.isFailure()) {
                ToastBox.show(context, stringResponseBean.getMsg());
            } else {
                ToastBox.show(context, "验证码获取成功");
                countDown();
            }
        }
    }

    private void countDown() {
        // seconds is set before scheduling, so the guard in btnGetValidateCode applies at once.
        seconds = 120;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The first tick comes 1 s after scheduling: 120 becomes 119 and the label shows
                // "119s". After 120 ticks it reaches 0, the timer is cancelled and the original
                // label returns.
                seconds--;
                if (seconds <= 0) {
                    timer.cancel();
                }
                // TimerTask runs on the Timer's own thread, and views may only be changed on the
                // UI thread, so the update is posted there.
                ResetPwdStep1Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seconds <= 0) {
                            btnGetValidateCode.setText(getText(R.string.get_validate_code));
                        } else {
                            btnGetValidateCode.setText((seconds + "s"));
                        }
                    }
                });
            }
        };
        // Waits 1000 ms before the first tick, then repeats every 1000 ms.
        timer.schedule(task, 1000, 1000);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent leaves the previous country and label in place.
        if (data != null && requestCode == REQUEST_CODE_ZONE_CODE) {
            country=(Country)data.getSerializableExtra("country");
            txt_zoneCode.setText(country.getName() + "（" + country.getCode() + "）");
        }
    }
}
