/*
 * Serves the circle tab's fragments and their tab titles to a FragmentPagerAdapter from two arrays
 * matched by index.
 */
package com.module.circle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The circle tab's pages (followed circles, discover), each with its tab title.
 */
public class CirclePagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final Fragment[] fragments;

    /**
     * getCount comes from fragments, so titles must hold at least as many entries or getPageTitle
     * goes out of range.
     */
    public CirclePagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
