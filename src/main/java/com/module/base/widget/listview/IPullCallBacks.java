package com.module.base.widget.listview;

/**
 * Callbacks of the pull-to-refresh lists (IRecyclerView): the pull gestures, a tap on the footer
 * and a tap on the empty view.
 */
public interface IPullCallBacks {

    interface IPullCallBackListener {
        /**
         * The header was pulled down and released (or autoRefresh ran): load the newest items.
         */
        void onPullDown();

        /**
         * The end of the list was reached (or startLoadMore ran): load the next page.
         */
        void onPullUp();
    }

    interface IFooterViewClickListener {
        void onFooterViewClick();
    }

    interface IEmptyerViewClickListener {
        /**
         * @return true when the tap was handled, false to let the list refresh.
         */
        boolean onEmptyViewClick();
    }
}
