/*
 * Switches between a message tab and a help tab inside the R.id.other_fragment container using
 * support-library fragment transactions. The tab field records the chosen tab, and hideFragment
 * opens a transaction that hides the help fragment whenever tab is not 1. The help fragment is
 * created and added on its first selection only; after that it is only shown.
 */
package com.miverex.mood.other;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;

public class OtherActivity extends BaseFragmentActivity {
    private MsgActivity msgFragment;
    private HelpFragment helpFragment;
    private int tab = 0;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate keeps the support library from
        // restoring old fragments after recreation. Any help fragment shown is therefore one this
        // instance created.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_fragment);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        fragmentManager = getSupportFragmentManager();
        msgFragment = new MsgActivity();
    }

    @OnClick(R.id.btn_go_back)
    private void goBack(View v) {
        finish();
    }

    @OnClick(R.id.txt_help)
    private void btnHelp(View v) {
        tab = 1;
        // tab must be set first, because hideFragment reads it to decide what to hide.
        FragmentTransaction transaction = hideFragment();
        if (helpFragment == null) {
            helpFragment = new HelpFragment();
            transaction.add(R.id.other_fragment, helpFragment);
        }
        // commitAllowingStateLoss commits even after the activity state was saved, without
        // throwing, at the cost that the change may be lost on restore.
        transaction.show(helpFragment).commitAllowingStateLoss();
    }

    @OnClick(R.id.txt_msg)
    private void btnMsg(View v) {
        tab = 0;
        hideFragment().commitAllowingStateLoss();
    }

    private FragmentTransaction hideFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (msgFragment != null && tab != 0) {
        }
        if (helpFragment != null && tab != 1) {
            transaction.hide(helpFragment);
        }
        return transaction;
    }
}
