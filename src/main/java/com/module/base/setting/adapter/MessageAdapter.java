/*
 * Serves a fixed set of ready-made views to a ViewPager, each view being its own page key: it is
 * added to the container when its page is made and removed when the page is destroyed.
 */
package com.module.base.setting.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages of the message centre: one ready-made view per page, titled by the title at the same
 * index.
 */
public class MessageAdapter extends PagerAdapter {

    private final String[] titles;
    private final View[] views;

    public MessageAdapter(String[] titles, View[] views) {
        this.titles = titles;
        this.views = views;
    }

    @Override
    public int getCount() {
        // The count follows the views alone; a null array gives no pages.
        return views == null ? 0 : views.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the view itself as the page's object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views[position];
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles shorter than the views leave the later pages untitled (null).
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
