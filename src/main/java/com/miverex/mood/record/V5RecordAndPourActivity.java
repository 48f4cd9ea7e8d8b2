/*
 * Hosts two tabs, record history and pour, switched by a RadioGroup and each backed by a fragment
 * in R.id.content. The record fragment is added at start and the pour fragment on its first
 * selection; after that, switching only hides and shows them, so neither fragment is rebuilt. The
 * other handlers open further screens.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.miverex.mood.AppContext;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.diagnose.ConsultRecordHistoryActivity;
import com.miverex.mood.dynamic.group.GroupDetailActivity;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.record.pour.PourFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class V5RecordAndPourActivity extends BaseFragmentActivity {

    @ViewInject(R.id.recordLayout)
    private LinearLayout recordLayout;
    @ViewInject(R.id.pourLayout)
    private LinearLayout pourLayout;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    private Context context;

    private FragmentManager fragmentManager;

    /**
     * Both fragment fields stay null until that tab is first shown; hide() and the tab listener
     * test them before use.
     */
    private RecordHistoryFragment recordHistoryFragment;
    private PourFragment pourFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Dropping the support library's saved fragment state stops the FragmentManager from
        // recreating old fragments, which would otherwise sit in R.id.content beside the fresh
        // RecordHistoryFragment that initView adds. The removal has to come before super.onCreate,
        // where that restore happens.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_record_and_pour);
        context = AppContext.context();
        x.view().inject(this);
        initView();
    }

    //back
    @Event(R.id.iv_back)
    private void goBack(View view) {
        this.finish();
    }


    private void initView() {
        // Checked before the listener is attached, so this initial selection does not run
        // onCheckedChanged; the record fragment is added directly instead.
        radioGroup.check(R.id.btnRecord);
        fragmentManager = getSupportFragmentManager();
        recordHistoryFragment = new RecordHistoryFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the change may then be missing after a restore.
        transaction.add(R.id.content, recordHistoryFragment).show(recordHistoryFragment).commitAllowingStateLoss();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The same transaction hides every fragment created so far and shows the chosen
                // one, so only one is visible after the commit.
                FragmentTransaction transaction = hide();
                if (checkedId == R.id.btnRecord) {
                    recordLayout.setVisibility(View.VISIBLE);
                    pourLayout.setVisibility(View.GONE);
                    if (recordHistoryFragment == null) {
                        recordHistoryFragment = new RecordHistoryFragment();
                        transaction.add(R.id.content, recordHistoryFragment);
                    }
                    transaction.show(recordHistoryFragment).commitAllowingStateLoss();
                } else if (checkedId == R.id.btnPour) {
                    recordLayout.setVisibility(View.GONE);
                    pourLayout.setVisibility(View.VISIBLE);
                    if (pourFragment == null) {
                        pourFragment = new PourFragment();
                        transaction.add(R.id.content, pourFragment);
                    }
                    transaction.show(pourFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    @Event(R.id.btnLineChart)
    private void btnLineChart(View view) {
        Intent intent = new Intent(this, RecordHistoryActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btnWhat)
    private void btnWhat(View view) {
        Intent intent = GroupDetailActivity.getIntent(context, SharedPreferenceAPI.getInstance(this).getEmotionalRecordGroupId());
        startActivity(intent);
    }

    @Event(R.id.btnApplyPour)
    private void btnApplyPour(View view) {
        Intent intent = WebCommonActivity.getIntent(this, "申请倾听师", ServerAPI.getInstance(context).v5_consultApplyAudient(), true);
        startActivity(intent);
    }

    @Event(R.id.btnMyConsult)
    private void btnMyConsult(View view) {
        Intent intent = ConsultRecordHistoryActivity.getIntent(this, 2);
        startActivity(intent);
    }


    /**
     * Returns an uncommitted transaction; the caller adds its show step and commits it.
     */
    private FragmentTransaction hide() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (recordHistoryFragment != null) {
            transaction.hide(recordHistoryFragment);
        }
        if (pourFragment != null) {
            transaction.hide(pourFragment);
        }
        return transaction;
    }
}
