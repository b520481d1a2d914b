/*
 * Hosts a single ChannelFragment for its scenario inside subscription_channel_container and
 * forwards visibility, refresh and offline-mode calls to it. Each forward looks the child up
 * through getChannelFragment, so calls made while this fragment is not added, or before the child
 * exists, do nothing.
 */
package com.module.news.subscription.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.module.base.application.NewsBaseFragment;
import com.module.base.channel.interest.UserInterest;
import com.module.news.R;
import com.module.news.list.fragment.ChannelFragment;

/**
 * The subscriptions page of the home tab ("0x010180"): the channel list of that scenario, which
 * shows "My Subscription", the followed sources' news and recommended sources.
 */
public class SubscriptionFragment extends NewsBaseFragment {

    private static final String SCENARIO = "0x010180";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.news_subscription_fragment, container, false);
        // After recreation the child fragment manager already holds the restored ChannelFragment,
        // so a new one is built only when the container is empty. commitNow puts it in place
        // before onCreateView returns.
        if (getChildFragmentManager().findFragmentById(R.id.subscription_channel_container) == null) {
            UserInterest interest = new UserInterest();
            interest.scenario = SCENARIO;
            interest.title = getString(R.string.news_subscription_title);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.subscription_channel_container, ChannelFragment.newInstance(interest))
                    .commitNow();
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The child is added by a plain transaction and gets no visibility hint of its own, so
        // this fragment's hint is passed down to it.
        super.setUserVisibleHint(isVisibleToUser);
        ChannelFragment channel = getChannelFragment();
        if (channel != null) {
            channel.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Pulls the subscriptions list down again.
     */
    public void refresh() {
        ChannelFragment channel = getChannelFragment();
        if (channel != null) {
            channel.refresh(null);
        }
    }

    @Override
    public String getListReportScenario() {
        return SCENARIO;
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {
        ChannelFragment channel = getChannelFragment();
        if (channel != null) {
            channel.onOfflineModeChanged(offlineMode);
        }
    }

    private ChannelFragment getChannelFragment() {
        // isAdded guards getChildFragmentManager, which cannot be used on a fragment that is not
        // attached.
        if (!isAdded()) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.subscription_channel_container);
        // Anything else in the container yields null rather than a failed cast.
        return fragment instanceof ChannelFragment ? (ChannelFragment) fragment : null;
    }
}
