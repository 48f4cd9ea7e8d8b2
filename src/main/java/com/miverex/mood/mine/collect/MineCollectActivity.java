/*
 * Hosts six collection tabs, chosen with a RadioGroup, and shows one fragment at a time in the
 * content container. The live tab's fragment is added at start-up. Each other tab's fragment is
 * created and added the first time its button is checked, and after that it is only hidden and
 * shown, so it keeps its view and loaded data across tab switches. Every switch builds a single
 * transaction from hide(), which hides each fragment created so far, then shows the selected one.
 */
package com.miverex.mood.mine.collect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;

/**
 * 我的收藏
 */
public class MineCollectActivity extends BaseFragmentActivity {

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    /**
     * These stay null until their tab is first chosen. hide() and the tab listener both rely on
     * null meaning "not yet added".
     */
    private CollectLiveFragment collectLiveFragment;
    private CollectFmFragment collectFmFragment;
    private CollectArticleFragment collectArticleFragment;
    private CollectVideoFragment collectVideoFragment;
    private CollectReadingFragment collectReadingFragment;
    private CollectDynamicFragment collectDynamicFragment;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the FragmentManager from
        // recreating old fragments. After recreation the fields start null, and this keeps them in
        // step with what the container actually holds.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collect);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        txt_title.setText("我的收藏");
        // The tab is checked before the listener is attached, so this does not run the switch
        // code, and the live fragment is instead added by hand on the next lines.
        radioGroup.check(R.id.btnLive);
        fragmentManager = getSupportFragmentManager();
        collectLiveFragment = CollectLiveFragment.instance();
        fragmentManager.beginTransaction().add(R.id.content, collectLiveFragment).show(collectLiveFragment).commitAllowingStateLoss();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The transaction starts with every existing fragment hidden. If checkedId matches
                // none of the six buttons, it is never committed and nothing changes.
                FragmentTransaction transaction = hide();
                if (checkedId == R.id.btnLive) {
                    // The fragment is created only on first selection. Later selections reuse the
                    // same instance, which is still in the manager.
                    if (collectLiveFragment == null) {
                        collectLiveFragment = CollectLiveFragment.instance();
                        transaction.add(R.id.content, collectLiveFragment);
                    }
                    // commitAllowingStateLoss does not throw if the activity's state has already
                    // been saved, but the change may then be lost on restore.
                    transaction.show(collectLiveFragment).commitAllowingStateLoss();
                } else if (checkedId == R.id.btnArticle) {
                    if (collectArticleFragment == null) {
                        collectArticleFragment = CollectArticleFragment.newInstance();
                        transaction.add(R.id.content, collectArticleFragment);
                    }
                    transaction.show(collectArticleFragment).commitAllowingStateLoss();
                }
                else if (checkedId == R.id.btnVideo) {
                    if (collectVideoFragment == null) {
                        collectVideoFragment = CollectVideoFragment.newInstance();
                        transaction.add(R.id.content, collectVideoFragment);
                    }
                    transaction.show(collectVideoFragment).commitAllowingStateLoss();
                }else if (checkedId == R.id.btnReading) {
                    if (collectReadingFragment == null) {
                        collectReadingFragment = CollectReadingFragment.newInstance();
                        transaction.add(R.id.content, collectReadingFragment);
                    }
                    transaction.show(collectReadingFragment).commitAllowingStateLoss();
                }else if (checkedId == R.id.btnFm) {
                    if (collectFmFragment == null) {
                        collectFmFragment = CollectFmFragment.newInstance();
                        transaction.add(R.id.content, collectFmFragment);
                    }
                    transaction.show(collectFmFragment).commitAllowingStateLoss();
                }else if (checkedId == R.id.btnDynamic) {
                    if (collectDynamicFragment == null) {
                        collectDynamicFragment = new CollectDynamicFragment();
                        transaction.add(R.id.content, collectDynamicFragment);
                    }
                    transaction.show(collectDynamicFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * ViewUtils.inject(this) in onCreate wires this handler to the back button's clicks.
     */
    @OnClick(R.id.btnBack)
    private void btnBack(View view) {
        finish();
    }

    /**
     * Each fragment is null-checked because fragments other than the live one exist only after
     * their tab has been chosen. The caller adds the show step and commits the returned
     * transaction.
     */
    private FragmentTransaction hide() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (collectLiveFragment != null) {
            transaction.hide(collectLiveFragment);
        }
        if (collectArticleFragment != null) {
            transaction.hide(collectArticleFragment);
        }
        if (collectVideoFragment != null) {
            transaction.hide(collectVideoFragment);
        }
        if (collectReadingFragment != null) {
            transaction.hide(collectReadingFragment);
        }
        if (collectFmFragment != null) {
            transaction.hide(collectFmFragment);
        }
        if (collectDynamicFragment != null) {
            transaction.hide(collectDynamicFragment);
        }
        return transaction;
    }
}
