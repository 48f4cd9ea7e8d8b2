/*
 * Gathers a mood record across several screens and saves it to the server. Three child screens
 * hand their picks back through onActivityResult, which refills the shared moodList and
 * wrongThinkTypes in place and sets the adjusted flag. Both list adapters read those lists
 * directly. For an existing record, PullDetail fetches it and setDetail fills the same state.
 * save() reads everything back, works out the step, posts it on an AsyncTask and broadcasts
 * refreshes on success.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.MoodTypes;
import com.miverex.mood.bean.WrongThinkType;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyListView;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a mood in full: the emotions felt and their strength (EmotionSelectActivity), what
 * happened and what one thought, the thinking traps (WrongThinkTypeActivity), the corrections, and
 * the emotions after correction (EmotionAdjustActivity). A moodId of 0 adds a new record; any other
 * id loads that record and saves changes to it.
 */
public class MoodRecordActivity extends BaseActivity {

    /**
     * Request codes tell onActivityResult which child returned. The result codes it checks, 10000
     * and 20002, must match what those child screens set.
     */
    private static final int REQUEST_SELECT_EMOTION = 10001;
    private static final int REQUEST_ADJUST_EMOTION = 10002;
    private static final int REQUEST_WRONG_THINK = 10003;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_mood)
    private TextView txt_mood;
    @ViewInject(R.id.listEmotion)
    private MyListView listEmotion;
    @ViewInject(R.id.listAdjust)
    private MyListView listAdjust;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;
    @ViewInject(R.id.edit_think)
    private EditText edit_think;
    @ViewInject(R.id.txt_wrongThink)
    private TextView txt_wrongThink;
    @ViewInject(R.id.edit_selfCorrect)
    private EditText edit_selfCorrect;
    @ViewInject(R.id.edit_ideasFacts)
    private EditText edit_ideasFacts;
    @ViewInject(R.id.edit_evidence)
    private EditText edit_evidence;
    @ViewInject(R.id.edit_alternative)
    private EditText edit_alternative;
    @ViewInject(R.id.edit_action)
    private EditText edit_action;
    @ViewInject(R.id.cb_private)
    private CheckBox cb_private;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    private Context context;
    private int moodId;
    /**
     * The mood score, named by moodName for 1 to 7, is passed to the emotion screens and sent with
     * every save.
     */
    private int score;
    /**
     * Sent to moodAdd, and after a successful save it picks the extra broadcasts: value 4 or 0 get
     * their own, any other value gets none.
     */
    private int moodType;

    /**
     * The chosen emotions. Both list adapters hold this instance, so it is only refilled in place.
     */
    private ArrayList<MoodTypes> moodList = new ArrayList<MoodTypes>();
    /**
     * Refilled in place by setWrongThinkTypes. save() joins its ids and uses it in the step check.
     */
    private ArrayList<WrongThinkType> wrongThinkTypes = new ArrayList<WrongThinkType>();
    /**
     * True once the emotions have been through EmotionAdjustActivity; only then is the adjusted
     * strength (secondProgress) shown and sent.
     */
    private boolean adjusted = false;
    private EmotionProgressAdapter emotionAdapter;
    private AdjustEmotionProgressAdapter adjustAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_record);
        ViewUtils.inject(this);
        // The activity itself, used by the async tasks and toasts that outlive the onCreate call.
        context = this;
        initView();
    }

    public static Intent getIntent(Context context, int moodId, int score, int moodType) {
        Intent intent = new Intent(context, MoodRecordActivity.class);
        intent.putExtra("moodId", moodId);
        intent.putExtra("score", score);
        intent.putExtra("moodType", moodType);
        return intent;
    }

    private void initView() {
        // Missing extras default to 0. A moodId of 0 skips the detail load and later makes save
        // call moodAdd.
        moodId = getIntent().getIntExtra("moodId", 0);
        score = getIntent().getIntExtra("score", 0);
        moodType = getIntent().getIntExtra("moodType", 0);
        txt_title.setText("情绪记录");
        // A score outside 1 to 7 gets an empty name, leaving only "心情：".
        txt_mood.setText("心情：" + moodName(score));

        // Both adapters get the same moodList instance, which is why setMoodList clears and
        // refills it instead of replacing it.
        emotionAdapter = new EmotionProgressAdapter(this, moodList);
        listEmotion.setAdapter(emotionAdapter);
        adjustAdapter = new AdjustEmotionProgressAdapter(this, moodList);
        listAdjust.setAdapter(adjustAdapter);
        // The adjusted list stays hidden until setMoodList sees adjusted emotions.
        listAdjust.setVisibility(View.GONE);

        if (moodId > 0) {
            // Tapping the empty layout retries the load. This listener is set only when editing an
            // existing record.
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PullDetail().execute();
                }
            });
            new PullDetail().execute();
        }
    }

    private static String moodName(int score) {
        switch (score) {
            case 1:
                return "最差";
            case 2:
                return "较差";
            case 3:
                return "差";
            case 4:
                return "一般";
            case 5:
                return "好";
            case 6:
                return "较好";
            case 7:
                return "最好";
            default:
                return "";
        }
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.btnSelectEmotion)
    private void selectEmotion(View view) {
        // Hands over the score and the current emotions. The chosen list comes back under
        // "tempMoodList".
        startActivityForResult(EmotionSelectActivity.getIntent(this, score, moodList), REQUEST_SELECT_EMOTION);
    }

    @OnClick(R.id.btnAdjustEmotion)
    private void adjustEmotion(View view) {
        // Adjusting needs at least one chosen emotion, otherwise a toast asks for one first.
        if (moodList.isEmpty()) {
            ToastBox.show(context, "请先选择情绪");
            return;
        }
        startActivityForResult(EmotionAdjustActivity.getIntent(this, score, moodList), REQUEST_ADJUST_EMOTION);
    }

    @OnClick(R.id.btnWrongThink)
    private void selectWrongThink(View view) {
        startActivityForResult(WrongThinkTypeActivity.getIntent(this, wrongThinkTypes), REQUEST_WRONG_THINK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child closed without setting a result gives null data, and nothing changes.
        if (data == null) {
            return;
        }
        if (resultCode == 10000 && requestCode == REQUEST_SELECT_EMOTION) {
            List<MoodTypes> tempList = data.getParcelableArrayListExtra("tempMoodList");
            // A new choice of emotions drops any earlier adjustment.
            adjusted = false;
            setMoodList(tempList);
        } else if (resultCode == 10000 && requestCode == REQUEST_ADJUST_EMOTION) {
            List<MoodTypes> tempList = data.getParcelableArrayListExtra("tempMoodList");
            // A secondProgress of 0 means that emotion was left as it was.
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).getSecondProgress() == 0) {
                    tempList.get(i).setSecondProgress(tempList.get(i).getProgress());
                }
            }
            adjusted = true;
            setMoodList(tempList);
        } else if (resultCode == 20002 && requestCode == REQUEST_WRONG_THINK) {
            // The thinking traps come back under "wrongThinkTypes", the same key they were sent
            // with.
            List<WrongThinkType> tempList = data.getParcelableArrayListExtra("wrongThinkTypes");
            setWrongThinkTypes(tempList);
        }
    }

    private void setMoodList(List<MoodTypes> list) {
        // Refilled in place so both adapters keep seeing the list they were built with.
        moodList.clear();
        moodList.addAll(list);
        emotionAdapter.notifyDataSetChanged();
        adjustAdapter.notifyDataSetChanged();
        // The adjusted list is shown only when the emotions were adjusted and at least one exists.
        listAdjust.setVisibility(adjusted && !moodList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setWrongThinkTypes(List<WrongThinkType> list) {
        wrongThinkTypes.clear();
        // A null list would throw here, which is why setDetail replaces a null parse result with
        // an empty list.
        wrongThinkTypes.addAll(list);
        // Joins titles with "、", so "A" and "B" show as "A、B". An empty list clears the text.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wrongThinkTypes.size(); i++) {
            if (i > 0) {
                sb.append("、");
            }
            sb.append(wrongThinkTypes.get(i).getTitle());
        }
        txt_wrongThink.setText(sb.toString());
    }

    /**
     * Fills the screen from a saved record: the "tweet" object of mood/detail, holding the fields
     * mood/add takes, with moodFeelings as emotions and thinkingErrorTypes as thinking traps.
     */
    private void setDetail(JSONObject tweet) {
        Gson gson = new Gson();
        edit_content.setText(tweet.optString("content"));
        edit_think.setText(tweet.optString("whatDoYouThinkAtThatMoment"));
        edit_selfCorrect.setText(tweet.optString("selfCorrectDistortion"));
        edit_ideasFacts.setText(tweet.optString("distinguishBetweenIdeasAndFacts"));
        edit_evidence.setText(tweet.optString("findAndCheckTheEvidence"));
        edit_alternative.setText(tweet.optString("lookingForAlternativeIdeas"));
        edit_action.setText(tweet.optString("whatActionToTake"));
        cb_private.setChecked(tweet.optInt("isPrivate") == 1);

        // A missing key falls back to "[]", which parses to an empty list. The null check below
        // covers a result of null from Gson.
        List<MoodTypes> feelings = gson.fromJson(tweet.optString("moodFeelings", "[]"),
                new TypeToken<List<MoodTypes>>() {
                }.getType());
        if (feelings == null) {
            feelings = new ArrayList<MoodTypes>();
        }
        // adjusted is recomputed from the saved data. With progress 5 and secondProgress 0, the
        // second is set to 5 and nothing counts as adjusted. With progress 5 and secondProgress 3,
        // the flag is set.
        adjusted = false;
        for (int i = 0; i < feelings.size(); i++) {
            if (feelings.get(i).getSecondProgress() == 0) {
                feelings.get(i).setSecondProgress(feelings.get(i).getProgress());
            }
            if (feelings.get(i).getSecondProgress() != feelings.get(i).getProgress()) {
                adjusted = true;
            }
        }
        setMoodList(feelings);

        List<WrongThinkType> types = gson.fromJson(tweet.optString("thinkingErrorTypes", "[]"),
                new TypeToken<List<WrongThinkType>>() {
                }.getType());
        setWrongThinkTypes(types == null ? new ArrayList<WrongThinkType>() : types);
    }

    @OnClick(R.id.txt_right)
    private void save(View view) {
        // A record needs at least one emotion before it can be saved.
        if (moodList.isEmpty()) {
            ToastBox.show(context, "请选择情绪");
            return;
        }
        // All text is trimmed, so input made only of spaces counts as blank in the step check
        // below.
        final String content = edit_content.getText().toString().trim();
        final String think = edit_think.getText().toString().trim();
        final String selfCorrect = edit_selfCorrect.getText().toString().trim();
        final String ideasFacts = edit_ideasFacts.getText().toString().trim();
        final String evidence = edit_evidence.getText().toString().trim();
        final String alternative = edit_alternative.getText().toString().trim();
        final String action = edit_action.getText().toString().trim();
        final int isPrivate = cb_private.isChecked() ? 1 : 0;

        final List<Map<String, Object>> feelings = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < moodList.size(); i++) {
            MoodTypes m = moodList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            // Each emotion is sent as a map of id, progress and secondProgress. When not adjusted,
            // secondProgress repeats progress, so progress 4 is sent as 4 and 4.
            map.put("id", m.getId());
            map.put("progress", m.getProgress());
            map.put("secondProgress", adjusted ? m.getSecondProgress() : m.getProgress());
            feelings.add(map);
        }
        // Trap ids are joined with commas, so ids 3 and 7 give "3,7". No traps give an empty
        // string.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < wrongThinkTypes.size(); i++) {
            if (i > 0) {
                ids.append(",");
            }
            ids.append(wrongThinkTypes.get(i).getId());
        }
        final String thinkingErrorTypes = ids.toString();

        // The step is how far the record goes: 1 emotions and event, 2 thoughts and traps,
        // 3 corrections or adjusted emotions.
        int tempStep = 1;
        // For example, only a thought filled in gives step 2. adjusted or any correction field
        // gives 3 whatever else is filled.
        if (!StringUtils.isBlankOrNull(think) || !wrongThinkTypes.isEmpty()) {
            tempStep = 2;
        }
        if (adjusted || !StringUtils.isBlankOrNull(selfCorrect) || !StringUtils.isBlankOrNull(ideasFacts)
                || !StringUtils.isBlankOrNull(evidence) || !StringUtils.isBlankOrNull(alternative)
                || !StringUtils.isBlankOrNull(action)) {
            tempStep = 3;
        }
        // A final copy, because the anonymous AsyncTask below can only capture final locals.
        final int step = tempStep;

        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "正在保存数据，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json;
                // An existing record is modified by its id. A new one goes through moodAdd, which
                // also takes moodType and the fixed trailing values "", 0, 0 and "".
                if (moodId > 0) {
                    json = ServerAPI.getInstance(context).moodModify(step, moodId, content, isPrivate, score,
                            feelings, think, selfCorrect, ideasFacts, evidence, alternative, action,
                            thinkingErrorTypes, null);
                } else {
                    json = ServerAPI.getInstance(context).moodAdd(step, content, isPrivate, score,
                            feelings, think, selfCorrect, ideasFacts, evidence, alternative, action,
                            thinkingErrorTypes, null, moodType, "", 0, 0, "");
                }
                // If the reply cannot be parsed as JSON, response stays null, and onPostExecute
                // reports that as a network problem.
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
                // The progress box is dismissed first so it closes on every outcome.
                ProgressBox.disMiss();
                if (result == null || result.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else {
                    ToastBox.show(context, "保存成功");
                    // A reply flag of 1 adds the get_money_broad_cast broadcast. Every success
                    // sends home_page_refresh.
                    if (result.optInt("hasAddEnercyCurrency") == 1) {
                        sendBroadcast(new Intent("get_money_broad_cast"));
                    }
                    sendBroadcast(new Intent("home_page_refresh"));
                    // When moodType is 4, the reply's tweet is parsed into a Dynamic and sent to
                    // the MyTrainFragment action, and then a tab switch is broadcast. When
                    // moodType is 0, only the record page is told to refresh.
                    if (moodType == 4) {
                        Dynamic dynamic = new Gson().fromJson(result.optString("tweet"), Dynamic.class);
                        Intent intent = new Intent("com.miverex.mood.home.cbt.MyTrainFragment");
                        intent.putExtra("dynamic", dynamic);
                        sendBroadcast(intent);
                        sendBroadcast(new Intent("cbt_change_to_my_train_tab"));
                    } else if (moodType == 0) {
                        sendBroadcast(new Intent("refresh_record_page"));
                    }
                    // Closes the mood screen this record was started from, then this one.
                    ActivityManager.getInstance().finish();
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Loads an existing record and drives emptyLayout through its states. It sets 2 before the
     * request, and afterwards 1 for a null or network reply, 5 with the server's message for a
     * failure, and 4 for success.
     */
    private class PullDetail extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs on a background thread. A reply that cannot be parsed as JSON leaves the result
            // null.
            String json = ServerAPI.getInstance(context).moodDetail(moodId);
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
            if (result == null || result.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else if (result.isFailure()) {
                emptyLayout.setErrorMessage(result.getMsg());
                emptyLayout.setErrorType(5);
            } else {
                JSONObject tweet = result.optJSONObject("tweet");
                // A successful reply without a tweet leaves the fields as they were, but still
                // sets state 4.
                if (tweet != null) {
                    setDetail(tweet);
                }
                emptyLayout.setErrorType(4);
            }
        }
    }
}
