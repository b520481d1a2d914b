/*
 * Holds live pages in fragments, keyed by scenario. instantiateItem reuses a held page or creates
 * one with any saved state, and destroyItem keeps a page's state only while its channel remains.
 * Every add and remove between startUpdate and finishUpdate joins one transaction that
 * finishUpdate commits. getItemPosition maps each page to its channel's current index. saveState
 * and restoreState write saved states and fragments under keys prefixed "s" and "f".
 */
package com.module.news.list.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.module.base.application.NewsBaseFragment;
import com.module.base.channel.interest.UserInterest;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.subscription.channel.SubscriptionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager of channel pages over a list of channels that the caller edits in place and then
 * notifies. Works like FragmentStatePagerAdapter (pages away from the current one are removed
 * and their state kept), but pages and their saved states are keyed by the channel's scenario
 * rather than by position, so adding, removing and reordering channels keeps each page with its
 * own channel. The "0x010180" channel is the subscriptions page, every other one a feed page.
 */
public class ChannelFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * The list is held, not copied, so the caller's edits appear after notifyDataSetChanged. Keys
     * assume each scenario appears only once in the list.
     */
    private final List<UserInterest> interests;

    /**
     * The transaction open during one update pass; it is null between passes.
     */
    private FragmentTransaction curTransaction = null;
    /**
     * States of pages destroyed while their channel stayed in the list, applied when that page is
     * created again.
     */
    private final Map<String, Fragment.SavedState> savedStates = new HashMap<>();
    /**
     * The pages that exist now, by scenario; keyOf(Fragment) searches this map by identity.
     */
    private final Map<String, Fragment> fragments = new HashMap<>();
    private Fragment currentPrimaryItem = null;

    public ChannelFragmentStatePagerAdapter(FragmentManager fm, List<UserInterest> interests) {
        this.fragmentManager = fm;
        this.interests = interests;
    }

    /**
     * The page the pager shows now, or null before the first layout.
     */
    public NewsBaseFragment getCurrentFragment() {
        return currentPrimaryItem instanceof NewsBaseFragment ? (NewsBaseFragment) currentPrimaryItem : null;
    }

    public Fragment getItem(int position) {
        UserInterest interest = interests.get(position);
        if ("0x010180".equals(interest.scenario)) {
            return new SubscriptionFragment();
        }
        return ChannelFragment.newInstance(interest);
    }

    @Override
    public int getCount() {
        return interests == null ? 0 : interests.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return interests.get(position).title;
    }

    private String keyOf(int position) {
        return interests.get(position).scenario;
    }

    /**
     * A linear search by identity. It returns null for a fragment this adapter does not hold.
     */
    private String keyOf(Fragment fragment) {
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            if (entry.getValue() == fragment) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Pages are added into the container by its id, so a container without an id can't host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String key = keyOf(position);
        // Handing back the held page keeps a channel's page alive when its channel moves to
        // another position.
        Fragment fragment = fragments.get(key);
        if (fragment != null) {
            return fragment;
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem(position);
        Fragment.SavedState state = savedStates.get(key);
        if (state != null) {
            // Initial saved state must be set before the fragment is added, which the queued add
            // below follows.
            fragment.setInitialSavedState(state);
        }
        // New pages start hidden; setPrimaryItem reveals the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.put(key, fragment);
        // The add is only queued here; finishUpdate commits it.
        curTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        String key = keyOf(fragment);
        // saveFragmentInstanceState is called only on a fragment that is added. A page that was
        // never committed instead loses any state stored under its key.
        if (key != null) {
            fragments.remove(key);
            // A channel that left the list drops its state with it.
            if (indexOf(key) >= 0 && fragment.isAdded()) {
                savedStates.put(key, fragmentManager.saveFragmentInstanceState(fragment));
            } else {
                savedStates.remove(key);
            }
        }
        curTransaction.remove(fragment);
        // Cleared so getCurrentFragment never returns a removed page.
        if (fragment == currentPrimaryItem) {
            currentPrimaryItem = null;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the page changes, so repeated calls for the same page don't flip hints
        // again.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // Committing now runs the batched changes at once, so the page views exist when the
            // pager lays them out. The allowing-state-loss form does not throw after the host's
            // state is saved.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    private int indexOf(String scenario) {
        for (int i = 0; i < getCount(); i++) {
            // The first match wins and -1 means the channel is gone. For example, moving a channel
            // from index 3 to 1 makes getItemPosition report 1 for its page.
            if (interests.get(i).scenario.equals(scenario)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A page keeps its place when its channel is still in the list (at its new index), otherwise
     * it is removed.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        String key = keyOf((Fragment) object);
        int index = key == null ? -1 : indexOf(key);
        // POSITION_NONE makes the pager destroy the page, and destroyItem then drops its state
        // because the channel is gone.
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (Map.Entry<String, Fragment.SavedState> entry : savedStates.entrySet()) {
            if (entry.getValue() != null) {
                // Key prefixes keep the two kinds apart; scenario "X" is stored as "sX" for its
                // state and "fX" for its fragment.
                state.putParcelable("s" + entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            Fragment fragment = entry.getValue();
            if (fragment != null && fragment.isAdded()) {
                // putFragment records the fragment so the fragment manager can find it again in
                // restoreState.
                fragmentManager.putFragment(state, "f" + entry.getKey(), fragment);
            }
        }
        return state;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        // Both maps are emptied so only the restored entries remain.
        savedStates.clear();
        fragments.clear();
        for (String key : bundle.keySet()) {
            if (key.startsWith("s")) {
                Fragment.SavedState saved = bundle.getParcelable(key);
                // substring(1) strips the prefix, leaving the scenario as the key.
                savedStates.put(key.substring(1), saved);
            } else if (key.startsWith("f")) {
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    // Restored pages start with their menus hidden until setPrimaryItem picks the
                    // current one.
                    fragment.setMenuVisibility(false);
                    fragments.put(key.substring(1), fragment);
                }
            }
        }
    }
}
