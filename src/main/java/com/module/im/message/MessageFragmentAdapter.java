/*
 * Backs a ViewPager with two parallel lists: fragments give the page for each position and the
 * page count, titles give the tab label at the same index.
 */
package com.module.im.message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.module.base.application.BaseFragment;

import java.util.ArrayList;

/**
 * The pages of the messages tab (sessions, contacts) with their titles.
 */
public class MessageFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> titles;
    private final ArrayList<BaseFragment> fragments;

    public MessageFragmentAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.titles = titles;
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

    /**
     * Titles are read by position, so the titles list needs at least as many entries as the
     * fragments list.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
