/*
 * Shows a training camp's payment instructions in a WebView and lets the user go on only after
 * checking the agreement box. Checking the box only recolours the next button, and btnNext checks
 * the box again itself. Proceeding builds a TrainCampOrderInfo from the camp id and the stored
 * user name and phone, then opens TrainCampPayConfirmActivity with it.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.utils.ActivityManager;

public class TrainCampPayIntroActivity extends BaseActivity {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.agreeCheckbox)
    private CheckBox agreeCheckbox;
    @ViewInject(R.id.btnNext)
    private TextView btnNext;
    @ViewInject(R.id.webView)
    private WebView webView;
    TrainingCamp trainingCamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_train_camp_intro);
        ViewUtils.inject(this);
        ActivityManager.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        txt_title.setText("付费");
        trainingCamp = (TrainingCamp)getIntent().getSerializableExtra("trainingCamp");
        // The instruction page URL is built by ServerAPI from the camp id. The camp extra must be
        // present, so start this screen through getIntent.
        String url = ServerAPI.getInstance(this).trainingCampInstructionDetail(trainingCamp.getId());
        webView.loadUrl(url);

        // The listener only swaps the button background between red and gray; it does not enable
        // or disable the button.
        agreeCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    btnNext.setBackgroundResource(R.drawable.btn_app_red_30);
                }else {
                    btnNext.setBackgroundResource(R.drawable.btn_app_gray_30);
                }
            }
        });
    }
    public static Intent getIntent(Context context,TrainingCamp trainingCamp){
        Intent intent = new Intent(context,TrainCampPayIntroActivity.class);
        intent.putExtra("trainingCamp",trainingCamp);
        return intent;
    }
    @OnClick(R.id.btnGoBack)
    private void goBack(View v){
        finish();
    }
    @OnClick(R.id.btnNext)
    private void btnNext(View v){
        // While the box is unchecked, tapping next does nothing.
        if(agreeCheckbox.isChecked()){
            // Only camp id, name and phone are set here. Energy currency, coupon id and channel
            // are filled later by the confirm screen's btnPay.
            TrainCampOrderInfo orderInfo = new TrainCampOrderInfo();
            orderInfo.setTrainingCampId(trainingCamp.getId());
            orderInfo.setName(SharedPreferenceAPI.getInstance(this).getUserName());
            orderInfo.setTel(SharedPreferenceAPI.getInstance(this).getTel());
            Intent intent = TrainCampPayConfirmActivity.getIntent(this,orderInfo,trainingCamp);
            startActivity(intent);
        }
    }
}
