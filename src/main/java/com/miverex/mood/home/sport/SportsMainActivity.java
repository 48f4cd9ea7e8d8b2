/*
 * Hosts the sport screen, where a radio group switches the sport_content container between
 * SportsFragement and a DocFragment. Each fragment is created lazily and kept in a field.
 * Switching hides both fragments and shows the chosen one, so each keeps its view and loaded data.
 * Commits use commitAllowingStateLoss, so a switch after state is saved is not rejected.
 */
package com.miverex.mood.home.sport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.home.mindfulness.DocFragment;
import com.miverex.mood.utils.StatusBarUtil;

public class SportsMainActivity extends AppCompatActivity {

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private FragmentManager fragmentManager;
    private SportsFragement sportsFragement;
    private DocFragment docFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removing the saved fragment state before super.onCreate stops the FragmentManager
            // restoring old fragments, which would otherwise sit beside the fresh ones initView
            // adds.
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sports_main);
        // 状态栏透明
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this, R.color.app_blue);
        ViewUtils.inject(this);
        initView();
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view) {
        finish();
    }

    private void initView() {
        txt_title.setText("运动");
        // Checked before the listener is set, so no change callback fires; the first fragment is
        // added directly below.
        radioGroup.check(R.id.btnSport);
        fragmentManager = getSupportFragmentManager();
        sportsFragement = new SportsFragement();
        // Adds and shows the sport fragment at once so the screen isn't empty before any tab
        // change.
        fragmentManager.beginTransaction().add(R.id.sport_content, sportsFragement).show(sportsFragement).commitAllowingStateLoss();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts from a transaction that already hides both fragments, so only the chosen
                // one ends up visible.
                FragmentTransaction transaction = hideFragment();
                if (checkedId == R.id.btnSport) {
                    if (sportsFragement == null) {
                        sportsFragement = new SportsFragement();
                        transaction.add(R.id.sport_content, sportsFragement);
                    }
                    transaction.show(sportsFragement).commitAllowingStateLoss();
                } else if (checkedId == R.id.btnDoc) {
                    if (docFragment == null) {
                        docFragment = DocFragment.newInstance(4);
                        transaction.add(R.id.sport_content, docFragment);
                    }
                    transaction.show(docFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Returns an uncommitted transaction; the caller adds or shows its fragment and commits.
     */
    private FragmentTransaction hideFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (sportsFragement != null) {
            transaction.hide(sportsFragement);
        }
        if (docFragment != null) {
            transaction.hide(docFragment);
        }
        return transaction;
    }
}
