/*
 * Runs the registration screen: a user registers by phone number with an SMS verification code, or
 * logs in through QQ, WeChat or Sina Weibo via ShareSDK, and can pick a city and a country code.
 * Each server call runs in an AsyncTask that shows a progress box, calls ServerAPI in the
 * background, parses the reply into a ResponseBean, and on the UI thread either shows a toast or
 * hands the bean to dealResponseBean. dealResponseBean stores the user profile through
 * SharedPreferenceAPI and then opens the next screen. The fields country (default +86), cityId
 * (from the city picker) and seconds (the code-resend countdown) are shared by the click handlers,
 * the background tasks and onActivityResult.
 */
package com.miverex.mood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.sortlistview.City;
import com.miverex.mood.widget.sortlistview.CityActivity;
import com.miverex.mood.widget.sortlistview.Country;
import com.miverex.mood.widget.sortlistview.CountryActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * The view fields stay null until ViewUtils.inject(this) in onCreate fills them from
     * activity_regist.
     */
    @ViewInject(R.id.edit_username)
    private EditText edit_username;
    @ViewInject(R.id.edit_validateCode)
    private EditText edit_validateCode;
    @ViewInject(R.id.edit_nickName)
    private EditText edit_nickName;
    @ViewInject(R.id.edit_password)
    private EditText edit_password;
    @ViewInject(R.id.edit_confirmPwd)
    private EditText edit_confirmPwd;
    @ViewInject(R.id.btnGetValidateCode)
    private TextView btnGetValidateCode;
    @ViewInject(R.id.checkboxPolicy)
    private CheckBox checkboxPolicy;
    @ViewInject(R.id.txt_terms)
    private TextView txt_terms;
    @ViewInject(R.id.txt_privatePolicy)
    private TextView txt_privatePolicy;
    @ViewInject(R.id.txt_zoneCode)
    private TextView txt_country;
    @ViewInject(R.id.txt_city)
    private TextView txt_city;
    /**
     * Holds this activity; the async callbacks and the timer use it for toasts and the progress
     * box.
     */
    private Context context;
    /**
     * Stays 0 until a city is picked in CityActivity, and is sent as is with the phone
     * registration.
     */
    private int cityId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        ViewUtils.inject(this);
        context = RegisterActivity.this;
        // A default country must exist before any click, because txt_zoneCode, GetCodeAsyn and
        // regist all dereference country.
        country = new Country();
        country.setName("中国");
        country.setCode("+86");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the underline on the terms and policy links is set again each
        // time the screen comes back.
        txt_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_privatePolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @OnClick(R.id.image_back)
    private void goBack(View v) {
        finish();
    }

    /**
     * 手机号注册
     */
    @OnClick(R.id.btn_regist)
    private void regist(View v) {
        // The fields are read exactly as typed, with no trimming, so surrounding spaces count
        // toward the password length and the comparison.
        final String username = edit_username.getText().toString();
        final String validateCode = edit_validateCode.getText().toString();
        final String nickName = edit_nickName.getText().toString();
        final String password = edit_password.getText().toString();
        final String confirmPwd = edit_confirmPwd.getText().toString();
        // The checks run in this order, and only the first that fails shows a toast. For example,
        // a valid phone, a code and a nickname with password "abc12" stop at the length check with
        // "密码在6～20位之间".
        if (StringUtils.isBlankOrNull(username)) {
            ToastBox.show(this, "请输入手机号");
        } else if (!StringUtils.isMobileNumber(username)) {
            ToastBox.show(this, "请输入正确的手机号");
        } else if (StringUtils.isBlankOrNull(validateCode)) {
            ToastBox.show(this, "请输入验证码");
        } else if (StringUtils.isBlankOrNull(nickName)) {
            ToastBox.show(this, "请输入昵称");
        } else if (password.length() < 6 || password.length() > 20) {
            ToastBox.show(this, "密码在6～20位之间");
        } else if (!confirmPwd.equals(password)) {
            ToastBox.show(this, "两次密码输入不一致");
        } else if (!checkboxPolicy.isChecked()) {
            ToastBox.show(this, "请同意《健心家园服务条款》及《隐私政策》");
        } else {
            // onPreExecute shows the progress box, doInBackground does the network call off the UI
            // thread, and onPostExecute dismisses the box and reacts on the UI thread.
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressBox.show(context, "正中注册中...");
                }

                @Override
                protected ResponseBean<String> doInBackground(
                        Void... params) {
                    // country is read when the background work runs, so the code picked in
                    // CountryActivity is the one sent.
                    String result = ServerAPI.getInstance(context)
                            .loginRegistOfTel(username, nickName,
                                    password, validateCode, cityId, country.getCode());
                    // Stays null if the reply cannot be parsed as JSON, and onPostExecute then
                    // reports it the same way as a network problem.
                    ResponseBean<String> responseBean = null;
                    try {
                        responseBean = new ResponseBean<String>(
                                result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseBean;
                }

                protected void onPostExecute(
                        ResponseBean<String> result) {
                    super.onPostExecute(result);
                    ProgressBox.disMiss();
                    // A null bean or a network problem shows net_problem, a failure shows the
                    // server message, and a success continues with type 0. A reply that is neither
                    // failure nor success shows nothing.
                    if (null != result) {
                        if (!result.isNetProblem()) {
                            if (result.isFailure()) {
                                ToastBox.show(context, result.getMsg());
                            } else if (result.isSuccess()) {
                                // Type 0 marks phone registration, which makes dealResponseBean
                                // save the credentials and go to UploadPhotoActivity.
                                dealResponseBean(result, username, password, 0);
                            }
                        } else {
                            ToastBox.show(context, R.string.net_problem);
                        }
                    } else {
                        ToastBox.show(context, R.string.net_problem);
                    }
                }
            }.execute();
        }
    }

    @OnClick(R.id.btn_qq)
    private void btnQQ(View v) {
        // Each third-party button requires the policy checkbox before authorization starts. The
        // second argument to authorize is the type code later sent to the server and saved.
        if (!checkboxPolicy.isChecked()) {
            ToastBox.show(this, "请同意《健心家园服务条款》及《隐私政策》");
        } else {
            Platform plat = ShareSDK.getPlatform(QQ.NAME);
            authorize(plat, 3);//3 qq
        }
    }

    @OnClick(R.id.btn_wechat)
    private void btnWechat(View v) {
        if (!checkboxPolicy.isChecked()) {
            ToastBox.show(this, "请同意《健心家园服务条款》及《隐私政策》");
        } else {
            Platform plat = ShareSDK.getPlatform(Wechat.NAME);
            authorize(plat, 2);//2 wechat
        }
    }

    @OnClick(R.id.btn_sina)
    private void btnSina(View v) {
        if (!checkboxPolicy.isChecked()) {
            ToastBox.show(this, "请同意《健心家园服务条款》及《隐私政策》");
        } else {
            Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
            authorize(plat, 1);//1 sina
        }
    }

    @OnClick(R.id.txt_terms)
    private void txt_terms(View v) {
        String url = ServerAPI.getInstance(this)
                .readmeService();
        // Opens the terms page at the URL ServerAPI builds, with the title shown on the web
        // screen.
        Intent intent = WebCommonActivity.getIntent(this, "健心家园服务条款", url, true);
        startActivity(intent);
    }

    @OnClick(R.id.txt_privatePolicy)
    private void txt_privatePolicy(View v) {
        String url = ServerAPI.getInstance(this)
                .readPrivePolicy();
        Intent intent = WebCommonActivity.getIntent(this, "隐私政策", url, true);
        startActivity(intent);
    }

    @OnClick(R.id.txt_city)
    private void txt_city(View v) {
        Intent intent = CityActivity.getIntent(context, txt_city.getText().toString());
        // Request code 10001 is matched in onActivityResult to read back the "city" extra.
        startActivityForResult(intent, 10001);

    }

    /**
     * third party login authorize
     *
     * @param plat
     */
    private void authorize(final Platform plat, final int type) {

        // The progress box is dismissed in onError, in onCancel, and in onComplete for the
        // user-info action.
        ProgressBox.show(context, "请稍后，授权中...");
        // Each callback posts its UI work through runOnUiThread before it touches the progress box
        // or starts the login task.
        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.i("plat onError", "");
                RegisterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressBox.disMiss();
                    }
                });

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Log.i("plat onComplete", res.toString());
                // Only the user-info result moves on to the server login, so completion of other
                // actions, such as authorization, is ignored here.
                if (action != Platform.ACTION_USER_INFOR) return;
                RegisterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressBox.disMiss();
                        // Name, icon and user id come from the platform's local account store,
                        // which has been filled by the user-info request.
                        String userName = plat.getDb().getUserName();
                        String avator = plat.getDb().getUserIcon();
                        String userId = plat.getDb().getUserId();
                        thirdPartyLogin(userName, avator, type, userId);
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Log.i("plat onError", "");
                RegisterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressBox.disMiss();
                    }
                });
            }
        });
        // The cached account is dropped first so a fresh authorization runs. showUser(null) then
        // asks for the current user's info, which triggers onComplete with ACTION_USER_INFOR.
        plat.removeAccount(true);
        plat.authorize();
        plat.showUser(null);
    }

    /**
     * third party login to the server
     *
     * @param userName,avator,type,openId
     */
    private void thirdPartyLogin(final String userName, final String avator,
                                 final int type, final String openId) {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context, "正在登录...");
            }

            @Override
            protected ResponseBean<String> doInBackground(
                    Void... params) {
                // The platform user id is sent as the openId, together with the name, avatar URL
                // and platform type.
                String result = ServerAPI.getInstance(context)
                        .loginThirdPartyLogin(openId, userName, avator, type);
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<String>(
                            result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            protected void onPostExecute(
                    ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                ProgressBox.disMiss();
                if (null != responseBean) {
                    if (!responseBean.isNetProblem()) {
                        if (responseBean.isFailure()) {
                            ToastBox.show(context, responseBean.getMsg());
                        } else if (responseBean.isSuccess()) {
                            // Empty credentials plus a type of 1 to 3 send dealResponseBean down
                            // the third-party branch.
                            dealResponseBean(responseBean, "", "", type);
                        }
                    } else {
                        ToastBox.show(context, R.string.net_problem);
                    }
                } else {
                    ToastBox.show(context, R.string.net_problem);
                }
            }
        }.execute();
    }

    /**
     * deal response bean after successful login/regist
     *
     * @param result
     */
    private void dealResponseBean(ResponseBean<String> result, String username, String password, int type) {
        // Nothing is saved and no screen opens unless the reply carries a "user" object.
        JSONObject jsonObject = result.optJSONObject("user");
        if (null != jsonObject) {
            SharedPreferenceAPI sp = SharedPreferenceAPI.getInstance(context);
            int userId = jsonObject.optInt("id");
            String photo = jsonObject.optString("photo");
            String name = jsonObject.optString("name");
            // token, rongToken and isFristLogin are read from the top level of the reply, while
            // the other values come from the nested user object.
            String token = result.optString("token");
            String rongToken = result.optString("rongToken");
            String tel = result.optJSONObject("user").optString("tel");
            int isFristLogin = result.optInt("isFristLogin");
            String city = result.optJSONObject("user").optString("city");
            int unBindTelPermission = result.optJSONObject("user").optInt("unBindTelPermission");
            // The profile is saved before branching, so both the registration path and the
            // third-party path leave the same stored fields.
            sp.saveUnBindTelPermission(unBindTelPermission);
            sp.saveCity(city);
            sp.saveTel(tel);
            sp.saveType(type);
            sp.saveToken(token);
            sp.saveName(name);
            sp.savePhoto(photo);
            sp.saveUserId(userId);
            sp.saveRongToken(rongToken);
            // Phone registration (type 0) moves on only when both credentials are non-blank. With
            // type 0 and a blank username, the profile is saved but the screen stays open.
            if (0 == type && !StringUtils.isBlankOrNull(username) && !StringUtils.isBlankOrNull(password)) {// regist by telephone number
                sp.saveUsernameAndPassword(username, password);
                sp.saveOpenId("");
                Intent intent = new Intent(context, UploadPhotoActivity.class);
                startActivity(intent);
                finish();
            } else if (type > 0) {//login by any third party
                String openId = result.optJSONObject("user").optString("openId");
                sp.saveOpenId(openId);
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 初始化SMSSDK
     */
    private void initSms() {
        //创建EventHandler对象
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // On success, only the get-code event acts: it shows a toast, dismisses the
                // progress box and starts the resend countdown.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //提交验证码成功
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        //获取验证码成功
                        Log.i("获取验证码成功", data.toString());
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastBox.show(context, "验证码获取成功");
                                ProgressBox.disMiss();
                                countDown();
                            }
                        });
                    } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        //返回支持发送验证码的国家列表
                    }
                } else {
                    // On failure, data is treated as a Throwable. Only the get-code failure shows
                    // its message to the user.
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBox.disMiss();
                        }
                    });
                    ((Throwable) data).printStackTrace();
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //提交验证码失败
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        //获取验证码失败
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastBox.show(context, ((Throwable) data).getMessage());
                            }
                        });
                    } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        //获取国家列表失败
                    }
                }
            }
        };
        //注册回调监听接口
        SMSSDK.registerEventHandler(eh);
    }

    // 获取验证码
    @OnClick(R.id.btnGetValidateCode)
    private void btnGetValidateCode(View v) {
        // A running countdown (seconds above 0) makes further taps do nothing until it reaches 0.
        if (seconds > 0) return;
        String phone = edit_username.getText().toString();
        if (!StringUtils.isMobileNumber(phone)) {
            ToastBox.show(this, "请输入正确的手机号");
        } else {
            // The phone number and type 3 are passed unchanged to commonGetCaptcha along with the
            // current country code.
            new GetCodeAsyn(phone, 3).execute();
        }
    }

    /**
     * Requests an SMS verification code from the server for one phone number. On success, it
     * starts the countdown that blocks repeat requests.
     */
    private class GetCodeAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {

        String tel;
        int type;

        public GetCodeAsyn(String tel, int type) {
            this.tel = tel;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在获取验证码，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(context).commonGetCaptcha(tel, type, country.getCode());
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            ProgressBox.disMiss();
            if (null != responseBean) {
                if (!responseBean.isNetProblem()) {
                    // Any reply that is not a failure counts as success here, whereas regist also
                    // requires isSuccess.
                    if (responseBean.isFailure()) {
                        ToastBox.show(context, responseBean.getMsg());
                    } else {
                        ToastBox.show(context, "验证码获取成功");
                        countDown();
                    }
                } else {
                    ToastBox.show(context, R.string.net_problem);
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

    /**
     * Written by the Timer thread and read on the UI thread. A value of 0 means a code may be
     * requested again.
     */
    int seconds = 0;

    private void countDown() {
        // Starting at 120, the first tick after 1 s shows "119s". After the 120th tick, seconds
        // reaches 0 and the button text returns to get_validate_code, so a resend is allowed again
        // about two minutes later.
        seconds = 120;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                seconds = seconds - 1;
                // Cancelling stops later runs, but this run still posts its UI update, which is
                // what restores the button text.
                if (seconds <= 0) timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // seconds is read again on the UI thread, where the value it shows is the
                        // one current at that moment.
                        if (seconds <= 0) {
                            btnGetValidateCode.setText(getText(R.string.get_validate_code));
                        } else {
                            btnGetValidateCode.setText(String.valueOf(seconds) + "s");
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Country country;

    @OnClick(R.id.txt_zoneCode)
    private void txt_zoneCode(View v) {
        // The label format "name（code）" matches the one onActivityResult writes after a new pick.
        Intent intent = CountryActivity.getIntent(this, country.getName() + "（" + country.getCode() + "）");
        startActivityForResult(intent, 10002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, for example when the user backs out of the picker, leaves the current
        // selection unchanged. resultCode is not checked.
        if (null != data) {
            if (requestCode == 10001) {
                City city = (City) data.getSerializableExtra("city");
                txt_city.setText(city.getName());
                // The new id takes effect on the next registration attempt.
                cityId = city.getId();
            } else if (requestCode == 10002) {
                // The replaced country feeds the next code request and the next registration.
                country = (Country) data.getSerializableExtra("country");
                txt_country.setText(country.getName() + "（" + country.getCode() + "）");
            }
        }
    }
}
