/*
 * Lets the user pick a mood level from 1 to 7 by dragging vertically anywhere on the screen, then
 * either saves it at once or moves on to a publish screen. initView reads date, moodType and
 * trainId from the extras that getIntent writes. Those values and the mood counter changed in
 * dispatchTouchEvent feed both the quick save and the continue button. Quick save posts to the
 * server on a background task. On success it sends refresh broadcasts and routes to a follow-up
 * screen chosen by moodType.
 */
package com.miverex.mood.home.sport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.miverex.mood.dailymodules.ModelPublishActivity;
import com.miverex.mood.home.mindfulness.MindfulnessShareActivity;
import com.miverex.mood.medicine.MedicineRecordsActivity;
import com.miverex.mood.record.V5RecordAndPourActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class ComMoodActivity extends BaseActivity {

    @ViewInject(R.id.bgLayout)
    private RelativeLayout bgLayout;
    @ViewInject(R.id.btnContinue)
    private TextView btnContinue;

    private Context context;

    @ViewInject(R.id.thermometerImg)
    private ImageView thermometerImg;

    @ViewInject(R.id.iconMood)
    ImageView iconMood;//情绪图标

    @ViewInject(R.id.txt_mood)
    TextView txt_mood;//情绪名称

    /**
     * Raw screen Y where the current drag step began; it is moved to each step's end so every
     * further 50-pixel move changes the mood once more.
     */
    float startY = 0;
    float endY = 0;
    /**
     * Current mood level, kept within 1..7 by dispatchTouchEvent and starting at 4; quick save
     * sends it and continue passes it on.
     */
    int mood = 4;
    /**
     * Values 0, 4 and 5 are also handled below, and 5 switches both save and continue to the
     * medication calls.
     */
    private int moodType = 1;//1灵魂2运动3正念
    private int trainId = 0;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood);
        ActivityManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    @ViewInject(R.id.txt_history)
    private TextView txt_history;

    private void initView() {
        btnContinue.setText("记录");
        txt_history.setVisibility(View.GONE);

        // These keys match the ones getIntent writes; with no extras, date is null, moodType 1 and
        // trainId 0.
        date = getIntent().getStringExtra("date");
        moodType = getIntent().getIntExtra("moodType", 1);
        trainId = getIntent().getIntExtra("trainId", 0);
    }

    /**
     * Builds the launch Intent so that callers use the same extra keys that initView reads.
     */
    public static Intent getIntent(Context context, String date, int moodType, int trainId) {
        Intent intent = new Intent(context, ComMoodActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("moodType", moodType);
        intent.putExtra("trainId", trainId);
        return intent;
    }

    @OnClick(R.id.btnClose)
    private void close(View view) {
        finish();
    }

    /**
     * Reading the gesture at dispatch level sees every touch before child views handle it, and the
     * event is always passed on so the buttons still get clicks.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // On release startY goes back to 0; the next ACTION_DOWN sets it again before any
                // move is measured.
                startY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                endY = ev.getRawY();
                // Example: down at Y 400, move to 460; the difference of 60 exceeds 50 and is
                // positive, so mood drops from 4 to 3 and startY becomes 460, so the next step
                // needs another 50 pixels.
                if (Math.abs(endY - startY) > 50) {
                    // Dragging down (Y grows) lowers the mood and dragging up raises it; the
                    // guards stop it at 1 and 7.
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
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a level to background colour, icon, label and thermometer image; a value outside 1..7
     * leaves the views as they were.
     */
    private void setBgColor(int mood) {
        switch (mood) {
            case 1:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_one_bg));
                iconMood.setImageResource(R.drawable.mood_01);
                txt_mood.setText("最差");
                thermometerImg.setImageResource(R.drawable.ic_thermometer_01);
                break;
            case 2:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_two_bg));
                iconMood.setImageResource(R.drawable.mood_02);
                txt_mood.setText("较差");
                thermometerImg.setImageResource(R.drawable.ic_thermometer_02);
                break;
            case 3:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_three_bg));
                iconMood.setImageResource(R.drawable.mood_03);
                txt_mood.setText("差");
                thermometerImg.setImageResource(R.drawable.ic_thermometer_03);
                break;
            case 4:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_four_bg));
                iconMood.setImageResource(R.drawable.mood_04);
                txt_mood.setText("一般");
                thermometerImg.setImageResource(R.drawable.ic_thermometer_04);
                break;
            case 5:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_five_bg));
                iconMood.setImageResource(R.drawable.mood_05);
                txt_mood.setText("好");
                thermometerImg.setImageResource(R.drawable.ic_thermometer_05);
                break;
            case 6:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_six_bg));
                iconMood.setImageResource(R.drawable.mood_06);
                txt_mood.setText("较好");
                thermometerImg.setImageResource(R.drawable.ic_thermometer_06);
                break;
            case 7:
                bgLayout.setBackgroundColor(getResources().getColor(R.color.mood_seven_bg));
                iconMood.setImageResource(R.drawable.mood_07);
                txt_mood.setText("最好");
                thermometerImg.setImageResource(R.drawable.ic_thermometer_07);
                break;
        }
    }

    @OnClick(R.id.btnQuickSave)
    private void btnQuickSave(View view) {

        // onPreExecute and onPostExecute run on the main thread and doInBackground off it; the
        // mood field is read when the request is built, not when the button was pressed.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "正在保存数据，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json;
                // Type 5 goes through the medication tweet call; every other type goes through
                // moodAdd with mostly empty fields plus moodType, date and trainId.
                if (moodType == 5) {
                    json = ServerAPI.getInstance(context).medicationTweetAdd("", "", 1, null, mood);
                } else {
                    json = ServerAPI.getInstance(context).moodAdd(0, "", 1,
                            mood, new ArrayList<Map<String, Object>>(), "", "", "", "",
                            "", "", "", null, moodType, date, 0, trainId, "");
                }
                ResponseBean<String> result = null;
                // A parse error leaves result null, which onPostExecute reports as a network
                // problem.
                try {
                    result = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                ProgressBox.disMiss();
                // Outcomes: null or network problem gives the generic toast, failure shows the
                // server message, and success runs the routing below; if neither failure nor
                // success holds, only the progress box is dismissed.
                if (result == null || result.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else {
                    if (result.isFailure()) {
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {
                        ToastBox.show(context, "保存成功");
                        // A value of 1 from the server triggers a separate broadcast before the
                        // page refresh.
                        int hasAddEnercyCurrency = result.optInt("hasAddEnercyCurrency");
                        if (hasAddEnercyCurrency == 1) {
                            Intent getMoneyBroad = new Intent("get_money_broad_cast");
                            sendBroadcast(getMoneyBroad);
                        }
                        Gson gson = new Gson();
                        // The returned tweet is parsed into a Dynamic that is attached to the
                        // type-specific broadcasts below.
                        Dynamic dynamic = gson.fromJson(result.optString("tweet"), Dynamic.class);

                        //发送广播刷新首页
                        Intent intent2 = new Intent("home_page_refresh");
                        sendBroadcast(intent2);
                        // Type 5 opens the medicine records screen and finishes only this
                        // activity; all other types end with the ActivityManager call after their
                        // branch.
                        if (moodType == 5) {
                            Intent intent = new Intent("com.miverex.mood.medicine.MedicineRecordsActivity");
                            intent.putExtra("dynamic", dynamic);
                            Intent intent1 = new Intent(context, MedicineRecordsActivity.class);
                            startActivity(intent1);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            // Type 0 refreshes the record page by broadcast and opens the record
                            // screen without passing the Dynamic.
                            if (moodType == 0) {//v5记录中心
                                Intent intent3 = new Intent("refresh_record_page");
                                sendBroadcast(intent3);
                                Intent intent1 = new Intent(context, V5RecordAndPourActivity.class);
                                startActivity(intent1);
                            } else if (moodType == 2) {
                                Intent intent = new Intent("com.miverex.mood.home.sport.SportsFragement");
                                intent.putExtra("dynamic", dynamic);
                                sendBroadcast(intent);
                            } else if (moodType == 1) {
                                Intent intent = new Intent("com.miverex.mood.home.soul.SoulFragment");
                                intent.putExtra("dynamic", dynamic);
                                sendBroadcast(intent);
                            } else if (moodType == 3) {
                                Intent intent = new Intent("com.miverex.mood.home.mindfulness.MindfulnessDetailActivity");
                                intent.putExtra("dynamic", dynamic);
                                // Only type 3 uses LocalBroadcastManager, so its receiver must be
                                // registered there; the other types use the global sendBroadcast.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                Intent intent1 = MindfulnessShareActivity.getIntent(context, 1);

                                startActivity(intent1);
                            } else if (moodType == 4) {
                                Intent intent = new Intent("com.miverex.mood.home.cbt.MyTrainFragment");
                                intent.putExtra("dynamic", dynamic);
                                sendBroadcast(intent);
                            }
                            // Runs for every type except 5, including types that match no branch
                            // above.
                            ActivityManager.getInstance().finish();
                        }
                    }
                }
            }
        }.execute();

    }

    @OnClick(R.id.btnContinue)
    private void btnContinue(View view) {
        // Continue hands the current mood to ModelPublishActivity for type 5, otherwise to
        // ComPublishActivity together with date, moodType and trainId.
        if (moodType == 5) {
            Intent intent = ModelPublishActivity.getIntent(this, null, mood);
            startActivity(intent);
        } else {
            Intent intent = ComPublishActivity.getIntent(this, mood, date, moodType, trainId, "");
            startActivity(intent);
        }
    }
}
