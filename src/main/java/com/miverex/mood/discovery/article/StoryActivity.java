/*
 * Hosts two fragments, an article list and an FM list, in one container and switches between them
 * with a radio group by hiding both and showing the chosen one. Each fragment is added once under
 * its tag, so after the activity is recreated the existing fragments are found by tag instead of
 * being added again.
 */
package com.miverex.mood.discovery.article;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.discovery.fm.FMFragment;

/**
 * 文章和音频整合
 */
public class StoryActivity extends BaseFragmentActivity {

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    private ArticleFragment articleFragment;
    private FMFragment fmFragment;
    private static final String TAG_ARTICLE = "article";
    private static final String TAG_FM = "fm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_fragment);
        ViewUtils.inject(this);
        initView();
    }

    @OnClick(R.id.btnBack)
    private void btnBack(View v) {
        finish();
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        // Tag lookups return fragments the manager restored, keeping these fields pointing at them
        // after recreation.
        articleFragment = (ArticleFragment) fragmentManager.findFragmentByTag(TAG_ARTICLE);
        fmFragment = (FMFragment) fragmentManager.findFragmentByTag(TAG_FM);
        if (articleFragment == null) {
            articleFragment = ArticleFragment.newInstance(5);
            // The article fragment is the one shown first.
            fragmentManager.beginTransaction().add(R.id.content, articleFragment, TAG_ARTICLE).show(articleFragment).commitAllowingStateLoss();
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts a transaction that already hides both existing fragments; each branch
                // adds its fragment if it was never created and shows it in the same commit.
                FragmentTransaction fragmentTransaction = hide();
                if (checkedId == R.id.btnArticle) {
                    if (articleFragment == null) {
                        articleFragment = ArticleFragment.newInstance(5);
                        fragmentTransaction.add(R.id.content, articleFragment, TAG_ARTICLE);
                    }
                    fragmentTransaction.show(articleFragment).commitAllowingStateLoss();
                } else if (checkedId == R.id.btnFm) {
                    if (fmFragment == null) {
                        fmFragment = FMFragment.newInstance(false, 5);
                        fragmentTransaction.add(R.id.content, fmFragment, TAG_FM);
                    }
                    fragmentTransaction.show(fmFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Only fragments that exist are hidden; the caller must add to and commit the returned
     * transaction.
     */
    private FragmentTransaction hide() {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (articleFragment != null) {
            fragmentTransaction.hide(articleFragment);
        }

        if (fmFragment != null) {
            fragmentTransaction.hide(fmFragment);
        }

        return fragmentTransaction;
    }
}
