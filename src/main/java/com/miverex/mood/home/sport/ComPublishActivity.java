/*
 * Lets the user write and publish a mood entry. The entry carries a mood score, date, type, train
 * id and title taken from the launching Intent, which initView reads. For the sport type the
 * screen also shows a tag row; it opens SportTagActivity and stores the SportTag that comes back.
 * Publishing checks the text, then an AsyncTask calls ServerAPI.moodAdd off the main thread. Back
 * on the main thread it reports the result, sends broadcasts chosen by moodType, and calls
 * ActivityManager's finish. getIntent builds a launching Intent with the same extra keys.
 */
package com.miverex.mood.home.sport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.miverex.mood.bean.SportTag;
import com.miverex.mood.home.mindfulness.MindfulnessShareActivity;
import com.miverex.mood.record.V5RecordAndPourActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 发布心情：带上选好的心情分值，写下文字后发布（mood/add）。moodType：0记录中心 1灵魂 2运动 3正念 4CBT。
 * 运动心情可选一个运动标签（SportTagActivity 以结果码 10000 和 "sportTag" 带回），随心情一起发布。
 */
public class ComPublishActivity extends BaseActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;
    @ViewInject(R.id.check_private)
    private CheckBox check_private;
    @ViewInject(R.id.txt_sportTag)
    private TextView txt_sportTag;

    /**
     * Used as the request code; onActivityResult also expects the result code to equal this same
     * number.
     */
    private static final int REQUEST_SPORT_TAG = 10000;
    private SportTag sportTag;

    /**
     * These fields are filled once in initView from the launch Intent, and btnPublish reads them
     * later.
     */
    private int mood;
    private String date;
    private int moodType;
    private int trainId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_publish);
        ActivityManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // Missing extras fall back to mood 4, moodType 1 and trainId 0; date and title become
        // null.
        mood = getIntent().getIntExtra("mood", 4);
        date = getIntent().getStringExtra("date");
        moodType = getIntent().getIntExtra("moodType", 1);
        trainId = getIntent().getIntExtra("trainId", 0);
        title = getIntent().getStringExtra("title");
        // A null or blank title gives the default heading. A non-blank title is shown as given and
        // is also sent with the mood.
        if (StringUtils.isBlankOrNull(title)) {
            txt_title.setText("发布心情");
        } else {
            txt_title.setText(title);
        }
        // The tag row is made visible only for moodType 2; other types leave its layout visibility
        // unchanged.
        if (moodType == 2) {
            txt_sportTag.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.txt_sportTag)
    private void chooseSportTag(View view) {
        startActivityForResult(new Intent(context, SportTagActivity.class), REQUEST_SPORT_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that fails any of the three checks, such as a cancel with no data, leaves the
        // previously chosen tag in place.
        if (requestCode == REQUEST_SPORT_TAG && resultCode == 10000 && data != null) {
            sportTag = (SportTag) data.getSerializableExtra("sportTag");
            txt_sportTag.setText(sportTag.getName());
        }
    }

    /**
     * Puts each argument under the key initView reads, so a screen launched this way never falls
     * back to the defaults.
     */
    public static Intent getIntent(Context context, int mood, String date, int moodType, int trainId, String title) {
        Intent intent = new Intent(context, ComPublishActivity.class);
        intent.putExtra("mood", mood);
        intent.putExtra("date", date);
        intent.putExtra("moodType", moodType);
        intent.putExtra("trainId", trainId);
        intent.putExtra("title", title);
        return intent;
    }

    @OnClick(R.id.btnClose)
    private void close(View view) {
        finish();
    }

    @OnClick(R.id.btnPublish)
    private void btnPublish(View view) {
        // The text is trimmed first, so text made only of spaces is rejected with a toast and
        // nothing is sent.
        final String content = edit_content.getText().toString().trim();
        if (StringUtils.isBlankOrNull(content)) {
            ToastBox.show(context, "请输入内容");
            return;
        }
        final int isPrivate = check_private.isChecked() ? 1 : 0;
        // When no tag has been chosen, the id sent is 0.
        final int sportTagId = sportTag == null ? 0 : sportTag.getId();
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "正在发布，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // Runs on the background thread. Only content, the privacy flag, mood, moodType,
                // date, sportTagId, trainId and title come from this screen; every other argument
                // is a fixed empty string, zero, empty list or null.
                String json = ServerAPI.getInstance(context).moodAdd(0, content, isPrivate,
                        mood, new ArrayList<Map<String, Object>>(), "", "", "", "",
                        "", "", "", null, moodType, date, sportTagId, trainId, title);
                ResponseBean<String> result = null;
                // If the reply cannot be parsed, result stays null and onPostExecute reports it as
                // a network problem.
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
                // The checks run in this order: null or network trouble, then a server failure
                // message, then success. A result matching none of them only hides the progress
                // box.
                if (result == null || result.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    ToastBox.show(context, "发布成功");
                    // The flag must be exactly 1 for the currency broadcast to be sent.
                    if (result.optInt("hasAddEnercyCurrency") == 1) {
                        sendBroadcast(new Intent("get_money_broad_cast"));
                    }
                    // The returned tweet is parsed once and attached to the type-specific
                    // broadcast below.
                    Dynamic dynamic = new Gson().fromJson(result.optString("tweet"), Dynamic.class);
                    //发送广播刷新首页
                    sendBroadcast(new Intent("home_page_refresh"));
                    // Every success sends home_page_refresh, and only types 0 to 4 send anything
                    // more. Type 3 goes through LocalBroadcastManager, so only receivers
                    // registered with it in this process get that Intent. The other types use the
                    // global sendBroadcast.
                    if (moodType == 0) {//v5记录中心
                        sendBroadcast(new Intent("refresh_record_page"));
                        startActivity(new Intent(context, V5RecordAndPourActivity.class));
                    } else if (moodType == 1) {
                        Intent intent = new Intent("com.miverex.mood.home.soul.SoulFragment");
                        intent.putExtra("dynamic", dynamic);
                        sendBroadcast(intent);
                    } else if (moodType == 2) {
                        Intent intent = new Intent("com.miverex.mood.home.sport.SportsFragement");
                        intent.putExtra("dynamic", dynamic);
                        sendBroadcast(intent);
                    } else if (moodType == 3) {
                        Intent intent = new Intent("com.miverex.mood.home.mindfulness.MindfulnessDetailActivity");
                        intent.putExtra("dynamic", dynamic);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        startActivity(MindfulnessShareActivity.getIntent(context, 1));
                    } else if (moodType == 4) {
                        Intent intent = new Intent("com.miverex.mood.home.cbt.MyTrainFragment");
                        intent.putExtra("dynamic", dynamic);
                        sendBroadcast(intent);
                    }
                    // Reached after every successful publish, whatever the moodType.
                    ActivityManager.getInstance().finish();
                }
            }
        }.execute();
    }
}
