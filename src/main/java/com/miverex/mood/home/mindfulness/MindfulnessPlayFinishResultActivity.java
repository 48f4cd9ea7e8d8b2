/*
 * Shows the points earned by the finished training and the running total, along with the user's
 * photo and name from stored preferences. Every value arrives as an intent extra written by
 * getIntent. mood, trainId, moodType and title are kept in fields only so they can be handed to
 * ComPublishActivity when the record label is tapped.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.home.sport.ComPublishActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;

public class MindfulnessPlayFinishResultActivity extends BaseActivity {
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_currentTimeScore)
    private TextView txt_currentTimeScore;
    @ViewInject(R.id.txt_totalScore)
    private TextView txt_totalScore;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.txt_user)
    private TextView txt_user;
    private BitmapUtils bitmapUtils;
    /**
     * These four values are not shown. They are only forwarded to ComPublishActivity in btnRecord.
     */
    private int mood;
    private int trainId;
    private int moodType;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_play_finish_result);
        ViewUtils.inject(this);
        ActivityManager.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        // Missing extras give 0 points, mood 4, trainId 0 and moodType 3. title becomes null,
        // because getStringExtra returns null when the key is absent.
        int integral = getIntent().getIntExtra("integral",0);
        int totalIntegral = getIntent().getIntExtra("totalIntegral",0);
        mood = getIntent().getIntExtra("mood",4);
        trainId = getIntent().getIntExtra("trainId",0);
        moodType = getIntent().getIntExtra("moodType",3);
        title  = getIntent().getStringExtra("title");
        txt_currentTimeScore.setText(String.valueOf(integral));
        txt_totalScore.setText(String.valueOf(totalIntegral));


        bitmapUtils=new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.display(headImg, SharedPreferenceAPI.getInstance(this).getPhoto());
        txt_user.setText(SharedPreferenceAPI.getInstance(this).getName());
    }

    /**
     * The extra keys here must match the ones read in initView, otherwise the defaults are used.
     */
    public static Intent getIntent(Context context, int trainId, int integral, int totalIntegral, int mood,int moodType,String title){
        Intent intent = new Intent(context,MindfulnessPlayFinishResultActivity.class);
        intent.putExtra("integral",integral);
        intent.putExtra("totalIntegral",totalIntegral);
        intent.putExtra("mood",mood);
        intent.putExtra("trainId",trainId);
        intent.putExtra("moodType",moodType);
        intent.putExtra("title",title);
        return intent;
    }

    @OnClick(R.id.btnClose)
    private void btnClose(View v){
        // Closes only this screen. The finish screen that launched it was not finished, so it
        // shows again.
        finish();
    }

    @OnClick(R.id.txt_record)
    private void btnRecord(View v) {
        // Forwards the stored mood, moodType, trainId and title, with an empty string in the
        // second text argument.
        Intent intent = ComPublishActivity.getIntent(this , mood , "" ,moodType,trainId,title);
        startActivity(intent);
    }
}
