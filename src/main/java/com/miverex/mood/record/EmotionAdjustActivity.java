/*
 * Screen for fine-tuning moods. It receives a mood level and a MoodTypes list through the intent
 * built by getIntent, and splits the list into the static positiveMood and negativeMood lists. A
 * radio group swaps two fragments that share one container; each fragment is created on first use.
 * Save merges both static lists and returns them with result code 10000.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.bean.MoodTypes;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 情绪微调
 */
public class EmotionAdjustActivity extends FragmentActivity {

    @ViewInject(R.id.btnPositive)
    RadioButton btnPositve;
    @ViewInject(R.id.btnNegative)
    RadioButton btnNegative;

    AdjustfNegativeFragment negativeFragment;
    AdjustPositiveFragment positiveFragment;
    @ViewInject(R.id.radioGroup)
    RadioGroup radioGroup;
    public static List<MoodTypes> positiveMood = new ArrayList<>();
    public static List<MoodTypes> negativeMood = new ArrayList<>();

    List<MoodTypes> moodList = new ArrayList<>();
    boolean isAdjust = false;
    int mood = 0;
    @ViewInject(R.id.error_layout)
    EmptyLayout error_layout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state stops the FragmentManager from restoring old fragment
        // instances. The activity creates its own fragments and keeps them in fields, so restored
        // copies would pile up in the same container.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView. The theme must also be set
        // before inflation so the views pick it up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The helper also reads the intent extras into moodList and mood, so it must run before
        // the mood check below.
        setTheme();
        setContentView(R.layout.activity_emotion_select);
        ViewUtils.inject(this);
        context = this;
        // A mood below 4, including the default 0, opens the negative tab; 4 and above opens the
        // positive tab.
        if (mood < 4) {
            radioGroup.check(R.id.btnNegative);
            negativeFragment = new AdjustfNegativeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.emotionFragment, negativeFragment).show(negativeFragment).commitAllowingStateLoss();
        } else {
            radioGroup.check(R.id.btnPositive);
            positiveFragment = new AdjustPositiveFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.emotionFragment, positiveFragment).show(positiveFragment).commitAllowingStateLoss();
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The returned transaction already hides every existing fragment; the chosen one
                // is added if it is new, then shown.
                FragmentTransaction transaction = hideFragment();
                if (checkedId == R.id.btnPositive) {
                    if (positiveFragment == null) {
                        positiveFragment = new AdjustPositiveFragment();
                        transaction.add(R.id.emotionFragment, positiveFragment);
                    }
                    transaction.show(positiveFragment).commitAllowingStateLoss();
                } else {
                    if (negativeFragment == null) {
                        negativeFragment = new AdjustfNegativeFragment();
                        transaction.add(R.id.emotionFragment, negativeFragment);
                    }

                    transaction.show(negativeFragment).commitAllowingStateLoss();
                }
            }

        });
        error_layout.setErrorType(4);

        // Nothing runs in the background. onPostExecute is delivered on the main thread after
        // onCreate has returned, so setMoodTypes runs later than the fragment transactions above.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                setMoodTypes(moodList);
            }
        }.execute();

    }

    private void setTheme() {
        List<MoodTypes> tempList = getIntent().getParcelableArrayListExtra("moodList");
        // The "moodList" extra is required: without it tempList is null and addAll throws.
        // getIntent below always supplies it.
        moodList.addAll(tempList);
        mood = getIntent().getIntExtra("mood", 0);
        // Moods outside 1 to 7 leave the activity's default theme in place.
        switch (mood) {
            case 1:
                setTheme(R.style.MoodOneTheme);
                break;
            case 2:
                setTheme(R.style.MoodTwoTheme);
                break;
            case 3:
                setTheme(R.style.MoodThreeTheme);
                break;
            case 4:
                setTheme(R.style.MoodFourTheme);
                break;
            case 5:
                setTheme(R.style.MoodFiveTheme);
                break;
            case 6:
                setTheme(R.style.MoodSixTheme);
                break;
            case 7:
                setTheme(R.style.MoodSevenTheme);
                break;
        }
    }

    /**
     * Builds the intent this screen expects; both extras are read in setTheme.
     */
    public static Intent getIntent(Context context, int mood, ArrayList<MoodTypes> moodTypes) {
        Intent intent = new Intent(context, EmotionAdjustActivity.class);
        intent.putExtra("mood", mood);
        intent.putParcelableArrayListExtra("moodList", moodTypes);
        return intent;
    }

    private FragmentTransaction hideFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (positiveFragment != null) {
            transaction.hide(positiveFragment);
        }
        if (negativeFragment != null) {
            transaction.hide(negativeFragment);
        }
        return transaction;
    }

    /**
     * Both static lists are cleared first so that repeated calls do not duplicate entries. They
     * hold the same MoodTypes objects as moodList, so edits made through them change those
     * objects.
     */
    private void setMoodTypes(List<MoodTypes> list) {
        positiveMood.clear();
        negativeMood.clear();

        for (int i = 0; i < list.size(); i++) {
            // Type 1 counts as positive; every other type goes to the negative list.
            if (list.get(i).getType() == 1) {
                positiveMood.add(list.get(i));
            } else {
                negativeMood.add(list.get(i));
            }
        }
        if (positiveFragment != null) {
            positiveFragment.refresh();
        }
        if (negativeFragment != null) {
            negativeFragment.refresh();
        }

        // Labels get a count only when their group is non-empty; an empty group keeps the layout's
        // text.
        if (positiveMood.size() > 0) {
            btnPositve.setText("积极情绪(" + positiveMood.size() + ")");
        }

        if (negativeMood.size() > 0) {
            btnNegative.setText("消极情绪(" + negativeMood.size() + ")");
        }
    }


    @OnClick(R.id.txt_goback)
    private void goBack(View view) {
        finish();
    }


    @OnClick(R.id.btnSave)
    private void btnSave(View view) {
        // The result lists positive moods first and negative moods after them, not in the order
        // received.
        ArrayList<MoodTypes> tempMoodList = new ArrayList<>();
        tempMoodList.addAll(positiveMood);
        tempMoodList.addAll(negativeMood);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("tempMoodList", tempMoodList);
        setResult(10000, intent);
        finish();
    }
}
