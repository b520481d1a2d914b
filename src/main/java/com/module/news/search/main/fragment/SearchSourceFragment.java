/*
 * Searches subscription sources for a keyword and shows them in a pull-to-refresh list that shares
 * one subscriptions list with adapter2. onPullDown always asks XZDataAgent.searchSubscribed for
 * page 1, and onPullUp asks for the current page. Each callback parses the JSON into a
 * SearchSubscription and drops any response whose timestamp is not the latest one. It then fills
 * one of two reused PullResponseRunnable objects and hands it to recyclerView.completeLoad, whose
 * run() updates the list, page and empty view. Observers are registered in bindAdapter and
 * unregistered in onDestroy, and paging state survives recreation through an ISaveState parcel.
 */
package com.module.news.search.main.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.search.main.adapter.SearchSourceAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lists subscription sources matching the search keyword. A pull-down result replaces the list
 * and a pull-up result is appended. Each response is applied on the list through a
 * PullResponseRunnable.
 */
public class SearchSourceFragment extends SearchResultFragment implements IPullCallBacks.IPullCallBackListener
{
    //Android
    private LinearLayoutManager layoutManager2;
    //View
    private FrameLayout rootView;
    private IRecyclerView recyclerView;
    //Data
    private String reportScenario = "0x010722";
    private SearchSourceAdapter adapter2;
    /**
     * Built in setupList from sourceIndex; onDestroy must unregister with this same tag, so it
     * must not change after bindAdapter registers the observer.
     */
    private String observerTag = "";
    private int sourceIndex;

    /**
     * Null until setupList or onRestoreState sets it; setupList treats a list that already exists
     * as restored data and sets hasCache.
     */
    private ArrayList<Subscription> subscriptions;

    /**
     * Separate objects for each direction, so a pending pull-down result and a pending pull-up
     * result never overwrite each other's mode, items or state.
     */
    private PullResponseRunnable pullDownRunnable = new PullResponseRunnable();
    private PullResponseRunnable pullUpRunnable = new PullResponseRunnable();
    private String keyword2;
    /**
     * Next page a pull-up asks for; run() sets it to 2 after a non-empty pull-down and adds one
     * after each non-empty pull-up, and resetWithKeyword sets it back to 1.
     */
    private int page = 1;
    /**
     * Last state shown by showEmptyState while the list was empty and the network was up; a value
     * of 1 or 2 keeps onSearchResumed from starting another refresh, and resetWithKeyword sets it
     * to 0.
     */
    private int  pullState;
    /**
     * Start time of the newest request in each direction, passed to the callback adapter and
     * compared with the time each callback receives.
     */
    private long lastPullDownTime;
    private long lastPullUpTime;
    private String cursor = "";

    //from cache
    private boolean hasCache = false;

    public static SearchSourceFragment initData()
    {
        SearchSourceFragment f = new SearchSourceFragment();
        return f;
    }

