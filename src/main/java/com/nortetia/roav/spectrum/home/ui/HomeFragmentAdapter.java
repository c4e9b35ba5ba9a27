package com.nortetia.roav.spectrum.home.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The home tabs' pages. Each page is known by its fragment instance, so when the list is rebuilt
 * for another device family the pager takes the new fragments, not ones kept from the old list.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
    private final List<HomeSubFragment> fragments;

    public HomeFragmentAdapter(FragmentManager fm, List<HomeSubFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
