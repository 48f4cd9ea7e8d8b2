/*
 * Checks a code the user types against an email address that arrives in the "email" extra, and on
 * success opens ResetPwdStep3Activity. next sends email and code to verifyCode on a worker thread.
 * A null response, a network problem or a failure only shows a toast. Step3 receives the email as
 * its tel argument, along with the typed code. Like step 1, this screen finishes when the
 * "exit_reset_password" broadcast arrives.
 */
package com.miverex.mood.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

public class ResetPwdStep2Activity extends BaseActivity {

    @ViewInject(R.id.edit_code)
    private EditText edit_code;
    private Context context;
    /**
     * Read from the launching intent in onCreate; it stays null if that extra was not set.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_step2);
        ViewUtils.inject(this);
        context = this;
        // This pairs with unregisterReceiver in onDestroy, so the two calls must stay matched.
        registerBroadcastReceiver();
        email=getIntent().getStringExtra("email");
    }


    @OnClick(R.id.btn_back)
    private void goBack(View v){
        finish();
    }


    @OnClick(R.id.btn_next)
    private void next(View v){
        // The code gets no local check; an empty string is sent as it is.
        final String code=edit_code.getText().toString();

        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).verifyCode(email, code);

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
                // Dismissed before any branch runs, so the progress box closes on every outcome.
                ProgressBox.disMiss();

                if (result == null || result.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {

                    // The email goes into Step3's "tel" extra and the typed code into
                    // "validateCode".
                    startActivity(ResetPwdStep3Activity.getIntent(context, email, code));

                }
            }
        }.execute();
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(exitBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Finishes this screen when Step3 broadcasts the exit action after a successful reset.
     */
    private BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResetPwdStep2Activity.this.finish();
        }
    };

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Must match the action string that Step3 sends.
        myIntentFilter.addAction("exit_reset_password");
        //注册广播
        registerReceiver(exitBroadcastReceiver, myIntentFilter);
    }
}
