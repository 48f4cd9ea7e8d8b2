/*
 * Shows a screen where the user sets an overall mood level from 1 to 7 by swiping vertically. The
 * level starts at 4 and changes one step per 50-pixel move. Quick save sends the level and
 * moodType to the server on a background task. On success it sends refresh broadcasts and calls
 * ActivityManager's finish. When moodType is 4 it also broadcasts the returned Dynamic. Continue
 * instead opens MoodRecordActivity with the same level and moodType, and the history link opens
 * RecordHistoryActivity.
 */
package com.miverex.mood.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
public class MoodActivity extends BaseActivity {

    @ViewInject(R.id.iconMood)
    ImageView iconMood;
    @ViewInject(R.id.txt_mood)
    TextView txt_mood;
    @ViewInject(R.id.bgLayout)
    private RelativeLayout bgLayout;

    // startY is the reference point for the swipe; it moves to the current position after each
    // step.
    float startY = 0;
    float endY = 0;
    // The current level, kept within 1 to 7 by dispatchTouchEvent; its display changes only once
    // setBgColor runs after the first step.
    int mood = 4;
    private int moodType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood);
        // Registered with ActivityManager, whose finish() is called after a successful quick save.
        ActivityManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
        // Defaults to 0 when the extra is absent; it is sent to the server and to
        // MoodRecordActivity, and the value 4 adds broadcasts after saving.
        moodType = getIntent().getIntExtra("moodType",0);
    }

    /**
     * 关闭
     *
     * @param view
     */
    @OnClick(R.id.txt_cancel)
    private void close(View view) {
        finish();
    }

    @OnClick(R.id.txt_history)
    private void txt_history(View view) {
        Intent intent = new Intent(this, RecordHistoryActivity.class);
        startActivity(intent);
    }


    /**
     * @param context 上下文
     * @return intent 返回Intent
     */
    public static Intent getIntent(Context context,int moodType) {
        Intent intent = new Intent(context, MoodActivity.class);
        intent.putExtra("moodType",moodType);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                endY = event.getRawY();
                // 上下滑动超过50像素时调整心情等级
                if (Math.abs(endY - startY) > 50) {
                    if (endY - startY > 0) {
                        if (mood > 1) {
                            mood--;
                        }
                    } else {
                        if (mood < 7) {
                            mood++;
                        }
                    }
                    startY = endY;
                    setBgColor(mood);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Reset on release; the next ACTION_DOWN sets a fresh start before any move is
                // measured.
                startY = 0;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void setBgColor(int mood) {
        // Each level sets a matching background colour, icon and label; values outside 1 to 7
        // change nothing.
        switch (mood) {
            case 1:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_one_bg));
                iconMood.setImageResource(R.drawable.mood_01);
                txt_mood.setText("最差");
                break;
            case 2:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_two_bg));
                iconMood.setImageResource(R.drawable.mood_02);
                txt_mood.setText("较差");
                break;
            case 3:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_three_bg));
                iconMood.setImageResource(R.drawable.mood_03);
                txt_mood.setText("差");
                break;
            case 4:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_four_bg));
                iconMood.setImageResource(R.drawable.mood_04);
                txt_mood.setText("一般");
                break;
            case 5:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_five_bg));
                iconMood.setImageResource(R.drawable.mood_05);
                txt_mood.setText("好");
                break;
            case 6:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_six_bg));
                iconMood.setImageResource(R.drawable.mood_06);
                txt_mood.setText("较好");
                break;
            case 7:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_seven_bg));
                iconMood.setImageResource(R.drawable.mood_07);
                txt_mood.setText("最好");
                break;
        }
    }

    /**
     * 一键保存
     *
     * @param view
     */
    @OnClick(R.id.btn_quickSave)
    private void btnQuickSave(View view) {

        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(MoodActivity.this, "正在保存数据，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // Sends the current mood and moodType, with the remaining arguments passed as
                // fixed empty or zero values.
                String json = ServerAPI.getInstance(MoodActivity.this).moodAdd(0, "", 1, mood, new ArrayList(), "", "", "", "", "", "", "", null,moodType,"",0,0,"");
                ResponseBean<String> response = null;
                try {
                    response = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                ProgressBox.disMiss();
                // A null result comes from a parse failure in doInBackground and is reported as a
                // network problem.
                if (result == null || result.isNetProblem()) {
                    ToastBox.show(MoodActivity.this, R.string.net_problem);
                } else if (result.isFailure()) {
                    ToastBox.show(MoodActivity.this, result.getMsg());
                } else if (result.isSuccess()) {

                    // The server marks the extra broadcast with hasAddEnercyCurrency set to 1; any
                    // other value skips it.
                    if ( result.optInt("hasAddEnercyCurrency")== 1) {
                        Intent getMoneyBroad = new Intent("get_money_broad_cast");
                        sendBroadcast(getMoneyBroad);
                    }
                    ToastBox.show(MoodActivity.this, "保存成功");
                    Intent data = new Intent("home_page_refresh");
                    sendBroadcast(data);

                    ActivityManager.getInstance().finish();

                    // Only for moodType 4, the "tweet" field is parsed into a Dynamic and
                    // broadcast, followed by a broadcast asking to switch to the my-train tab.
                    if(moodType == 4){
                        Gson gson = new Gson();
                        // 解析Dynamic动态
                        Dynamic d = gson.fromJson(result.optString("tweet"),
                                Dynamic.class);
                        Intent intent = new Intent("com.miverex.mood.home.cbt.MyTrainFragment");
                        intent.putExtra("dynamic", d);
                        sendBroadcast(intent);

                        Intent getMyDynamicBroad = new Intent("cbt_change_to_my_train_tab");
                        sendBroadcast(getMyDynamicBroad);
                    }
                }

            }
        }.execute();

    }

    /**
     * 继续
     *
     * @param view
     */

    @OnClick(R.id.btn_contiue)
    private void btnContinue(View view) {
        // Passes the current level and moodType on, so the detailed record starts from the level
        // chosen here.
        Intent intent = MoodRecordActivity.getIntent(MoodActivity.this, 0, mood,moodType);
        startActivity(intent);
    }
}
