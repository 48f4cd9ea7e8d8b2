/*
 * Serves a fixed list of fragments to a pager in list order. getPageTitle reads the same position
 * in the titles array, so titles needs at least as many entries as fragments, or a title lookup
 * throws ArrayIndexOutOfBoundsException.
 */
package com.miverex.mood.home.audiocourse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the audio course screen (detail, catalogue, comments); the tab titles are given in page
 * order.
 */
public class AudioViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public AudioViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
