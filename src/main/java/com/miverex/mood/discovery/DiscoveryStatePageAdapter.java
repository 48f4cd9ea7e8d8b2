package com.miverex.mood.discovery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter of the discovery tabs: one page per fragment of the given list, in list order.
 * Pages that leave the pager's offscreen range are destroyed and their state saved.
 */
public class DiscoveryStatePageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> list;

    public DiscoveryStatePageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
