/*
 * Shows a summary of the training camp passed in the launching Intent and collects the applicant's
 * contact details for it. onCreate injects the annotated views, then initView reads the camp extra
 * and fills the header, title and price. When the pay button is pressed, btnPay checks the
 * required fields, copies all six inputs and the camp id into orderInfo, and opens
 * TrainCampPayConfirmActivity with that order and the camp.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;

public class TrainCampUserInfoActivity extends BaseActivity{


    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_remark)
    private TextView txt_remark;
    @ViewInject(R.id.txt_fee)
    private TextView txt_fee;

    /**
     * Set once in initView from the "trainingCamp" extra; btnPay reads it again for the camp id
     * and passes it on to the confirm screen.
     */
    TrainingCamp trainingCamp;

    /**
     * One instance for the life of the activity: each valid pay click overwrites its fields, so
     * returning and paying again sends the latest inputs in the same object.
     */
    private TrainCampOrderInfo orderInfo = new TrainCampOrderInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_camp_userifno);
        // Must run before initView, because every @ViewInject field, including the edit fields
        // declared lower down, stays null until this call fills it.
        ViewUtils.inject(this);
        ActivityManager.getInstance().addActivity(this);
        initView();
    }

    private void initView(){
        txt_title.setText("资料填写");
        // The key must match the one written by getIntent below; launching without that extra
        // leaves this null.
        trainingCamp = (TrainingCamp) getIntent().getSerializableExtra("trainingCamp");

        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // The default head icon is shown both while the thumbnail loads and when loading fails, so
        // the avatar slot is never empty.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.display(headImg,trainingCamp.getThumbImage());
        txt_name.setText(trainingCamp.getTitle());
        txt_remark.setText(trainingCamp.getMark());
        // Only a flag value of exactly 1 shows the discounted price; for example, a flag of 0 or 2
        // falls through to the regular charge.
        if (trainingCamp.getIsPreferential() == 1){
            txt_fee.setText("¥"+trainingCamp.getPreferentialCharge());
        }else {
            txt_fee.setText("¥"+trainingCamp.getCharge());
        }
    }

    /**
     * Builds the launch Intent under the same "trainingCamp" key that initView reads, so callers
     * should start this screen through this method.
     */
    public static Intent getIntent(Context context,TrainingCamp trainingCamp){
        Intent intent = new Intent(context,TrainCampUserInfoActivity.class);
        intent.putExtra("trainingCamp",trainingCamp);
        return intent;
    }

    @OnClick(R.id.goback)
    private void goBack(View view){
        finish();
    }

    @ViewInject(R.id.edit_username)
    private EditText edit_username;
    @ViewInject(R.id.edit_phone)
    private EditText edit_phone;
    @ViewInject(R.id.edit_wechatAccount)
    private EditText edit_wechatAccount;
    @ViewInject(R.id.edit_qqAccount)
    private EditText edit_qqAccount;
    @ViewInject(R.id.edit_email)
    private EditText edit_email;
    @ViewInject(R.id.edit_wechatNickName)
    private EditText edit_wechatNickName;

    @OnClick(R.id.btn_pay)
    private void btnPay(View view){
        orderInfo.setTrainingCampId(trainingCamp.getId());
        String name = edit_username.getText().toString();
        String tel = edit_phone.getText().toString();
        String wxid = edit_wechatAccount.getText().toString();
        String qq = edit_qqAccount.getText().toString();
        String email = edit_email.getText().toString();
        String wxname = edit_wechatNickName.getText().toString();
        // Checks run in order and stop at the first blank field, so only one prompt shows per
        // click: name, then phone, then WeChat account.
        if (StringUtils.isBlankOrNull(name)){
            ToastBox.show(this,"请输入姓名或昵称");
        }else if (StringUtils.isBlankOrNull(tel)){
            ToastBox.show(this,"请输入手机号码");
        }else if (StringUtils.isBlankOrNull(wxid)){
            ToastBox.show(this,"请输入微信号");
        }else {
            orderInfo.setName(name);
            orderInfo.setTel(tel);
            orderInfo.setWxid(wxid);
            // QQ, email and WeChat nickname are not checked and may be stored as empty strings.
            orderInfo.setQq(qq);
            orderInfo.setEmail(email);
            orderInfo.setWxname(wxname);
            Intent intent = TrainCampPayConfirmActivity.getIntent(this,orderInfo,trainingCamp);
            startActivity(intent);
        }

    }
}
