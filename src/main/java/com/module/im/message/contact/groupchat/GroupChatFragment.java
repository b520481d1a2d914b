/*
 * Shows the user's group chats in a pull-to-refresh list and lets a tap unfollow a group. On first
 * view creation it builds an adapter over the shared `groups` list, registers four event observers
 * and loads cached groups from the local database, then asks the list to auto-refresh. A pull-down
 * fetches groups from the server and passes the result to the list through `completeLoad` with a
 * reused `PullResponseRunnable`, whose `run` merges the result into `groups`. Group add/remove
 * events merge into the same list with matching rules. The list, the pull times and `emptyType`
 * survive recreation through the parcelable `ISaveState`.
 */
package com.module.im.message.contact.groupchat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.circle.util.CircleUtil;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.im.R;
import com.module.im.message.contact.bean.Group;
import com.module.im.message.contact.data.local.MyGroupDBSource;
import com.module.im.message.contact.data.remote.MyGroupServerSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * @description：群聊tab
 */
public class GroupChatFragment extends NewsBaseFragment implements View.OnClickListener, EventEye.IObserver,
        IPullCallBacks.IPullCallBackListener {
    private IRecyclerView recyclerView;
    private GroupChatAdapter adapter;
    /**
     * The adapter receives this list in initData, and the fragment then edits it in place (clear,
     * add, set, remove, sort) before notifying the adapter.
     */
    private ArrayList<Group> groups;
    private LinearLayoutManager layoutManager;
    private FrameLayout contentView;
    private CommonDividerLinearItemDecoration itemDecoration;
    /**
     * Read from the activity intent, or -1 when absent; the value 2003 makes initData give the
     * adapter no click listener.
     */
    private int scenarioFrom;
    /**
     * Set by updateEmptyView only when the list is empty and the network is available; otherwise
     * it is just carried through save and restore.
     */
    private int emptyType;
    /**
     * Wall-clock millis of the last pull-down; along with lastPullUpTime it is recorded on pulls
     * and kept across save/restore.
     */
    private long lastPullDownTime;
    private long lastPullUpTime;
    /**
     * True when initData finds `groups` already set, which happens when onRestoreState filled it
     * before the view was built.
     */
    private boolean restored = false;
    /**
     * A single instance serves every server response: refreshFromServer overwrites its fields just
     * before completeLoad, and run clears newGroups when done.
     */
    private PullResponseRunnable pullDownResponse = new PullResponseRunnable();
    private PullResponseRunnable pullUpResponse = new PullResponseRunnable();
    private MyGroupDBSource localSource;
    private MyGroupServerSource serverSource;

    {
        // Both sources use the application context, so they exist from construction, before any
        // view or activity is attached.
        localSource = new MyGroupDBSource(BaseMainApplication.getInstance());
        serverSource = new MyGroupServerSource(BaseMainApplication.getInstance());
    }

    /**
     * contentView is kept across calls, so only the first call inflates and wires the list; later
     * calls return the same view and only mark the view as created again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = (FrameLayout) inflater.inflate(R.layout.im_tab_message_contact, container, false);
            // Order matters: initData creates the adapter and layoutManager, findViews finds the
            // list, setupList needs layoutManager, and bindAdapter needs both the adapter and the
            // list.
            initData();
            findViews(contentView);
            setupList();
            bindAdapter();
        }
        setFragmentViewCreated(true);
        return contentView;
    }

    /**
     * Uses the "scenario" string stored by onSaveState as the key to fetch the saved ISaveState;
     * when the lookup returns null, all fields keep their current values.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        Bundle managerBundle = savedInstanceState;
        String scenario = managerBundle.getString("scenario");
        ISaveState iSaveState = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(managerBundle, scenario);
        if (iSaveState != null) {
            groups = iSaveState.groups;
            lastPullDownTime = iSaveState.lastPullDownTime;
            lastPullUpTime = iSaveState.lastPullUpTime;
            emptyType = iSaveState.emptyType;
        }
    }

    /**
     * Packs the list, both pull times and emptyType into ISaveState and hands it to the helper
     * under "GroupChatFragment"; outState keeps only that key under "scenario" so onRestoreState
     * can find it.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState iSaveState = new ISaveState();
        iSaveState.groups = groups;
        iSaveState.lastPullDownTime = lastPullDownTime;
        iSaveState.lastPullUpTime = lastPullUpTime;
        iSaveState.emptyType = emptyType;
        outState.putString("scenario", "GroupChatFragment");
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, "GroupChatFragment", iSaveState);
    }

    /**
     * Detaches the pull listener, releases the list, and removes the four observers that setupList
     * registered under the same "GroupChatFragment" tag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }
        EventEye.unRegisterObserver("ACTION_GROUP_CREATE", "GroupChatFragment", this);
        EventEye.unRegisterObserver("ACTION_GROUP_ADD_REMOVED", "GroupChatFragment", this);
        EventEye.unRegisterObserver("ACTION_GROUP_UPDATE", "GroupChatFragment", this);
        EventEye.unRegisterObserver("ACTION_SHARE_COMPLETED", "GroupChatFragment", this);
    }

    /**
     * Calls getActivity() without a null check, so it must run while the fragment is attached, as
     * it does from onCreateView.
     */
    private void initData() {
        scenarioFrom = getActivity().getIntent().getIntExtra("scenario_from", -1);
        if (groups == null) {
            groups = new ArrayList<Group>();
        } else {
            restored = true;
        }
        adapter = new GroupChatAdapter(getActivity(), groups,
                scenarioFrom == 2003 ? null : this, scenarioFrom);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    private void findViews(ViewGroup contentView) {
        recyclerView = (IRecyclerView) contentView.findViewById(R.id.search_list);
    }

    /**
     * The item decoration is added before the layout manager is set, but addItemDecoration already
     * reads layoutManager, which initData created.
     */
    private void setupList() {
        addItemDecoration();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setPullCallBackListener(this);
        EventEye.registerObserver("ACTION_GROUP_CREATE", "GroupChatFragment", this);
        EventEye.registerObserver("ACTION_GROUP_ADD_REMOVED", "GroupChatFragment", this);
        EventEye.registerObserver("ACTION_GROUP_UPDATE", "GroupChatFragment", this);
        EventEye.registerObserver("ACTION_SHARE_COMPLETED", "GroupChatFragment", this);
    }

    /**
     * A fresh list stays INVISIBLE until the local load sets its visibility. A restored list is
     * shown at once with either its rows or the empty view. The local load runs in both cases.
     */
    private void bindAdapter() {
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(restored ? View.VISIBLE : View.INVISIBLE);
        if (restored) {
            if (groups.size() > 0) {
                recyclerView.showListView();
            } else {
                recyclerView.showEmptyView();
            }
        }
        loadLocalGroups();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    @Override
    public String getListReportScenario() {
        return "";
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {

    }

    @Override
    public void onPullDown() {
        lastPullDownTime = System.currentTimeMillis();
        refreshFromServer();
    }

    @Override
    public void onPullUp() {
        // Records the time only; no data is fetched on pull-up here.
        lastPullUpTime = System.currentTimeMillis();
    }

    /**
     * Replaces `groups` only when the database returns a non-empty list, so an empty or null
     * result keeps any restored rows. Both outcomes request autoRefresh(50L), so the list
     * refreshes whether or not the database read succeeded.
     */
    private void loadLocalGroups() {
        localSource.loadGroups(new OnDataLoadCallBack<ArrayList<Group>>() {
            @Override
            public void onSuccess(ArrayList<Group> obj) {
                if (obj != null && obj.size() > 0) {
                    groups.clear();
                    groups.addAll(obj);
                    adapter.refreshItems(recyclerView);
                }
                // GONE rather than INVISIBLE when there are no rows.
                recyclerView.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
                recyclerView.autoRefresh(50L);
            }

            @Override
            public void onFailure(int errCode, JSONObject ext, String errMsg) {
                recyclerView.autoRefresh(50L);
            }
        });
    }

    /**
     * Both outcomes use refreshMode 1. Success passes the server list with resultState 1. Failure
     * passes null with resultState 3, so run merges nothing and updateEmptyView shows a timeout
     * message if the list is empty.
     */
    public void refreshFromServer() {
        serverSource.loadGroups(new OnDataLoadCallBack<ArrayList<Group>>() {
            @Override
            public void onSuccess(ArrayList<Group> obj) {
                pullDownResponse.refreshMode = 1;
                pullDownResponse.newGroups = obj;
                pullDownResponse.resultState = 1;
                recyclerView.completeLoad(1, pullDownResponse);
            }

            @Override
            public void onFailure(int errCode, JSONObject ext, String errMsg) {
                pullDownResponse.refreshMode = 1;
                pullDownResponse.newGroups = null;
                pullDownResponse.resultState = 3;
                recyclerView.completeLoad(1, pullDownResponse);
            }
        });
    }

    /**
     * With rows, it sends message 4003. With no rows it picks a message: network available and
     * resultState 1 gives "no result"; network available and any other state gives a timeout with
     * the no-data image; no network gives a timeout with the network-error image. Each empty case
     * attaches the pull listener again.
     */
    private void updateEmptyView(int resultState) {
        recyclerView.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
        if (groups.size() == 0) {
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                emptyType = resultState;
                if (resultState == 1) {
                    recyclerView.sendMessage(2, 4002, R.string.message_no_result,
                            R.drawable.message_no_result);
                    recyclerView.setPullCallBackListener(this);
                } else {
                    recyclerView.sendMessage(2, 4002, R.string.network_out_time,
                            R.drawable.lib_listview_emptyer_nodata);
                    recyclerView.setPullCallBackListener(this);
                }
            } else {
                recyclerView.sendMessage(2, 4002, R.string.network_out_time,
                        R.drawable.lib_listview_network_error);
                recyclerView.setPullCallBackListener(this);
            }
        } else {
            recyclerView.sendMessage(2, 4003);
        }
    }

    @Override
    public void onClick(View v) {

        // The clicked row's Group comes from the view tag stored under channel_item_tag.
        final Group group = (Group) v.getTag(R.id.channel_item_tag);

        // When the server answers true, the group is removed by equality and the adapter
        // refreshes. A false answer or a failure shows a request error. Both callbacks do nothing
        // once the activity is gone or finishing.
        serverSource.unfollowGroup(group.groupId, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean obj) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (obj) {
                    groups.remove(group);
                    adapter.refreshItems(recyclerView);
                } else {
                    CircleUtil.showRequestError(activity);
                }
            }

            @Override
            public void onFailure(int errCode, JSONObject ext, String errMsg) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                CircleUtil.showRequestError(activity);
            }
        });
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable observable, Bundle data) {
        if ("ACTION_GROUP_CREATE".equals(action)) {
            // Starts a server load with no callback, then closes the hosting activity.
            serverSource.loadGroups(null);
            getActivity().finish();
        } else if ("ACTION_GROUP_UPDATE".equals(action)) {
            recyclerView.autoRefresh(50L);
        } else if ("ACTION_GROUP_ADD_REMOVED".equals(action)) {
            // Example: groups [A,B], event [B(status 0), C(status 1), D(status 0)]. B matches, so
            // it is removed from groups, giving [A], and dropped from the event list. C has no
            // match and status 1, so it stays. D has no match and status 0, so it is discarded.
            // The result is groups [C,A], then sorted.
            if (data != null) {
                ArrayList<Group> newList = data.getParcelableArrayList("data");
                int newCount = newList != null ? newList.size() : 0;
                int oldCount = groups != null ? groups.size() : 0;
                boolean refresh = false;
                // Existing groups are replaced or dropped in place; groups with status 0 are discarded
                if (newCount > 0 && oldCount > 0) {
                    Iterator<Group> it = newList.iterator();
                    Group gp1;
                    int i;
                    while (it.hasNext()) {
                        boolean replacedIndex = false;
                        gp1 = it.next();
                        for (i = 0; i < oldCount; ++i) {
                            Group gp2 = groups.get(i);
                            if (gp2.groupId.equals(gp1.groupId)) {
                                if (gp1.status == 0) {
                                    groups.remove(i);
                                    // The loop bound is re-read after a removal so that later
                                    // indexes stay inside the shrunken list.
                                    oldCount = groups.size();
                                } else {
                                    groups.set(i, gp1);
                                }
                                // Matched entries are removed from the incoming list so that only
                                // unmatched, non-zero-status groups are prepended later.
                                it.remove();
                                replacedIndex = true;
                                refresh = true;
                                break;
                            }
                        }

                        if (!replacedIndex && gp1.status == 0) {
                            it.remove();
                        }
                    }
                    // The count is taken again because the iterator removed entries; this value
                    // decides whether anything is prepended.
                    newCount = newList != null ? newList.size() : 0;
                } else if (newCount > 0) {
                    Iterator<Group> it = newList.iterator();
                    Group gp1;
                    while (it.hasNext()) {
                        gp1 = it.next();
                        if (gp1.status == 0) {
                            it.remove();
                        }
                    }
                }

                if (newCount > 0) {
                    // New groups go to the front, then Collections.sort reorders the whole list by
                    // Group's natural ordering.
                    groups.addAll(0, newList);
                    if (groups.size() > 1) {
                        Collections.sort(groups);
                    }
                    adapter.notifyDataSetChanged();
                } else if (refresh) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("ACTION_SHARE_COMPLETED".equals(action)) {
            Activity activity = getActivity();
            // Closes the activity only while it is still alive.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Merges newGroups into `groups` using the same match, replace and drop rules as the
     * ACTION_GROUP_ADD_REMOVED branch of onUpdate. It then prepends and sorts when refreshMode is
     * 1, or appends otherwise, updates the empty view, and sets the pull and load-more switches
     * from resultState.
     */
    private class PullResponseRunnable implements Runnable {
        int refreshMode;
        int resultState;
        ArrayList<Group> newGroups = null;

        @Override
        public void run() {
            int oldCount = groups != null ? groups.size() : 0;
            int newCount = newGroups != null ? newGroups.size() : 0;
            boolean refresh = false;
            if (newCount > 0 && oldCount > 0) {
                Iterator<Group> it = newGroups.iterator();
                Group group;
                int i;
                while (it.hasNext()) {
                    boolean removedIndex = false;
                    group = it.next();
                    for (i = 0; i < oldCount; ++i) {
                        Group gp2 = groups.get(i);
                        if (gp2.groupId.equals(group.groupId)) {
                            if (group.status == 0) {
                                groups.remove(i);
                                // The bound is refreshed after a removal so the inner loop never
                                // reads past the end.
                                oldCount = groups.size();
                            } else {
                                groups.set(i, group);
                            }
                            it.remove();
                            removedIndex = true;
                            refresh = true;
                            break;
                        }
                    }

                    if (!removedIndex && group.status == 0) {
                        it.remove();
                    }
                }
                // The count is taken again after iterator removals; the branches below use it.
                newCount = newGroups != null ? newGroups.size() : 0;
            } else if (newCount > 0) {
                Iterator<Group> it = newGroups.iterator();
                Group group;
                while (it.hasNext()) {
                    group = it.next();
                    if (group.status == 0) {
                        it.remove();
                    }
                }
            }

            if (refreshMode == 1) {
                if (newCount > 0) {
                    groups.addAll(0, newGroups);
                    if (groups.size() > 1) {
                        Collections.sort(groups);
                    }
                    adapter.notifyDataSetChanged();
                } else if (refresh) {
                    adapter.notifyDataSetChanged();
                }
            } else if (newCount > 0) {
                groups.addAll(newGroups);
                oldCount = groups.size();
                newCount = newGroups.size();
                adapter.insertItemRange(recyclerView, oldCount - newCount, newCount);
            }
            // Runs after the merge so the empty-state check sees the final list size.
            updateEmptyView(resultState);
            // Only a successful load changes the pull switches. An empty success turns pull-up and
            // load-more off, and a non-empty one turns pull-down, pull-up and auto pull-up on.
            // State 3 leaves them as they were.
            if (resultState == 1) {
                if (newCount == 0) {
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    recyclerView.disableLoadMore();
                } else {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.setPullUpEnabled(true);
                    recyclerView.setAutoPullUpEnabled(true);
                    recyclerView.finishLoadMore();
                }
            }
            // Cleared so the next response starts from whatever refreshFromServer assigns, not
            // from this list.
            newGroups = null;
        }
    }


    /**
     * The adapter check stands in for "initData has run". The old decoration is removed before a
     * new one is built, so rows never get two dividers.
     */
    public void resetItemDecoration() {
        if (adapter != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            addItemDecoration();
        }
    }

    private void addItemDecoration() {
        // The divider configuration gets a height of 68 dp converted to pixels for the activity's
        // display.
        int itemDecorationHeight = (int) DensityUtils.dp2px(getActivity(), 68);
        // Passes 2 when layoutManager scrolls vertically, which a LinearLayoutManager built as in
        // initData does by default, and 1 otherwise.
        itemDecoration = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ? 2 : 1, ContextCompat.getDrawable(getActivity(),
                R.drawable.linear_itemdecoration_contact), false, false, itemDecorationHeight, 0, null);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Holds the fragment state across recreation. writeToParcel and the Parcel constructor must
     * keep the same order: a Bundle holding the groups under "data", then lastPullDownTime,
     * lastPullUpTime and emptyType.
     */
    final static class ISaveState implements Parcelable {
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static final Creator<ISaveState> CREATOR = new Creator() {
            @Override
            public ISaveState createFromParcel(Parcel parcel) {
                return fromParcel(parcel);
            }

            @Override
            public ISaveState[] newArray(int p1) {
                return arrayOfSize(p1);
            }

            public ISaveState fromParcel(Parcel parcel) {
                return new ISaveState(parcel);
            }

            public ISaveState[] arrayOfSize(int size) {
                return new ISaveState[size];
            }
        };
        private ArrayList<Group> groups;
        private long lastPullDownTime;
        private long lastPullUpTime;
        private int emptyType;

        ISaveState() {

        }

        protected ISaveState(Parcel in) {
            // Reading with this class's loader lets the Bundle unmarshal the Group parcelables
            // inside it.
            Bundle bundle = in.readBundle(getClass().getClassLoader());
            groups = bundle.getParcelableArrayList("data");
            lastPullDownTime = in.readLong();
            lastPullUpTime = in.readLong();
            emptyType = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", groups);
            out.writeBundle(bundle);
            out.writeLong(lastPullDownTime);
            out.writeLong(lastPullUpTime);
            out.writeInt(emptyType);
        }
    }

}
