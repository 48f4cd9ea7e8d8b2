/*
 * Shows the logged-in user's profile and app settings, read from SharedPreferenceAPI when the
 * screen is built, and routes each row to its action. Avatar, nickname and city are edited in
 * child activities started for a result. onActivityResult maps each request code back to a local
 * save and, for avatar and city, a server call. Network work runs in AsyncTasks that wrap the
 * server's JSON in a ResponseBean: a null bean or network problem shows the network toast, and a
 * failure shows the server's message. The notification toggle mirrors the system setting and can
 * only change it by opening system settings.
 */
package com.miverex.mood.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.camerapicker.PickPicActivity;
import com.miverex.mood.AppContext;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.LoginActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.UploadPhotoView;
import com.miverex.mood.widget.sortlistview.City;
import com.miverex.mood.widget.sortlistview.CityActivity;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

import org.json.JSONException;

/**
 * 类描述：设置
 */
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.txt_nickName)
    private TextView txt_nickName;
    @ViewInject(R.id.txt_city)
    private TextView txt_city;
    @ViewInject(R.id.txt_tel)
    private TextView txt_tel;
    @ViewInject(R.id.btnShowMedicine)
    private ToggleButton btnShowMedicine;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.btnmessageNotice)
    private ToggleButton btnmessageNotice;

    private BitmapUtils bitmapUtils;
    /**
     * Set to this activity in onCreate; used by toasts, the progress box, the dialog and the inner
     * tasks.
     */
    private Context context;
    /**
     * Request code for CityActivity. The avatar picker uses 5 and nickname editing uses 20001, all
     * matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CITY = 9001;

    UploadPhotoView uploadPhotoView;

    @ViewInject(R.id.mMain)
    private LinearLayout mMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_fragment);
        ViewUtils.inject(this);
        ActivityManager.getInstance().addActivity(this);
        context = this;
        init();
    }

    private void init() {
        //如果用户登录并该用户之前保存过头像，则显示之前保存的头像
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        // Displays the stored photo URL, with the default head image shown while loading and if
        // loading fails.
        bitmapUtils.display(headImg, SharedPreferenceAPI.getInstance(context).getPhoto());
        txt_nickName.setText(SharedPreferenceAPI.getInstance(context).getName());
        txt_tel.setText(SharedPreferenceAPI.getInstance(this).getTel());
        if (StringUtils.isBlankOrNull(SharedPreferenceAPI.getInstance(this).getCity())) {
            txt_city.setText("暂未指定");
        } else {
            txt_city.setText(SharedPreferenceAPI.getInstance(this).getCity());
        }
        //给两个toggleButton订立点击监听器。修改其是否被点击状态。
        boolean isHide = SharedPreferenceAPI.getInstance(context).getShowMidicineLayout();
        if (!isHide) {
            btnShowMedicine.setChecked(true);
        } else {
            btnShowMedicine.setChecked(false);
        }
        // A click listener, not a checked-change one, so the setChecked calls above never write
        // the preference back. Only a user tap writes it, again inverted: checked saves false.
        btnShowMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnShowMedicine.isChecked()) {
                    SharedPreferenceAPI.getInstance(context).saveShowMidicineLayout(false);
                } else {
                    SharedPreferenceAPI.getInstance(context).saveShowMidicineLayout(true);
                }
            }
        });
        btnmessageNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Returning when the new state already matches the system keeps onResume's
                // setChecked from opening settings. A real user change opens the system page
                // instead, and onResume corrects the toggle when the user comes back.
                if (b == areNotificationsEnabled()) {
                    return;
                }
                enableSystemNotification(SettingActivity.this);
            }
        });
    }

    /**
     * 进入设置界面时  系统通知是否打开 判断btn的状态
     */
    @Override
    public void onResume() {
        // Resyncs the toggle with the real system state each time the screen returns, for example
        // after the user changed it in system settings.
        boolean isChecked = areNotificationsEnabled();
        btnmessageNotice.setChecked(isChecked);

        super.onResume();
    }

    /**
     * 判断通知是否开启
     */
    public static boolean areNotificationsEnabled() {
        // Uses the application context from AppContext, so this static check works without an
        // activity instance.
        return NotificationManagerCompat.from(AppContext.context()).areNotificationsEnabled();
    }

    public static void enableSystemNotification(Context context) {
        Intent intent = new Intent();
        // Android 8.0 and later receive the package through EXTRA_APP_PACKAGE. Versions 5.0 to 7.1
        // get the same action with app_package and app_uid extras. Older versions fall back to the
        // app details page addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上跳转到应用通知设置页面
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // 跳转到应用通知信息页面
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the settings screen.
        context.startActivity(intent);
    }

    @OnClick(R.id.btn_go_back)
    private void goBack(View v) {
        finish();
    }


    /**
     * 更改头像
     */
    @OnClick(R.id.headImgLayout)
    private void headImgLayout(View v) {
        Intent intent = new Intent(context, PickPicActivity.class);
        // Request code 5: the picked image path comes back in the fileName extra and is uploaded
        // by getPoto.
        startActivityForResult(intent, 5);
    }

    /**
     * 变更昵称
     */
    @OnClick(R.id.nickNameLayout)
    private void updateNicKName(View v) {
        Intent intent = new Intent(SettingActivity.this, UpdateNicknamActivity.class);
        // Request code 20001: the result carries the new name in the nickName extra.
        startActivityForResult(intent, 20001);
    }

    /**
     * 修改登录密码
     */
    @OnClick(R.id.btnUpdatePwd)
    private void btnUpdatePwd(View v) {
        String tel = SharedPreferenceAPI.getInstance(this).getTel();
        // Changing the password needs a bound phone number; without one, only a toast is shown.
        if (StringUtils.isBlankOrNull(tel)) {
            ToastBox.show(SettingActivity.this, "请绑定手机号之后修改密码");
        } else {
            //判断该用户绑定了手机号才能够执行修改登陆密码
            Intent intent = new Intent(SettingActivity.this, UpdatePwdActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 关于
     */
    @OnClick(R.id.btnAbout)
    private void btnAbout(View v) {
        Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 绑定手机
     */
    @OnClick(R.id.bindTelLayout)
    private void bindTel(View v) {
        String tel = SharedPreferenceAPI.getInstance(this).getTel();
        //判断手机是否存在，如果存在则可以修改绑定手机号，如果不存在则执行用户绑定手机操作
        if (!StringUtils.isBlankOrNull(tel)) {
            // Unbinding is offered only when the stored permission equals 1; any other value just
            // shows a refusal toast.
            if (SharedPreferenceAPI.getInstance(this).getUnBindTelPermission() == 1) {
                // 提示解绑手机
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setMessage("你需要解绑手机吗？").setNegativeButton("取消", null)
                        .setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new AsyncTask<Void, Void, ResponseBean<String>>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        ProgressBox.show(context, "正在解绑，请稍后...");
                                    }

                                    @Override
                                    protected ResponseBean<String> doInBackground(Void... voids) {
                                        ResponseBean<String> responseBean = null;
                                        // Runs off the main thread. A JSONException leaves the
                                        // bean null, which onPostExecute treats like a network
                                        // problem.
                                        String json = ServerAPI.getInstance(context).loginUnBindTel();
                                        try {
                                            responseBean = new ResponseBean<>(json);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return responseBean;
                                    }

                                    @Override
                                    protected void onPostExecute(ResponseBean<String> responseBean) {
                                        super.onPostExecute(responseBean);
                                        ProgressBox.disMiss();
                                        if (responseBean == null || responseBean.isNetProblem()) {
                                            ToastBox.show(context, R.string.net_problem);
                                            return;
                                        }
                                        if (!responseBean.isSuccess()) {
                                            ToastBox.show(context, responseBean.getMsg());
                                        } else {
                                            ToastBox.show(context, "解绑成功，请重新绑定手机号");
                                            // startActivity, finish and sendBroadcast here act on
                                            // SettingActivity, because the task is an anonymous
                                            // inner class of it. On success this screen is
                                            // replaced by the binding screen and login_out_action
                                            // is broadcast.
                                            Intent intent = new Intent(context, BindTelActivity.class);
                                            startActivity(intent);
                                            finish();

                                            // 通知登录的页面退出app
                                            Intent logout = new Intent("login_out_action");
                                            sendBroadcast(logout);
                                        }
                                    }
                                }.execute();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                ToastBox.show(this, "该账号是手机号注册，不能解绑");
            }
        } else {
            // 进入BindTelActivity
            Intent intent = new Intent(context, BindTelActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 地区选择
     */
    @OnClick(R.id.btnCity)
    private void btnCity(View v) {
        // Passes the shown city text to CityActivity, which is the placeholder text when no city
        // is stored.
        Intent intent = CityActivity.getIntent(this, txt_city.getText().toString());
        startActivityForResult(intent, REQUEST_CODE_CITY);
    }

    //注销账号
    @OnClick(R.id.destroyAccount)
    private void destroyAccount(View v) {
        Intent intent = new Intent(SettingActivity.this, DestroyAccountActivity.class);
        startActivity(intent);
    }

    //安全退出
    @OnClick(R.id.btnLoginOut)
    private void btnLoginOut(View v) {
        // Clears the stored username and password to empty strings and the user id to 0. It then
        // opens the login screen before broadcasting login_out_action, unregistering push and
        // closing this screen.
        SharedPreferenceAPI.getInstance(SettingActivity.this).saveUsernameAndPassword("", "");
        SharedPreferenceAPI.getInstance(SettingActivity.this).saveUserId(0);
        //跳到登录界面
        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        startActivity(intent);
        Intent loginOut = new Intent();
        loginOut.setAction("login_out_action");
        sendBroadcast(loginOut);
        XGPushManager.unregisterPush(getApplicationContext());
        finish();
    }


    private void getPoto(Intent data) {
        // 处理相机拍摄的照片,如果是相册，则直接是照片的路径
        File cameraFile = new File(data.getStringExtra("fileName"));
        if (cameraFile != null) {
            UploadImg uploadImg = new UploadImg(cameraFile.getAbsolutePath());
            uploadImg.execute();
        }
    }

    /**
     * Uploads the image at filepath. On success it stores the photo URL returned by the server,
     * shows it in headImg and broadcasts refresh_head.
     */
    class UploadImg extends AsyncTask<Void, Void, ResponseBean<String>> {

        private String filepath;

        public UploadImg(String filepath) {
            this.filepath = filepath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正中上传头像...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // A JSONException leaves the result null, and onPostExecute handles that as a network
            // problem.
            String json = ServerAPI.getInstance(context).uploadPhoto(new File(filepath));
            ResponseBean<String> responseBean = null;
            try {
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
            if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
                return;
            }
            // isFailure and isSuccess are tested separately, so a response that is neither only
            // dismisses the progress box.
            if (result.isSuccess()) {
                String photo = result.optString("photo");
                //将头像的网络路径保存到本地.
                SharedPreferenceAPI.getInstance(context).savePhoto(photo);
                bitmapUtils.display(headImg, photo);
                ToastBox.show(context, "更新头像成功");
                //通知主页刷新头像
                Intent intent = new Intent("refresh_head");
                sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is never checked; a non-null data Intent alone decides. Code 20001 with null
        // data falls into the else branch, where no other code matches, so nothing happens.
        if (requestCode == 20001 && data != null) {
            String nickName = data.getStringExtra("nickName");
            txt_nickName.setText(nickName);
            // 将昵称保存到本地
            SharedPreferenceAPI.getInstance(context).saveName(nickName);
        } else {
            if (requestCode == REQUEST_CODE_CITY) {
                if (data == null) {
                    return;
                }
                // The city is saved locally before the server call, and a failed server update
                // only shows a toast, so the local city stays changed even then.
                City city = (City) data.getSerializableExtra("city");
                txt_city.setText(city.getName());
                SharedPreferenceAPI.getInstance(this).saveCity(city.getName());
                new AsyncTask<Void, Void, ResponseBean<String>>() {
                    @Override
                    protected ResponseBean<String> doInBackground(Void... params) {
                        // city is captured by the anonymous task; that compiles because it is
                        // assigned once and is effectively final.
                        String json = ServerAPI.getInstance(context).loginModifyUserCity(city.getId());
                        try {
                            return new ResponseBean<>(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(ResponseBean<String> result) {
                        super.onPostExecute(result);
                        if (result == null || result.isNetProblem()) {
                            ToastBox.show(context, R.string.net_problem);
                        } else if (!result.isSuccess()) {
                            ToastBox.show(context, result.getMsg());
                        }
                    }
                }.execute();
            }
            if (requestCode == 5 && data != null) {
                getPoto(data);
            }
        }
    }
}
