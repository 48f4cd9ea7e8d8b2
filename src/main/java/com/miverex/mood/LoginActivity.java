/*
 * Runs the login screen: it fills in the saved account and password, logs in by itself when both
 * are stored and the launching intent allows it, and offers password login or QQ, WeChat or Weibo
 * authorization. Each path runs a server call in an AsyncTask, and on success dealResponseBean
 * saves the session fields to SharedPreferenceAPI, opens MainActivity and finishes. The context
 * field is set in onCreate and is read by all the asynchronous callbacks. An "exit_login_activity"
 * broadcast closes the screen; its receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.miverex.mood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.mine.ResetPwdStep1Activity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Set in onCreate before any login can start, because the async tasks, the platform callbacks
     * and dealResponseBean all use it for dialogs, toasts and preferences.
     */
    private Context context ;

    @ViewInject(R.id.edit_username)
    private EditText edit_username ;

    @ViewInject(R.id.edit_password)
    private EditText edit_password ;

    @ViewInject(R.id.checkboxPolicy)
    private CheckBox checkboxPolicy ;

    /**
     * Replaced in onCreate by the intent extra, which also defaults to true when absent, so only
     * an explicit false stops auto-login.
     */
    private boolean autoLogin = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        context = this ;
        String username = SharedPreferenceAPI.getInstance(context).getUserName() ;
        String password = SharedPreferenceAPI.getInstance(context).getPassword() ;
        // Launches through getIntent(context, false) show the saved fields without sending a
        // request.
        autoLogin = getIntent().getBooleanExtra("autoLogin",true) ;
        edit_username.setText(username);
        edit_password.setText(password);
        // Auto-login needs both stored values non-blank and autoLogin true, and it skips the
        // policy checkbox check that the button path enforces.
        if(!StringUtils.isBlankOrNull(username) && !StringUtils.isBlankOrNull(password) && autoLogin ){
            login(username,password);
        }
        // onDestroy unregisters without a check, so this registration must run on every creation.
        registerBroadcastReceiver();
    }


    public static Intent getIntent(Context context,boolean autoLogin){
        Intent intent = new Intent(context,LoginActivity.class);
        intent.putExtra("autoLogin",autoLogin);
        return intent ;
    }

    /**
     * Checks run in order (account, password, policy checkbox); the first one that fails shows its
     * toast and nothing is sent.
     */
    @OnClick(R.id.button_login)
    private void login(View view ){
        String username = edit_username.getText().toString() ;
        String password = edit_password.getText().toString() ;
        if(StringUtils.isBlankOrNull(username)){
            ToastBox.show(context,"请输入账号");
        }else if(StringUtils.isBlankOrNull(password)){
            ToastBox.show(context,"请输入密码");
        }else if(!checkboxPolicy.isChecked()){
            ToastBox.show(this,"请同意《健心家园服务条款》及《隐私政策》");
        }else{
           this.login(username,password);
        }

    }


    /**
     * Shares its response handling with thirdPartyLogin and passes type 0, which marks a password
     * login for dealResponseBean.
     */
    private void login(final String username, final String password){
        new AsyncTask<Void,Void,ResponseBean<String>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context,"正在登陆中...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json  = ServerAPI.getInstance(context).login(username,password);
                ResponseBean<String> response = null ;
                // A JSON parse failure leaves the response null, which onPostExecute reports as a
                // network problem.
                try {
                    response = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response ;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                ProgressBox.disMiss();
                // A null result or a network problem shows net_problem; a failure shows the server
                // message. A result that is neither failure nor success only dismisses the dialog.
                if(result != null && !result.isNetProblem()) {
                    if (result.isFailure()) {
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {
                        dealResponseBean(result, username, password, 0);
                    }
                }else{
                    ToastBox.show(context,R.string.net_problem);
                }
            }

        }.execute();

    }


    @OnClick(R.id.button_regist)
    private void regist(View view){
        Intent intent = new Intent(this,RegisterActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.button_forget_pwd)
    private void forgetPwd(View view){
        Intent intent = new Intent(this,ResetPwdStep1Activity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnQQ)
    private void btnQQ(View view){
        // The three platform buttons enforce the same policy-checkbox rule as password login.
        if(!checkboxPolicy.isChecked()){
            ToastBox.show(this,"请同意《健心家园服务条款》及《隐私政策》");
        }else {
            Platform plat = ShareSDK.getPlatform(QQ.NAME);
            // Login type codes are 3 for QQ, 2 for WeChat and 1 for Weibo; they are sent to the
            // server and saved as the type, next to 0 for password login.
            authorize(plat, 3);
        }
    }

    @OnClick(R.id.btnWechat)
    private void btnWechat(View view){
        if(!checkboxPolicy.isChecked()){
            ToastBox.show(this,"请同意《健心家园服务条款》及《隐私政策》");
        }else {
            Platform plat = ShareSDK.getPlatform(Wechat.NAME);
            authorize(plat, 2);
        }
    }

    @OnClick(R.id.btnSina)
    private void btnSina(View view){
        if(!checkboxPolicy.isChecked()){
            ToastBox.show(this,"请同意《健心家园服务条款》及《隐私政策》");
        }else {
            Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
            authorize(plat, 1);
        }
    }

    @OnClick(R.id.txt_terms)
    private void txt_terms(View view){
        String url = ServerAPI.getInstance(this).readmeService();
        Intent intent= WebCommonActivity.getIntent(this,"健心家园服务条款",url,true);
        startActivity(intent);
    }

    @OnClick(R.id.txt_privatePolicy)
    private void txt_privatePolicy(View view){
        String url = ServerAPI.getInstance(this).readPrivePolicy() ;
        Intent intent = WebCommonActivity.getIntent(this,"隐私政策",url,true);
        startActivity(intent);
    }

    /**
     * Lets other screens close this one by sending the "exit_login_activity" action.
     */
    private BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitBroadcastReceiver);
        super.onDestroy();
    }

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("exit_login_activity");
        registerReceiver(exitBroadcastReceiver, myIntentFilter);
    }

    /**
     * The progress dialog shown here stays up until one of the three listener callbacks dismisses
     * it. The listener must be set before showUser starts the request.
     */
    private void authorize(final Platform plat,final int type) {
        ProgressBox.show(context,"请稍后，授权中...");
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("plat onComplete",hashMap.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBox.disMiss();
                        String userName  = plat.getDb().getUserName() ;
                        String avator = plat.getDb().getUserIcon() ;
                        String userId = plat.getDb().getUserId() ;
                        thirdPartyLogin(userName,avator,type,userId);
                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, final Throwable throwable) {
                Log.e("LoginActivity","onError ---->  "+"登录失败"+throwable.getStackTrace().toString());
                Log.e("LoginActivity","onError ---->  "+"登录失败"+throwable.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBox.disMiss();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("plat onError","");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBox.disMiss();
                    }
                });
            }
        });

        // Removing the account first means showUser does not run on a cached authorization, so
        // each tap goes through authorization again.
        plat.removeAccount(true);
        plat.showUser(null);
    }

    /**
     * Sends the platform user id, name, avatar and type code. On success it calls dealResponseBean
     * with empty username and password, which are unused for non-zero types.
     */
    private void thirdPartyLogin(final String userName,final String avator,final int type,final String userId){

        new AsyncTask<Void,Void,ResponseBean<String>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context,"正在登录...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // Runs off the main thread, and the JSON parsing below follows the same
                // null-on-failure rule as password login.
                String json  = ServerAPI.getInstance(context).loginThirdPartyLogin(userId,userName,avator,type);
                ResponseBean<String> responseBean = null ;
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);

                ProgressBox.disMiss();
                if(responseBean != null && !responseBean.isNetProblem()) {
                    if (responseBean.isFailure()) {
                        ToastBox.show(context, responseBean.getMsg());
                    } else if (responseBean.isSuccess()) {
                        dealResponseBean(responseBean, "", "", type);
                    }
                }else {
                    ToastBox.show(context,R.string.net_problem);
                }
            }

        }.execute();

    }

    /**
     * Reads the "user" object and the top-level fields from a successful response, saves them,
     * then moves on to the main screen. Example: a WeChat login passes type 2, so openId comes
     * from "user" and the saved account and password are left as they were.
     */
    private void dealResponseBean(ResponseBean<String> result,String username,String password,int type){

        JSONObject jsonObject = result.optJSONObject("user");
        SharedPreferenceAPI sp = SharedPreferenceAPI.getInstance(context);

        int userId = jsonObject.optInt("id");
        String photo = jsonObject.optString("photo");
        String name = jsonObject.optString("name");
        // token and rongToken come from the response's top level, while tel, city and
        // unBindTelPermission are read from the "user" object.
        String token = result.optString("token");
        String rongToken = result.optString("rongToken");
        String tel = result.optJSONObject("user").optString("tel");
        result.optInt("isFristLogin");
        String city = result.optJSONObject("user").optString("city");
        int unBindTelPermission = result.optJSONObject("user").optInt("unBindTelPermission");

        sp.saveUnBindTelPermission( unBindTelPermission);
        sp.saveCity(city);
        sp.saveTel(tel);
        sp.saveType(type);
        sp.saveToken(token);
        sp.saveName(name);
        sp.savePhoto(photo);
        sp.saveUserId(userId);
        sp.saveRongToken(rongToken);
        // Only a password login stores the credentials used for the next auto-login and clears
        // openId. A third-party login stores only its openId and keeps any earlier saved account
        // and password.
        if(type == 0 ) {
            sp.saveUsernameAndPassword(username,password);
            sp.saveOpenId("");
        } else {
            String openId = result.optJSONObject("user").optString("openId");
            sp.saveOpenId( openId);
        }

        // Finishing after starting MainActivity takes the login screen off the back stack, so Back
        // does not return to it.
        Intent intent = new Intent(context,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
