/*
 * Hosts a tabbed CBT screen in which a RadioGroup picks one of four fragments for the cbt_content
 * container. Each fragment is created on its first selection and is later hidden or shown rather
 * than replaced, so it keeps its state. The starting tab comes from the "tab" extra that getIntent
 * sets. A broadcast receiver lives from onCreate to onDestroy and shows a popup when
 * "get_money_broad_cast" arrives while the self-help tab is checked. Back presses go to the video
 * player first.
 */
package com.miverex.mood.home.cbt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.home.ActionFragment;
import com.miverex.mood.home.ComPopUpwindow;
import com.miverex.mood.home.mindfulness.DocFragment;
import com.miverex.mood.home.mindfulness.TrainCampFragment;
import com.miverex.mood.utils.StatusBarUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class CBTActivity extends AppCompatActivity {

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    private CBTCorrectiveCognitionFragment correctiveCognitionFragment;                                     //纠正 思维
    private ActionFragment actionFragment;
    private DocFragment docFragment;
    private TrainCampFragment trainCampFragment;
    private FragmentManager fragmentManager;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.linearLayout)
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Drops the support library's saved fragment state before super.onCreate restores it, so
        // recreation brings back no stale fragments; the fragment fields start null again, and
        // hide() could not reach restored copies, which would stay visible under the new ones.
        if(savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cbt);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this, R.color.app_blue);
        // Binds the @ViewInject fields and the @OnClick handler; initView reads radioGroup and
        // txt_title, so injection has to come first.
        ViewUtils.inject(this);
        initView();
        registBroadcastReceiver();
    }

    private void initView() {
        txt_title.setText("CBT");
        // Only 0 and 2 add a starting fragment; for any other value nothing is checked or added,
        // and the container stays empty until the user picks a tab.
        int tab = getIntent().getIntExtra("tab", 0);
        fragmentManager = getSupportFragmentManager();

        if (tab == 0) {
            // check() runs before the listener is attached below, so it does not fire
            // onCheckedChanged, and the fragment is added here directly instead.
            radioGroup.check(R.id.btnHelpBySelf);
            correctiveCognitionFragment = CBTCorrectiveCognitionFragment.newIntance();//纠正思维
            fragmentManager.beginTransaction().add(R.id.cbt_content, correctiveCognitionFragment).show(correctiveCognitionFragment).commitAllowingStateLoss();
        } else if (tab == 2) {
            radioGroup.check(R.id.btnTrainCamp);
            trainCampFragment = TrainCampFragment.newInstance(2);              //训练营
            fragmentManager.beginTransaction().add(R.id.cbt_content, trainCampFragment).commitAllowingStateLoss();
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // hide() hides every fragment created so far; the chosen one is added on first use
                // and shown in the same transaction, so one tab is visible and the others keep
                // their state.
                FragmentTransaction transaction = hide();
                if (checkedId == R.id.btnHelpBySelf) {
                    if (correctiveCognitionFragment == null) {
                        correctiveCognitionFragment = CBTCorrectiveCognitionFragment.newIntance();//纠正思维
                        transaction.add(R.id.cbt_content, correctiveCognitionFragment);
                    }
                    transaction.show(correctiveCognitionFragment).commitAllowingStateLoss();
                } else if (checkedId == R.id.btnStudyBySelf) {
                    if (actionFragment == null) {
                        actionFragment = new ActionFragment();                //自主学习
                        transaction.add(R.id.cbt_content, actionFragment);
                    }
                    transaction.show(actionFragment).commitAllowingStateLoss();
                } else if (checkedId == R.id.btnTrainCamp) {
                    if (trainCampFragment == null) {
                        trainCampFragment = TrainCampFragment.newInstance(2);                  //训练营
                        transaction.add(R.id.cbt_content, trainCampFragment);
                    }
                    transaction.show(trainCampFragment).commitAllowingStateLoss();
                } else if (checkedId == R.id.btnDoc) {
                    if (docFragment == null) {
                        docFragment = DocFragment.newInstance(2);             //文档
                        transaction.add(R.id.cbt_content, docFragment);
                    }
                    transaction.show(docFragment).commitAllowingStateLoss();
                }
            }
        });
    }
    /**
     * Builds the launch intent; tab is read back in initView, e.g. 2 opens the training camp tab.
     */
    public static Intent getIntent(Context context,int tab){
        Intent intent = new Intent(context,CBTActivity.class);
        intent.putExtra("tab",tab);
        return intent;
    }
    /**
     * Returns an uncommitted transaction; the caller appends its show and commits it.
     */
    private FragmentTransaction hide() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (correctiveCognitionFragment != null) {
            transaction.hide(correctiveCognitionFragment);
        }
        if (actionFragment != null) {
            transaction.hide(actionFragment);
        }
        if (trainCampFragment != null) {
            transaction.hide(trainCampFragment);
        }
        if (docFragment != null) {
            transaction.hide(docFragment);
        }
        return transaction;
    }



    @OnClick(R.id.btn_close)
    private void goBack(View view) {
        finish();
    }

    /**
     * 注册广播
     */
    private void registBroadcastReceiver() {
        IntentFilter getMoneyFilter = new IntentFilter("get_money_broad_cast");
        // Registered once per onCreate and unregistered in onDestroy, so the receiver's lifetime
        // matches the activity's.
        registerReceiver(getMoneyBroadcastReceiver, getMoneyFilter);
    }

    private BroadcastReceiver getMoneyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while another tab is checked are ignored.
            if (radioGroup.getCheckedRadioButtonId() == R.id.btnHelpBySelf) {        //自主帮助
                PopupWindow popupWindow = new ComPopUpwindow(context);
                popupWindow.showAtLocation(linearLayout,
                        Gravity.BOTTOM, 0, 0);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The video player gets the back press first; the activity closes only when the player did
        // not handle it.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(getMoneyBroadcastReceiver);

    }


}
