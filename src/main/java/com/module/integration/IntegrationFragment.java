/*
 * Hosts the task centre web page as a child fragment obtained through the router and forwards the
 * host's action calls to it. The page is created once in onViewCreated from a JSON of routing
 * extras. Later calls find it again through its tag.
 */
package com.module.integration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.arouter.ARouterUtil;
import com.module.arouter.IModule;
import com.module.base.circle.util.CircleUserUtil;

import org.json.JSONObject;

/**
 * The task centre tab of the main screen (module ":app_integration"): the task centre's web page
 * (CircleUserUtil.getIntegrationUrl) in the app's web page fragment ("/news/h5_page", as a main
 * tab: extra_from 101, without its title bar). Tab events go on to that page.
 */
@Route(path = "/integration/main")
public class IntegrationFragment extends Fragment implements IModule {

    private static final String TAG_PAGE = "integration_page";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.integration_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the page by itself, and adding
        // another here would stack two pages in the container.
        if (getChildFragmentManager().findFragmentByTag(TAG_PAGE) != null) {
            return;
        }
        Fragment page = null;
        try {
            JSONObject params = new JSONObject();
            params.put("extra_from", 101);
            params.put("url", CircleUserUtil.getIntegrationUrl());
            params.put("hideTopBar", true);
            // Building the params or routing may throw. The failure is only logged and leaves the
            // container empty instead of crashing the tab.
            page = ARouterUtil.getFragment(getContext(), "/news/h5_page", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (page != null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.integration_main_container, page, TAG_PAGE)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public Object invoke(String action, Object... args) {
        // Before the fragment is attached its child fragment manager cannot be used, so actions
        // simply return null.
        if (!isAdded()) {
            return null;
        }
        Fragment page = getChildFragmentManager().findFragmentByTag(TAG_PAGE);
        // Actions reach the page only if it implements IModule. Otherwise, including when no page
        // was ever created, the result is null.
        if (page instanceof IModule) {
            return ((IModule) page).invoke(action, args);
        }
        return null;
    }
}
