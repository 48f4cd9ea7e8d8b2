/*
 * Tab screen that hosts six content fragments in a NoScrollViewPager, with a RadioGroup serving as
 * the tab bar. Two listeners keep them in step: a radio check moves the pager to the matching TAB_
 * position, and a page selection checks the matching radio button. The TAB_ values are indexes
 * into list, so the order of list.add must match them. Views and the search click are bound with
 * lidroid ViewUtils. onResume and onPause report the page to MobclickAgent analytics.
 */
package com.miverex.mood.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.discovery.article.ArticleFragment;
import com.miverex.mood.discovery.fm.FMFragment;
import com.miverex.mood.discovery.live.LiveFragment;
import com.miverex.mood.discovery.music.MusicFragment;
import com.miverex.mood.discovery.reading.ReadingFragment;
import com.miverex.mood.discovery.video.VideoFragment;
import com.miverex.mood.widget.NoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends Fragment implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.viewPager)
    private NoScrollViewPager viewPager;

    /**
     * Pager indexes of each tab; they must equal the fragments' positions in list.
     */
    private static int TAB_LIVE = 0;
    private static int TAB_ARTICLE = 1;
    private static int TAB_VIDEO = 2;
    private static int TAB_FM = 3;
    private static int TAB_READING = 4;
    private static int TAB_MUSIC = 5;

    LiveFragment liveFragment;

    ArticleFragment articleFragment;

    VideoFragment videoFragment;

    FMFragment fmFragment;

    ReadingFragment readingFragment;

    MusicFragment musicFragment;

    private DiscoveryStatePageAdapter adapter;
    /**
     * Page fragments in tab order; the adapter serves pages straight from this list.
     */
    private List<Fragment> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_discovery_fragment, container, false);
        ViewUtils.inject(this, view);
        // Runs after injection, because initView dereferences the injected radioGroup and
        // viewPager.
        initView();
        return view;
    }


    private void initView() {
        // Checked before the change listener is attached, so this initial check does not drive the
        // pager.
        radioGroup.check(R.id.btnLive);

        liveFragment = LiveFragment.newInstance();
        articleFragment = ArticleFragment.newInstance();
        videoFragment = VideoFragment.newInstance();
        fmFragment = FMFragment.newInstance();
        readingFragment = ReadingFragment.newInstance();
        musicFragment = MusicFragment.newInstance();

        list.add(liveFragment);
        list.add(articleFragment);
        list.add(videoFragment);
        list.add(fmFragment);
        list.add(readingFragment);
        list.add(musicFragment);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        adapter = new DiscoveryStatePageAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(TAB_LIVE);
        viewPager.addOnPageChangeListener(this);

        // Keeps up to two pages on each side of the current one alive, so nearby tabs are not
        // recreated when switching.
        viewPager.setOffscreenPageLimit(2);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.btnLive) {
                    viewPager.setCurrentItem(TAB_LIVE);
                } else if (checkedId == R.id.btnArticle) {
                    viewPager.setCurrentItem(TAB_ARTICLE);
                } else if (checkedId == R.id.btnVideo) {
                    viewPager.setCurrentItem(TAB_VIDEO);
                } else if (checkedId == R.id.btnFm) {
                    viewPager.setCurrentItem(TAB_FM);
                } else if (checkedId == R.id.btnReading) {
                    viewPager.setCurrentItem(TAB_READING);
                } else if (checkedId == R.id.btnMusic) {
                    viewPager.setCurrentItem(TAB_MUSIC);
                }
            }
        });
    }

    /**
     * Required by OnPageChangeListener; only onPageSelected is used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == TAB_LIVE) {
            radioGroup.check(R.id.btnLive);
        } else if (position == TAB_ARTICLE) {
            radioGroup.check(R.id.btnArticle);
        } else if (position == TAB_VIDEO) {
            radioGroup.check(R.id.btnVideo);
        } else if (position == TAB_FM) {
            radioGroup.check(R.id.btnFm);
        } else if (position == TAB_READING) {
            radioGroup.check(R.id.btnReading);
        } else if (position == TAB_MUSIC) {
            radioGroup.check(R.id.btnMusic);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @OnClick(R.id.txt_search)
    private void txt_search(View view) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must use the same page name as onPageEnd so the analytics start and end events pair up.
        MobclickAgent.onPageStart("发现页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发现页面");
    }

}
