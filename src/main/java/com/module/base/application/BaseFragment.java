package com.module.base.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

/**
 * Base of the app's fragments.
 * <p>
 * State: onSaveInstanceState hands the bundle to onSaveState, and onCreate hands a saved bundle
 * back to onRestoreState.
 * <p>
 * Visibility: a change of the user visible hint (set by a pager or by the parent fragment) calls
 * onUserVisibleChanged, then onLazyLoad and onVisible when it became visible, or onInVisible.
 * Once the view exists (subclasses mark it with setFragmentViewCreated(true) in onCreateView),
 * onLazyLoad runs again, so a page made visible before its view existed still loads. onLazyLoad
 * implementations check isFragmentViewCreated, getUserVisibleHint and isHidden themselves.
 */
public class BaseFragment extends Fragment {

    protected CommonLog log = LogFactory.createLog();

    private boolean fragmentViewCreated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            onLazyLoad();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            onResumeInFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !isHidden()) {
            onPauseInFragment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentViewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (!changed) {
            return;
        }
        onUserVisibleChanged(isVisibleToUser);
        if (isVisibleToUser) {
            onLazyLoad();
            onVisible();
        } else {
            onInVisible();
        }
    }

    /**
     * Subclasses call this with true at the end of onCreateView, once their views are bound.
     */
    protected void setFragmentViewCreated(boolean created) {
        this.fragmentViewCreated = created;
    }

    public boolean isFragmentViewCreated() {
        return fragmentViewCreated;
    }

    /**
     * True when the fragment has no activity, or its activity is finishing or destroyed.
     */
    public boolean isActivityFinish() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Writes the fragment's own state into the saved instance bundle.
     */
    protected void onSaveState(Bundle outState) {
    }

    /**
     * Reads back what onSaveState wrote; only called with a saved bundle.
     */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * The page is (again) visible to the user, or its view was just created while visible.
     */
    protected void onLazyLoad() {
    }

    protected void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    protected void onVisible() {
    }

    protected void onInVisible() {
    }

    /**
     * The fragment resumed while it is the visible page.
     */
    protected void onResumeInFragment() {
    }

    /**
     * The fragment paused while it is the visible page.
     */
    protected void onPauseInFragment() {
    }
}
