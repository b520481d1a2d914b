package com.module.circle.home.ui;

import com.module.base.router.view.CircleView;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;

/**
 * Base of the circle module's list pages. A page tells whether it shows loaded data, and hears
 * when its list comes into view (onListEnter) and goes out of it (onListExit). It is the base
 * module's CircleView.RecommendPersonFragment, so the recommended-people page can be handed to
 * other modules (IM's messages tab) as that type.
 */
public abstract class CircleBaseFragment extends CircleView.RecommendPersonFragment {

    /**
     * The page's list load: 0 idle, 1 refreshing, 2 loading more. One load runs at a time.
     */
    protected int mLoadingState = 0;

    /**
     * @return true when the page shows loaded data
     */
    public abstract boolean hasData();

    @Override
    protected void onVisible() {
        super.onVisible();
        onListEnter();
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        onListExit();
    }

    /**
     * The page's list came into view.
     */
    protected void onListEnter() {
    }

    /**
     * The page's list went out of view.
     */
    protected void onListExit() {
    }

    /**
     * The list shows its empty view with the plain "nothing here" text.
     */
    protected void initEmptyView(IRecyclerView recyclerView) {
        initEmptyView(recyclerView, R.string.circle_list_empty);
    }

    /**
     * The list shows its empty view with the text textRes.
     */
    protected void initEmptyView(IRecyclerView recyclerView, int textRes) {
        recyclerView.sendMessage(2, 4002, textRes, R.drawable.lib_listview_emptyer_nodata);
    }

    /**
     * The list shows its empty view for a failed load (no network ...) with the text textRes.
     */
    protected void initEmptyViewNetworkError(IRecyclerView recyclerView, int textRes) {
        recyclerView.sendMessage(2, 4002, textRes, R.drawable.icon_no_network);
    }
}
