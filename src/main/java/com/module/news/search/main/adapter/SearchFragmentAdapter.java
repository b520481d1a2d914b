/*
 * Implements the PagerAdapter contract for a fixed list of fragments. instantiateItem and
 * destroyItem only queue add, attach and detach operations in one shared transaction, and
 * finishUpdate commits and clears it at the end of each pager update. setPrimaryItem moves the
 * menu and the user-visible hint to the current page, and instantiateItem keeps every other page
 * hidden in the same way.
 */
package com.module.news.search.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the search screen. Each fragment is added under its tab title as tag, so that after a
 * recreation the activity finds the restored fragment with findFragmentByTag(title) and reuses it.
 * Pages that leave the pager are detached, not removed, so they keep their results.
 */
public class SearchFragmentAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final ArrayList<String> titles;
    private final ArrayList<Fragment> fragments;

    private FragmentTransaction transaction;
    private Fragment primaryItem;

    public SearchFragmentAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        this.fragmentManager = fm;
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The transaction is created lazily and reused by every call until finishUpdate, so one
        // pager pass commits once.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = titles.get(position);
        Fragment fragment = fragments.get(position);
        // Only the same instance under this tag is attached; another fragment or none under the
        // tag means this instance was never added, so it is added under its title.
        if (fragmentManager.findFragmentByTag(tag) == fragment) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment, tag);
        }
        // A page created off-screen must not show its menu or count as visible before it becomes
        // primary.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            // Committing now, not later, makes the fragment views exist before the pager calls
            // isViewFromObject; allowing state loss keeps a commit after onSaveInstanceState from
            // throwing.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }
}
