/*
 * Pager adapter over a list of fragments: a position indexes the list directly and the page count
 * is its size.
 */
package org.brirelia.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tab screen, one fragment per tab, in tab order.
 */
public class TabsAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, not copied, so the caller's changes show in getItem and getCount.
     */
    private final List<Fragment> fragments;

    public TabsAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
