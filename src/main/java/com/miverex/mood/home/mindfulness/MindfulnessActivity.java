/*
 * Hosts three tabs in one container, switched by a RadioGroup: HelpBySelfFragment, a
 * TrainCampFragment built with 1, and a DocFragment built with 1. The "tab" extra picks the first
 * fragment. 0 and 1 add one fragment, and any other value leaves the container empty until the
 * user picks a tab. Fragments are created the first time they are needed and then kept. Each
 * switch hides every existing fragment in one transaction, then adds the target if it is new and
 * shows it.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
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

public class MindfulnessActivity extends AppCompatActivity {

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    private FragmentManager fragmentManager;

    private HelpBySelfFragment helpBySelfFragment;
    private TrainCampFragment trainCampFragment;
    private DocFragment docFragment;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved fragment state is dropped before super.onCreate reads it. Otherwise the system
        // would restore the old fragments next to the new ones that initView adds.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mindfulness);
        ViewUtils.inject(this);

        initView();
    }

    public static Intent getIntent(Context context, int tab) {
        Intent intent = new Intent(context, MindfulnessActivity.class);
        intent.putExtra("tab", tab);
        return intent;
    }

    private void initView() {

        txt_title.setText("正念");

        int tab = getIntent().getIntExtra("tab", 0);

        fragmentManager = getSupportFragmentManager();
        // check() is called before the listener is attached below, so it does not trigger a second
        // add of the same fragment.
        if (tab == 0) {
            radioGroup.check(R.id.btnMindfulness);
            helpBySelfFragment = new HelpBySelfFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.mindfulness_content, helpBySelfFragment)
                    .show(helpBySelfFragment)
                    .commitAllowingStateLoss();

        } else if (tab == 1) {

            radioGroup.check(R.id.btnImprove);

            trainCampFragment = TrainCampFragment.newInstance(1);
            fragmentManager.beginTransaction()
                    .add(R.id.mindfulness_content, trainCampFragment)
                    .show(trainCampFragment)
                    .commitAllowingStateLoss();
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // hideFragment starts the transaction with every existing tab already hidden. Only
                // the chosen one is then shown.
                FragmentTransaction transaction = hideFragment();
                if (checkedId == R.id.btnMindfulness) {
                    // The fragment is created and added only once. Later switches only show it
                    // again, so its state is kept.
                    if (helpBySelfFragment == null) {
                        helpBySelfFragment = new HelpBySelfFragment();
                        transaction.add(R.id.mindfulness_content, helpBySelfFragment);
                    }
                    transaction.show(helpBySelfFragment)
                            .commitAllowingStateLoss();
                } else if (checkedId == R.id.btnImprove) {
                    if (trainCampFragment == null) {
                        trainCampFragment = TrainCampFragment.newInstance(1);
                        transaction.add(R.id.mindfulness_content, trainCampFragment);
                    }
                    transaction.show(trainCampFragment)
                            .commitAllowingStateLoss();
                } else if (checkedId == R.id.btnDoc) {

                    if (docFragment == null) {

                        docFragment = DocFragment.newInstance(1);
                        transaction.add(R.id.mindfulness_content, docFragment);
                    }

                    transaction.show(docFragment)
                            .commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Returns a transaction that has not been committed. The caller must add its show step and
     * commit it.
     */
    private FragmentTransaction hideFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (helpBySelfFragment != null) {
            transaction.hide(helpBySelfFragment);
        }
        if (trainCampFragment != null) {
            transaction.hide(trainCampFragment);
        }
        if (docFragment != null) {
            transaction.hide(docFragment);
        }
        return transaction;
    }
}
