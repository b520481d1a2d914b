/*
 * Lists the user's friends for selection in GroupCreateActivity and keeps the selected set.
 * Friends load lazily from the local database; in scenario 2003 an empty or failed local load
 * falls back to the server. Server results go through PullResponseRunnable, which merges them into
 * the shared friends list. Clicks toggle selection, and the host's confirm button is enabled by a
 * count rule. List contents and selection are saved and restored through
 * IssueTransactionTooLargeException. An ACTION_SHARE_COMPLETED event finishes the host.
 */
package com.module.im.message.contact.groupcreate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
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
import com.module.base.circle.chat.data.CircleChatMembersCache;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.MyFriendDBSource;
import com.module.im.message.contact.data.remote.MyFriendServerSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GroupCreateFragment extends NewsBaseFragment implements View.OnClickListener, EventEye.IObserver,IPullCallBacks.IPullCallBackListener {

    private FrameLayout container;
    private IRecyclerView listView;
    private GroupCreateAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CommonDividerLinearItemDecoration divider;
    private MyFriendDBSource friendDbSource;
    /**
     * The same list instance is given to the adapter, so changes here show after the adapter is
     * refreshed.
     */
    private ArrayList<Friend> friends;
    private long lastPullUpTime;
    private long lastPullDownTime;
    private int loadState;
    /**
     * Reused for every server load; run() clears responseFriends at its end so a later run does
     * not merge old data again.
     */
    private PullResponseRunnable refreshResponse = new PullResponseRunnable();
    private PullResponseRunnable loadMoreResponse = new PullResponseRunnable();
    private String groupId;
    private List<CircleMemberModel> groupMembers;
    /**
     * Live list read by the activity at confirm time; it holds only non-members.
     */
    private ArrayList<Friend> selectedFriends;
    /**
     * Set when friends already exist at view creation, e.g. after state restore, so the list is
     * shown without reloading.
     */
    private boolean viewRecreated = false;
    private int scenarioFrom;

    public GroupCreateFragment() {
        friendDbSource = new MyFriendDBSource(BaseMainApplication.getInstance());
    }

    public static GroupCreateFragment newInstance(String groupID) {
        GroupCreateFragment fragment = new GroupCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and returned again, so setup runs only the first time this
        // instance builds its view.
        if(this.container == null) {
            this.container = (FrameLayout) inflater.inflate(R.layout.im_tab_message_contact, container, false);
            initArgsAndData();
            bindListView(this.container);
            setupRecyclerView();
            attachAdapter();
        }
        setFragmentViewCreated(true);
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setPullCallBackListener(null);
            listView.release();
        }
        // Undoes the registration in setupRecyclerView; it uses the same event and key.
        EventEye.unRegisterObserver("ACTION_SHARE_COMPLETED", "GroupCreateFragment", this);
    }


    @Override
    public void onPullDown() {
        // Only timestamps are recorded; they are saved and restored with the state.
        lastPullDownTime = System.currentTimeMillis();
    }

    @Override
    public void onPullUp() {
        lastPullUpTime = System.currentTimeMillis();
    }

    private void initArgsAndData() {
        // A null friends list means a fresh start, so groupId comes from arguments; restored state
        // keeps its own groupId.
        if (friends == null) {
            friends = new ArrayList<>();
            selectedFriends = new ArrayList<>();
            Bundle bundle = getArguments();
            if (bundle != null) {
                groupId = bundle.getString("groupId");
            }
        } else {
            viewRecreated = true;
        }
        // Not saved in state; it is read again from the host intent each time.
        scenarioFrom = getActivity().getIntent().getIntExtra("scenario_from", -1);
        if (!TextUtils.isEmpty(groupId)) {
            // Existing members come from the shared cache, which the activity clears on destroy,
            // so this is null when nothing is cached.
            groupMembers = CircleChatMembersCache.getInstance().get(groupId);
        }
        adapter = new GroupCreateAdapter(getActivity(), friends, groupMembers, selectedFriends, this);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    private void bindListView(ViewGroup container) {
        listView = (IRecyclerView) container.findViewById(R.id.search_list);
    }

    private void setupRecyclerView() {
        addDivider();
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(null);
        listView.setPullCallBackListener(this);
        EventEye.registerObserver("ACTION_SHARE_COMPLETED", "GroupCreateFragment", this);
    }


    private void attachAdapter() {
        listView.setAdapter(adapter);
        if (viewRecreated) {
            if (friends.size() > 0)
                listView.showListView();
            else
                listView.showEmptyView();
        }
    }


    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Loads only once the view exists and is visible, and only when the list is empty, so
        // restored data is not loaded twice.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            if (friends != null && friends.size() == 0) {
                loadLocalFriends();
            }    
        }
        
    }

    private void loadLocalFriends() {
        friendDbSource.loadFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
            @Override
            public void onSuccess(ArrayList<Friend> result) {
                // Only the share scenario falls back to the server; other screens show the empty
                // local result.
                if(scenarioFrom == 2003 && (result == null || result.size() == 0)){
                    loadServerFriends();
                    return;
                }

                if (result != null && result.size() > 0) {
                    friends.addAll(result);
                }
                adapter.refreshItems(listView);
                // 1 marks a successful load and 2 a failed one in showLoadResult.
                showLoadResult(1);
            }

            @Override
            public void onFailure(int errorCode, JSONObject rootElement, String msg) {
                if(scenarioFrom == 2003){
                    loadServerFriends();
                    return;
                }
                showLoadResult(2);
            }
        });
    }

    private void loadServerFriends() {
        MyFriendServerSource server = new MyFriendServerSource(BaseMainApplication.getInstance());
        server.loadFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
            @Override
            public void onSuccess(ArrayList<Friend> myFollowings) {
                refreshResponse.pullType = 1;
                refreshResponse.responseFriends = myFollowings;
                refreshResponse.resultState = 1;
                // Result state 1 is success and 3 is failure; the merge and display happen in
                // PullResponseRunnable.run.
                listView.completeLoad(1, refreshResponse);

            }

            @Override
            public void onFailure(int errorCode, JSONObject rootElement, String msg) {
                refreshResponse.pullType = 1;
                refreshResponse.responseFriends = null;
                refreshResponse.resultState = 3;
                listView.completeLoad(1, refreshResponse);
            }
        });
    }

    private class PullResponseRunnable implements Runnable {

        int pullType;
        ArrayList<Friend> responseFriends = null;
        int resultState;

        @Override
        public void run() {
            int loadNum = (responseFriends != null ? responseFriends.size() : 0);
            int oldNum = (friends != null ? friends.size() : 0);
            //先处理移除
            boolean updateflag = false;
            // With both lists non-empty each incoming friend is matched by userId. A match in
            // state 5 removes the old entry, and any other match replaces it. Every matched entry
            // leaves the response so it is not added twice. E.g. friends [A,B] with response
            // [B(state 5), C] leaves friends [A] and response [C].
            if (loadNum > 0 && oldNum > 0) {
                for (Iterator<Friend> iterator = responseFriends.iterator(); iterator.hasNext(); ) {
                    Friend myRecommend = iterator.next();
                    boolean find = false;
                    for (int i = 0; i < oldNum; i++) {
                        Friend oldMyRecommend = friends.get(i);
                        if (oldMyRecommend.userId.equals(myRecommend.userId)) {
                            find = true;
                            if (myRecommend.state == 5) {
                                friends.remove(i);
                                // Shrinks the bound after a removal; the loop exits on the next
                                // line anyway.
                                oldNum = friends.size();
                            } else {
                                friends.set(i, myRecommend);
                            }
                            iterator.remove();
                            updateflag = true;
                            break;
                        }
                    }
                    // 去掉重复的推荐，不影响客户端数据，直接从列表中删除保证数据正确
                    if (!find) {
                        // An unmatched entry in state 5 has nothing to update and is not added.
                        if (myRecommend.state == 5) { // 列表中没有原数据且状态为5的直接丢弃
                            iterator.remove();
                        }
                    }
                }
                loadNum = (responseFriends != null ? responseFriends.size() : 0);
            } else {
                // With no existing friends there is nothing to match, so only state 5 entries are
                // dropped.
                if (loadNum > 0) {
                    for (Iterator<Friend> iterator = responseFriends.iterator(); iterator.hasNext(); ) {
                        Friend myRecommend = iterator.next();
                        if (myRecommend.state == 5) {
                            iterator.remove();
                        }
                    }
                    loadNum = responseFriends.size();
                }
            }
            if (pullType == 1) {
                if (loadNum > 0) {
                    // Refresh puts new entries first and then sorts, so the final order comes from
                    // Friend's own ordering, not from insert position.
                    friends.addAll(0, responseFriends);
                    if (friends.size() > 1) Collections.sort(friends);
                    adapter.notifyDataSetChanged();
                } else if (updateflag) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (loadNum > 0) {
                    friends.addAll(responseFriends);
                    int size = friends.size();
                    int addNum = responseFriends.size();
                    // Load-more appends, so only the new tail range is announced; e.g. 10 existing
                    // and 3 new give start 10, count 3.
                    adapter.insertItemRange(listView, size - addNum, addNum);
                }
                if (updateflag) {
                    adapter.notifyDataSetChanged();
                }
            }
            showLoadResult(resultState);

            if (resultState == 1) {
                // A successful load with nothing new left turns off pull-up and load-more;
                // otherwise pulling stays on.
                if (loadNum == 0) {
                    listView.setPullUpEnabled(false);
                    listView.setAutoPullUpEnabled(false);
                    listView.disableLoadMore();
                } else {
                    listView.setPulldownEnabled(true);
                    listView.setPullUpEnabled(true);
                    listView.setAutoPullUpEnabled(true);
                    listView.finishLoadMore();
                }
            }
            responseFriends = null;
        }
    }

    @Override
    public void onOfflineModeChanged(boolean mode) {

    }

    private void showLoadResult(int type) {
        listView.setVisibility(View.VISIBLE);
        // An empty list picks the empty message; a non-empty list only sends 4003.
        if (friends.size() == 0) {
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                // loadState is recorded only for an empty list with network available.
                loadState = type;
                if (type == 1) {
                    listView.sendMessage(2, 4002,
                            R.string.no_result, R.drawable.lib_listview_emptyer_nodata);
                    // An empty success has nothing to retry, so the pull listener is removed;
                    // failure branches keep it for a retry.
                    listView.setPullCallBackListener(null);
                } else {
                    listView.sendMessage(2, 4002,
                            R.string.network_out_time, R.drawable.lib_listview_emptyer_nodata);
                    listView.setPullCallBackListener(this);
                }
            } else {
                listView.sendMessage(2, 4002,
                        R.string.network_out_time, R.drawable.lib_listview_network_error);
                listView.setPullCallBackListener(this);
            }
            listView.showEmptyView();
        } else {
            listView.sendMessage(2, 4003);
        }
    }


    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        String scenario = savedInstanceState.getString("scenario");
        ISaveState saveState =
                (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, scenario);
        if (saveState != null) {
            this.groupId = saveState.groupId;
            // Restored friends are non-null, which makes initArgsAndData take the recreated-view
            // path.
            this.friends = saveState.friends;
            this.lastPullDownTime = saveState.lastPullDownTime;
            this.lastPullUpTime = saveState.lastPullUpTime;
            this.loadState = saveState.loadState;
            this.selectedFriends = saveState.selectedFriends;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        final ISaveState state = new ISaveState();
        state.groupId = groupId;
        state.friends = friends;
        state.lastPullDownTime = lastPullDownTime;
        state.lastPullUpTime = lastPullUpTime;
        state.loadState = loadState;
        state.selectedFriends = selectedFriends;

        final String scenario = "GroupCreateFragment";
        outState.putString("scenario", scenario);
        // The state object goes to IssueTransactionTooLargeException, and only the scenario key is
        // put in the bundle.
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, scenario, state);
    }

    @Override
    public void onClick(View view) {
        // Each row carries its Friend under this tag id.
        Friend friend = (Friend) view.getTag(R.id.channel_item_tag);
        // Existing group members cannot be toggled, but the button state is still recomputed.
        if (!adapter.isMember(friend)) {
            if (selectedFriends.contains(friend))
                selectedFriends.remove(friend);
            else
                selectedFriends.add(friend);
            adapter.refreshItems(listView);
        }
        boolean enable = false;
        // Sharing needs at least one pick.
        if(scenarioFrom == 2003){
            if (selectedFriends.size() >= 1) {
                enable = true;
            }else{
                enable = false;
            }
            ((GroupCreateActivity) getActivity()).setConfirmEnabled(enable);
            return;
        }
        
        // Adding to an existing group needs one pick; a new group needs two, giving three members
        // with the current user.
        if (adapter.getMemberCount() > 0) {
            if (selectedFriends.size() >= 1) {
                enable = true;
            }
        } else {
            if (selectedFriends.size() >= 2) {
                enable = true;
            }
        }

        ((GroupCreateActivity) getActivity()).setConfirmEnabled(enable);
    }

    public ArrayList<Friend> getSelectedFriends() {
        // Returns the live list rather than a copy.
        return selectedFriends;
    }

    public List<CircleMemberModel> getGroupMembers() {
        return groupMembers;
    }

    @Override
    public void onUpdate(String s, EventEye.CustomObservable customObservable, Bundle bundle) {
        if ("ACTION_SHARE_COMPLETED".equals(s)) {
            Activity activity = getActivity();
            // Closes the host after a share, unless it is already finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void refreshDivider() {
        // A non-null adapter means the view and list exist; the old decoration is removed first so
        // dividers are not drawn twice.
        if (adapter != null) {
            listView.removeItemDecoration(divider);
            addDivider();
        }
    }

    private void addDivider() {
        // The divider starts 68dp from the left edge.
        int inset = DensityUtils.dp2px(getActivity(), 68); // 内嵌左边距
        boolean hasOffset = false;
        divider = new CommonDividerLinearItemDecoration(
                layoutManager.canScrollVertically() ? 2 : 1,
                ContextCompat.getDrawable(getActivity(), R.drawable.linear_itemdecoration_contact)
                , hasOffset,
                false, inset, 0, null);
        listView.addItemDecoration(divider);
    }

    static final class ISaveState implements Parcelable {
        private String groupId;
        private ArrayList<Friend> friends;
        private long lastPullDownTime;
        private long lastPullUpTime;
        private int loadState;
        private ArrayList<Friend> selectedFriends;

        protected ISaveState() {

        }

        /**
         * Fields are read in the same order writeToParcel writes them; changing one order without
         * the other corrupts the restore.
         */
        protected ISaveState(Parcel in) {
            this.groupId = in.readString();
            this.friends = in.createTypedArrayList(Friend.CREATOR);
            this.lastPullDownTime = in.readLong();
            this.lastPullUpTime = in.readLong();
            this.loadState = in.readInt();
            this.selectedFriends = in.createTypedArrayList(Friend.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.groupId);
            dest.writeTypedList(this.friends);
            dest.writeLong(this.lastPullDownTime);
            dest.writeLong(this.lastPullUpTime);
            dest.writeInt(this.loadState);
            dest.writeTypedList(this.selectedFriends);
        }

        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {

            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
    }

    @Override
    public String getListReportScenario() {
        return "";
    }
}