    /**
     * Builds the view only once and keeps it in rootView, so a later call returns the same list
     * and data. The order matters: setupList creates the adapter and layout manager, bindViews
     * finds the list, bindAdapter attaches them and the listeners, and setupPadding sets the
     * adapter and the first visibility.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
        {
            rootView = (FrameLayout) inflater.inflate(R.layout.news_search_result_source, container, false);
            setupList();
            bindViews(rootView);
            bindAdapter();
            setupPadding();
        }
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hands the list's current visibility to visibilityListener2, which starts timing if it is
        // VISIBLE; onPause passes GONE, which the listener treats as INVISIBLE and uses to report
        // the duration.
        visibilityListener2.onVisibilityChanged(recyclerView.getVisibility());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        visibilityListener2.onVisibilityChanged(View.GONE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the pull listener and releases the list, then unregisters both observers with the
        // same tags that bindAdapter used.
        if (recyclerView != null)
        {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }
        EventEye.unRegisterObserver("ACTION_ON_LABELSWITCH_CHANGED", reportScenario, labelObserver);
        if (subscriptionObserver != null)
        {
            EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", observerTag, subscriptionObserver);
        }
    }

    private void setupList()
    {
        // A list that is already present here was set by onRestoreState, so it is kept and
        // setupPadding can show it at once instead of waiting for a request.
        if (subscriptions == null)
        {
            subscriptions = new ArrayList<>();
        }
        else
        {
            hasCache = true;
        }

        observerTag = "SearchSourceFragment" + sourceIndex;
        // The adapter gets the same list object, so later changes to subscriptions show up after a
        // notify call.
        adapter2 = new SearchSourceAdapter(getActivity(), subscriptions,keyword2, getActivity());
        layoutManager2 = new LinearLayoutManager(getActivity());
    }

    private void bindViews(ViewGroup rootView)
    {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.search_list);
    }

    private void bindAdapter()
    {
        readPadding();
        recyclerView.setLayoutManager(layoutManager2);

        recyclerView.setItemAnimator(null);
        recyclerView.setPullCallBackListener(this);
        // With 20 adapter items, 1 footer and last visible position 17, the gap is 20 - 1 - 17 =
        // 2, which is below 3, so the next page starts loading.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // start loading more once fewer than 3 items remain below the last visible one
                if ((SearchSourceFragment.this.recyclerView.getAdapter().getItemCount()
                        - SearchSourceFragment.this.recyclerView.getFooterViewsCount()
                        - SearchSourceFragment.this.recyclerView.getLastVisiblePosition()) < 3)
                {
                    SearchSourceFragment.this.recyclerView.startLoadMore();
                }
            }
        });
        recyclerView.setViewVisibilityChangedListener(visibilityListener2);

        // The observers are registered only once the views exist, because their callbacks notify
        // adapter2.
        EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", reportScenario, labelObserver);
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", observerTag, subscriptionObserver);
    }

    private void setupPadding()
    {
        recyclerView.setAdapter(adapter2);
        // Without restored data the list stays INVISIBLE until showEmptyState makes it visible
        // after the first response; with restored data it shows either the rows or the empty view.
        recyclerView.setVisibility(hasCache ? View.VISIBLE : View.INVISIBLE);
        if (hasCache)
        {
            if (subscriptions.size() > 0)
            {
                recyclerView.showListView();
            }
            else
            {
                recyclerView.showEmptyView();
            }
        }
    }

    @Override
    public void onPullDown()
    {
        lastPullDownTime = System.currentTimeMillis();
        // A pull-down always asks for page 1, whatever the value of page.
        XZDataAgent.searchSubscribed(keyword2, 1, new IRequestCallback.IRequestCallbackAdapter(lastPullDownTime)
        {
            @Override
            public Object parseResponse(long timestamp, JSONObject data)
            {
                // code stays -1 and items stay null when the response body is null.
                int code = -1;
                if (data != null)
                {
                    code = data.optInt("code");
                }

                SearchSubscription sub = new SearchSubscription();
                sub.items = data != null ? Subscription.parseList(data.optJSONArray("data")) : null;
                sub.code = code;

                return sub;
            }

            @Override
            public void onSuccess(long time, Result res)
            {
                // Late results are dropped once the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing())
                {
                    return;
                }
                // ignore responses of an older request
                if (time != lastPullDownTime)
                {
                    return;
                }
                SearchSubscription sub = (SearchSubscription) res.getData();
                pullDownRunnable.mode = 1;
                pullDownRunnable.items = sub.items;
                // Codes 200 and 102 give state 1 and any other code gives 2; for example, code 500
                // makes showEmptyState show the time-out message on an empty list and keep pulling
                // enabled.
                pullDownRunnable.state = (sub.code == 200 || sub.code == 102) ? 1 : 2;

                recyclerView.completeLoad(1, pullDownRunnable);
            }

            @Override
            public void onFailure(long time, int errorCode, JSONObject errorResp, String erroMsg)
            {
                if (getActivity() == null || getActivity().isFinishing())
                {
                    return;
                }
                if (time != lastPullDownTime)
                {
                    return;
                }
                int code = -1;
                if (errorResp != null)
                {
                    code = errorResp.optInt("code");
                }
                pullDownRunnable.mode = 1;
                pullDownRunnable.items = null;
                // On failure, code 102 still counts as state 1; any other code, including -1 when
                // there is no error body, gives state 3, which showEmptyState handles like state
                // 2.
                pullDownRunnable.state = (code == 102) ? 1 : 3;

                recyclerView.completeLoad(1, pullDownRunnable);
            }
        });
    }

    @Override
    public void onPullUp()
    {
        lastPullUpTime = System.currentTimeMillis();
        // Uses page, which run() moves on only after a pull-up that brought items.
        XZDataAgent.searchSubscribed(keyword2, page, new IRequestCallback.IRequestCallbackAdapter(lastPullUpTime)
        {
            @Override
            public Object parseResponse(long timestamp, JSONObject data)
            {
                int code = -1;
                if (data != null)
                {
                    code = data.optInt("code");
                }

                SearchSubscription sub = new SearchSubscription();
                sub.items = data != null ? Subscription.parseList(data.optJSONArray("data")) : null;
                sub.code = code;

                return sub;
            }

            @Override
            public void onSuccess(long time, Result res)
            {
                if (getActivity() == null || getActivity().isFinishing())
                {
                    return;
                }
                // ignore responses of an older request
                if (time != lastPullUpTime)
                {
                    return;
                }
                SearchSubscription sub = (SearchSubscription) res.getData();
                pullUpRunnable.mode = 2;
                pullUpRunnable.items = sub.items;
                pullUpRunnable.state = (sub.code == 200 || sub.code == 102) ? 1 : 2;

                // Mode 2 makes the runnable append the items instead of replacing the list.
                recyclerView.completeLoad(2, pullUpRunnable);
            }

            @Override
            public void onFailure(long time, int errorCode, JSONObject errorResp, String erroMsg)
            {
                if (getActivity() == null || getActivity().isFinishing())
                {
                    return;
                }
                if (time != lastPullUpTime)
                {
                    return;
                }
                int code = -1;
                if (errorResp != null)
                {
                    code = errorResp.optInt("code");
                }
                pullUpRunnable.mode = 2;
                pullUpRunnable.items = null;
                pullUpRunnable.state = (code == 102) ? 1 : 3;

                recyclerView.completeLoad(2, pullUpRunnable);
            }
        });
    }

    /**
     * Makes the list visible first, since setupPadding and resetWithKeyword can leave it
     * INVISIBLE. An empty list shows a message: with network, state 1 shows no_result and removes
     * the pull listener, and any other state shows the time-out text and keeps the listener.
     * Without network it shows the network-error image, whatever the state, and leaves pullState
     * unchanged. A list with rows gets message 4003 instead.
     */
    private void showEmptyState(int showState)
    {
        recyclerView.setVisibility(View.VISIBLE);
        if (subscriptions.size() == 0)
        {
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()))
            {
                pullState = showState;
                if (showState == 1)
                {

                    recyclerView.sendMessage(2, 4002, R.string.no_result, R.drawable.lib_listview_emptyer_nodata);
                    recyclerView.setPullCallBackListener(null);
                }
                else
                {
                    recyclerView.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_emptyer_nodata);
                    recyclerView.setPullCallBackListener(this);
                }
            }
            else
            {
                recyclerView.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_network_error);
                recyclerView.setPullCallBackListener(this);
            }
        }
        else
        {
            recyclerView.sendMessage(2, 4003);
        }
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode)
    {
    }

    /**
     * Clears the rows, scrolls to the top, turns pulling back on and hides the list until the next
     * result. It then resets paging and pullState so onSearchResumed may search again; the view
     * work runs only when subscriptions exists.
     */
    @Override
    public void resetWithKeyword(String keyword)
    {
        if (subscriptions != null)
        {
            recyclerView.finishLoadMore();
            subscriptions.clear();
            adapter2.setKeyword(keyword);
            adapter2.notifyDataSetChanged();
            layoutManager2.scrollToPositionWithOffset(0, 0);
            recyclerView.setPullCallBackListener(this);
            recyclerView.setPulldownEnabled(true);
            recyclerView.sendMessage(2, 4003);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        pullState = 0;
        page = 1;
        cursor = "";
        keyword2 = keyword;
    }

    @Override
    public void search(String keyword)
    {
        // When the view does not exist yet, only the keyword is stored, and onSearchResumed can
        // start the request later.
        keyword2 = keyword;
        if (recyclerView != null)
        {
            recyclerView.autoRefresh(0L);
        }
    }

    @Override
    public void onSearchResumed()
    {
        // Refreshes only when there is a keyword, the list is empty and the last shown state was
        // not 1 or 2; for example, after resetWithKeyword pullState is 0, so a refresh starts.
        if (!TextUtils.isEmpty(keyword2) && subscriptions != null && subscriptions.size() == 0)
        {
            if (pullState != 1 && pullState != 2)
            {
                recyclerView.autoRefresh(0L);
            }
        }
    }

    private void readPadding()
    {
        getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
    }

    @Override
    public String getListReportScenario()
    {
        return "";
    }

    @Override
    protected void saveState(Bundle outState)
    {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState)
    {

    }

    /**
     * Only a key goes into the Bundle, under "scenario"; the ISaveState itself is handed to
     * IssueTransactionTooLargeException under that key. The key is "search_" plus the Base64 of
     * the keyword, the number 3 and this instance's hashCode, so two instances with the same
     * keyword get different keys.
     */
    @Override
    protected void onSaveState(Bundle outState)
    {
        super.onSaveState(outState);
        ISaveState iSaveState = new ISaveState();
        iSaveState.sourceIndex = sourceIndex;
        iSaveState.subscriptions = subscriptions;
        iSaveState.keyword = keyword2;
        iSaveState.page = page;
        iSaveState.cursor = cursor;
        iSaveState.lastPullDownTime = lastPullDownTime;
        iSaveState.lastPullUpTime = lastPullUpTime;
        iSaveState.pullState = pullState;

        String value = "w=" + keyword2 + "&t=" + 3 + "&hash=" + hashCode();
        value = Base64Code.encode(value);
        String contentKey = "search_" + value;
        outState.putString("scenario", contentKey);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, contentKey,iSaveState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState)
    {
        super.onRestoreState(savedInstanceState);
        String scenario = savedInstanceState.getString("scenario");
        // A null result leaves every field as it is; when this runs before onCreateView, setupList
        // finds the restored list and shows it as cached.
        ISaveState iSaveState = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, scenario);
        if(iSaveState != null)
        {
            sourceIndex = iSaveState.sourceIndex;
            subscriptions = iSaveState.subscriptions;
            keyword2 = iSaveState.keyword;
            page = iSaveState.page;
            cursor = iSaveState.cursor;
            lastPullDownTime = iSaveState.lastPullDownTime;
            lastPullUpTime = iSaveState.lastPullUpTime;
            pullState = iSaveState.pullState;
        }
    }

    /**
     * Parcelable copy of the paging state and the list; the parcel constructor must read the
     * fields in exactly the order writeToParcel writes them.
     */
    static final class ISaveState implements Parcelable
    {
        private int sourceIndex;
        private ArrayList<Subscription> subscriptions;
        private int page = 1;
        private String keyword;
        private String cursor = "";
        private long lastPullDownTime;
        private long lastPullUpTime;
        private int  pullState;

        ISaveState()
        {}

        protected ISaveState(Parcel in)
        {
            sourceIndex = in.readInt();
            subscriptions = in.createTypedArrayList(Subscription.CREATOR);
            keyword = in.readString();
            page = in.readInt();
            cursor = in.readString();
            lastPullDownTime = in.readLong();
            lastPullUpTime = in.readLong();
            pullState = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(sourceIndex);
            dest.writeTypedList(subscriptions);
            dest.writeString(keyword);
            dest.writeInt(page);
            dest.writeString(cursor);
            dest.writeLong(lastPullDownTime);
            dest.writeLong(lastPullUpTime);
            dest.writeInt(pullState);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>()
        {
            @Override
            public ISaveState createFromParcel(Parcel in)
            {
                return new ISaveState(in);
            }

            @Override
            public ISaveState[] newArray(int size)
            {
                return new ISaveState[size];
            }
        };
    }

    /**
     * Result of parseResponse, which onSuccess reads back from Result.getData.
     */
    private static class SearchSubscription
    {
        public ArrayList<Subscription> items;
        public int code;
    }

    /**
     * mode 1 is pull-down and mode 2 is pull-up. page, the next page to ask for, moves on only when
     * the response has at least one item; a pull-down holds the first page, so the next is 2.
     */
    private class PullResponseRunnable implements Runnable
    {
        int mode;
        ArrayList<Subscription> items = null;
        int state;

        /**
         * A pull-down with items replaces the list, and an empty pull-down leaves the old rows in
         * place. A pull-up with items appends them and notifies only the new range. items is set
         * back to null at the end, so the runnable does not keep the response list.
         */
        @Override
        public void run()
        {
            int nItems = items != null ? items.size() : 0;
            if (mode == 1)
            {
                if (nItems > 0)
                {
                    page = 2;
                    subscriptions.clear();
                    subscriptions.addAll(items);
                    adapter2.notifyDataSetChanged();
                }
            }
            else {
                if (nItems > 0) {
                    page++;
                    subscriptions.addAll(items);
                    // With 20 rows and 10 new items, total is 30 and the inserted range starts at
                    // 30 - 10 = 20 with a count of 10.
                    int total = subscriptions.size();
                    int count = items.size();

                    adapter2.insertItemRange(SearchSourceFragment.this.recyclerView, total - count, count);
                }
            }
            showEmptyState(state);

            // A good response with no items means the results have run out, so pulling up is
            // turned off; a good response with items turns pull-down back on and stops the refresh
            // indicator.
            if (state == 1)
            {
                if (nItems == 0)
                {
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    recyclerView.finishLoadMore();
                }
                else
                {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.stopRefresh();
                }
            }
            recyclerView.sendMessage(3, 3001, "");

            // Counts as success whenever items came back, whatever the response code.
            AnalysisProxy.onEvent(getActivity(), (items != null && items.size() > 0) ? "search_request_success" : "search_request_fail");
            items = null;
        }
    }

    /**
     * Reports how long the list stays visible. GONE is folded into INVISIBLE and a repeated value
     * is ignored, so only real changes count. Becoming VISIBLE records wall-clock and nanosecond
     * start times, and leaving reports the duration and zeroes them. It starts at INVISIBLE, so a
     * first hide sends no report.
     */
    private IRecyclerView.OnViewVisibilityChangedListener visibilityListener2 = new IRecyclerView.OnViewVisibilityChangedListener() {

        private int lastVisibility = View.INVISIBLE;
        private long startRealtime;
        private long startTime;
        private long endTime;

        @Override
        public void onVisibilityChanged(int visibility) {
            if(visibility == View.GONE)visibility = View.INVISIBLE;
            if(visibility == lastVisibility)return;
            if(visibility == View.VISIBLE){
                startRealtime = System.currentTimeMillis();
                startTime = System.nanoTime();
            }else{
                endTime = System.nanoTime();

                XZReportAgent.reportDuration(reportScenario, startRealtime,startTime,endTime,buildReportParams());
                startRealtime = 0L;
                startTime = 0L;
                endTime = 0;

            }
            lastVisibility = visibility;
        }

        public HashMap<String,String> buildReportParams()
        {
            HashMap extParam = new HashMap<String, String>();
            // view_mode is "2" in offline mode and "1" otherwise.
            extParam.put("view_mode",  (OfflineManagerTools.isOfflineMode() ? "2": "1"));
            return extParam;
        }
    };

    private EventEye.IObserver labelObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String ID, EventEye.CustomObservable who, Bundle args) {
            // Redraws every row after the label switch changes.
            if(adapter2 != null)adapter2.notifyDataSetChanged();
        }
    };

    /**
     * Applies a subscription change to the first row whose source matches. Events without a
     * source, or with a null detail object, are ignored. The detail form copies the subscribed
     * flag and the status detail, the simple form sets only the flag, and only the changed row is
     * notified.
     */
    private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String id, EventEye.CustomObservable who, Bundle args) {
            String source = args.getString("SUBSCRIPTION_SOURCE", "");
            if (TextUtils.isEmpty(source))
            {
                return;
            }
            if (args.containsKey("SUBSCRIPTION_STATUS_DETAIL"))
            {
                Subscription sub = args.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                if (sub == null)
                {
                    return;
                }
                for (int i = 0, max = subscriptions.size(); i < max; i++)
                {
                    if (subscriptions.get(i).getSource().equals(source))
                    {
                        subscriptions.get(i).setSubscribed(sub.isSubscribed());
                        subscriptions.get(i).setStatusDetail(sub.getStatusDetail());
                        adapter2.notifyItemChanged(i);
                        break;
                    }
                }
            }
            else if(args.containsKey("SUBSCRIPTION_STATUS_SIMPLE"))
            {
                for (int i = 0, max = subscriptions.size(); i < max; i++)
                {
                    if (subscriptions.get(i).getSource().equals(source))
                    {
                        subscriptions.get(i).setSubscribed(args.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));
                        adapter2.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };



}
