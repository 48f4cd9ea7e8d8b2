/*
 * Hosts SoulFragment and DocFragment in one container and switches between them with a radio
 * group. The "快乐账户" title and a blue status bar are set up on creation. Fragments are created on
 * first selection and then hidden or shown rather than replaced, so each keeps its views and
 * loaded state.
 */
package com.miverex.mood.home.soul;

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

public class SoulMainActivity extends AppCompatActivity {

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private FragmentManager fragmentManager;
    private SoulFragment soulFragment;
    private DocFragment docFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Removing the saved fragment state before super.onCreate stops the FragmentManager from
        // restoring old fragment instances, so initView's freshly added SoulFragment is the only
        // one in soul_content.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_soul_main);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this, R.color.app_blue);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        txt_title.setText("快乐账户");
        radioGroup.check(R.id.btnSoul);
        fragmentManager = getSupportFragmentManager();
        soulFragment = new SoulFragment();

        // The Soul tab starts checked, so its fragment is added and shown right away.
        fragmentManager.beginTransaction().add(R.id.soul_content, soulFragment).show(soulFragment).commitAllowingStateLoss();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every existing fragment is hidden in the same transaction that shows the
                // selected one, so only one is visible after the commit.
                FragmentTransaction transaction = hideFragment();
                if (checkedId == R.id.btnSoul) {
                    if (soulFragment == null) {
                        soulFragment = new SoulFragment();
                        transaction.add(R.id.soul_content, soulFragment);
                    }
                    transaction.show(soulFragment).commitAllowingStateLoss();
                } else if (checkedId == R.id.btnDoc) {
                    if (docFragment == null) {
                        docFragment = DocFragment.newInstance(3);
                        transaction.add(R.id.soul_content, docFragment);
                    }
                    transaction.show(docFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Returns the transaction uncommitted; the caller adds its show step and commits it.
     */
    private FragmentTransaction hideFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (soulFragment != null) {
            fragmentTransaction.hide(soulFragment);
        }
        if (docFragment != null) {
            fragmentTransaction.hide(docFragment);
        }
        return fragmentTransaction;
    }


    @OnClick(R.id.txtBack)
    private void goBack(View v) {
        finish();
    }
}
