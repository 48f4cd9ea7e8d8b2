/*
 * Switches the main screen's pages by hiding and showing fragments inside R.id.content. Each tab
 * change goes through showTab, which maps the tab (or, for community, the checked sub-tab) to a
 * slot in pages. It creates that slot's fragment once, under the tag "page" plus the slot number,
 * and keeps it. The mine tab has no fragment; it only shows mineLayout, whose buttons open other
 * screens through openMine. The static isStart flag is true from onCreate until onDestroy.
 */
package com.miverex.mood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.attention.MyAttentionActivity;
import com.miverex.mood.attention.MyFunsActivity;
import com.miverex.mood.attention.NewAttentionFragment;
import com.miverex.mood.diagnose.NewDiagnoseFragment;
import com.miverex.mood.discovery.DiscoveryFragment;
import com.miverex.mood.dynamic.NewFragment;
import com.miverex.mood.dynamic.RecommendFragment;
import com.miverex.mood.dynamic.group.GroupFragment;
import com.miverex.mood.dynamic.group.MyGroupActivity;
import com.miverex.mood.home.HomeFragment;
import com.miverex.mood.home.PlanFragment;
import com.miverex.mood.mine.MineDynamicActivity;
import com.miverex.mood.mine.MyVoucherActivity;
import com.miverex.mood.mine.TrainLogActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.mine.collect.MineCollectActivity;
import com.miverex.mood.mine.medicalrecord.MedicalRecordActivity;
import com.miverex.mood.mine.order.OrderActivity;
import com.miverex.mood.other.SettingActivity;
import com.miverex.mood.record.RecordFragment;
import com.miverex.mood.rongim.RongImUtils;

/**
 * The main screen. Its tabs hold the app's top-level pages: home, the training plans, discovery,
 * the community feeds (recommended, new, groups, follows), the mood records, consult, and the
 * user's own page.
 */
public class MainActivity extends BaseActivity {

    /** True while the main screen exists, so other screens know a refresh broadcast is heard. */
    public static boolean isStart = false;

    /**
     * Top-level tabs; the checked id is what showTab receives.
     */
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    /**
     * Sub-tabs of the community tab, visible only while that tab is shown.
     */
    @ViewInject(R.id.communityGroup)
    private RadioGroup communityGroup;
    @ViewInject(R.id.mineLayout)
    private View mineLayout;

    /**
     * Slots 0 to 8 hold fragments once they are created; slot 9 stands for the mine tab and always
     * stays null.
     */
    private final Fragment[] pages = new Fragment[10];
    /**
     * The fragment now shown, or null while the mine tab is up, so the next switch has nothing to
     * hide.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        isStart = true;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // Any sub-tab change re-runs the community case, which reads the checked sub-tab itself,
        // so the id passed in is not used.
        communityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(R.id.tabCommunity);
            }
        });
        // Both listeners are set before this call, so the home selection reaches showTab through
        // the change listener.
        radioGroup.check(R.id.tabHome);
    }

    private void showTab(int tab) {
        communityGroup.setVisibility(tab == R.id.tabCommunity ? View.VISIBLE : View.GONE);
        mineLayout.setVisibility(tab == R.id.tabMine ? View.VISIBLE : View.GONE);
        int page;
        if (tab == R.id.tabHome) {
            page = 0;
        } else if (tab == R.id.tabDiscovery) {
            page = 1;
        } else if (tab == R.id.tabRecord) {
            page = 2;
        } else if (tab == R.id.tabConsult) {
            page = 3;
        } else if (tab == R.id.tabPlan) {
            page = 8;
        } else if (tab == R.id.tabCommunity) {
            // With no sub-tab checked the id is -1, which falls through to recommended, slot 4;
            // for example, tabGroup gives slot 6.
            int sub = communityGroup.getCheckedRadioButtonId();
            page = sub == R.id.tabNew ? 5 : sub == R.id.tabGroup ? 6 : sub == R.id.tabAttention ? 7 : 4;
        } else {
            // Mine and any unlisted id land here; 9 is past the fragment slots, so no page is
            // shown.
            page = 9;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // Cleared first so it stays null for the mine tab and is set again only when a page is
        // shown.
        current = null;
        if (page < 9) {
            if (pages[page] == null) {
                // After the activity is recreated, the fragment manager may already hold this page
                // under its tag; reusing it avoids adding a second copy.
                pages[page] = getSupportFragmentManager().findFragmentByTag("page" + page);
            }
            if (pages[page] == null) {
                // On the first visit the fragment is added under its tag, which also makes it
                // visible.
                pages[page] = newPage(page);
                transaction.add(R.id.content, pages[page], "page" + page);
            } else {
                transaction.show(pages[page]);
            }
            current = pages[page];
        }
        // The switch still runs after the state has been saved, but a change made then can be lost
        // if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds the fragment for a slot; 8 and any other value give the plan page, so this must stay
     * in step with the slots showTab picks.
     */
    private Fragment newPage(int page) {
        switch (page) {
            case 0:
                return new HomeFragment();
            case 1:
                return new DiscoveryFragment();
            case 2:
                return new RecordFragment();
            case 3:
                return new NewDiagnoseFragment();
            case 4:
                return new RecommendFragment();
            case 5:
                return new NewFragment();
            case 6:
                return GroupFragment.newInstance();
            case 7:
                return NewAttentionFragment.newInstance();
            default:
                return new PlanFragment();
        }
    }

    /**
     * The clicked button's id picks the screen; btnSetting, and any id not matched earlier, ends
     * at settings.
     */
    @OnClick({R.id.btnUserHome, R.id.btnDynamic, R.id.btnCollect, R.id.btnOrder, R.id.btnVoucher,
            R.id.btnTrainLog, R.id.btnMedicalRecord, R.id.btnAttention, R.id.btnFuns, R.id.btnGroup,
            R.id.btnSetting})
    private void openMine(View view) {
        int id = view.getId();
        Intent intent;
        if (id == R.id.btnUserHome) {
            // The user's home screen is opened with the saved user's id, name and photo.
            SharedPreferenceAPI sp = SharedPreferenceAPI.getInstance(this);
            intent = UserHomeActivity.getIntent(this, sp.getUserId(), sp.getName(), sp.getPhoto());
        } else if (id == R.id.btnDynamic) {
            intent = new Intent(this, MineDynamicActivity.class);
        } else if (id == R.id.btnCollect) {
            intent = new Intent(this, MineCollectActivity.class);
        } else if (id == R.id.btnOrder) {
            intent = OrderActivity.getIntent(this, 0);
        } else if (id == R.id.btnVoucher) {
            intent = new Intent(this, MyVoucherActivity.class);
        } else if (id == R.id.btnTrainLog) {
            intent = new Intent(this, TrainLogActivity.class);
        } else if (id == R.id.btnMedicalRecord) {
            intent = new Intent(this, MedicalRecordActivity.class);
        } else if (id == R.id.btnAttention) {
            intent = new Intent(this, MyAttentionActivity.class);
        } else if (id == R.id.btnFuns) {
            intent = new Intent(this, MyFunsActivity.class);
        } else if (id == R.id.btnGroup) {
            intent = new Intent(this, MyGroupActivity.class);
        } else {
            intent = new Intent(this, SettingActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cleared when the screen goes away, so other screens no longer see it as running.
        isStart = false;
        super.onDestroy();
    }

    /** Opens the customer-service chat. */
    public static void qustion() {
        // Uses the application context, so it can be called without an activity.
        RongImUtils.connectService(AppContext.context());
    }
}
