/*
 * Shows the share picker's list and turns a tap on a recent session into a share request.
 * onCreateView builds everything once. initData creates or reuses the session list and the
 * adapter, setupRecyclerView installs the divider and registers for the share-completed event, and
 * setupAdapter attaches the adapter and starts loadSessions, whose results are copied into the
 * same list the adapter reads. A session tap dispatches "show_share_dialog" with that session, and
 * an "ACTION_SHARE_COMPLETED" event finishes the hosting activity. The list is saved and restored
 * through ISaveState.
 */
package com.module.im.selector;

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
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.im.R;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.circle.repository.IMDataRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatSelectorFragment extends NewsBaseFragment implements View.OnClickListener, EventEye.IObserver, CommonDividerLinearItemDecoration.IDrawLineReferee {

    /**
     * Kept across view re-creation: onCreateView inflates and wires everything only while this is
     * null, and returns the same view afterwards.
     */
    private FrameLayout rootView;
    private IRecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so after initData it has to be changed in place (clear
     * and addAll). Reassigning it would leave the adapter reading the old list.
     */
    private ArrayList<IMSession> sessions;
    private ChatSelectorAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CommonDividerLinearItemDecoration itemDecoration;
    private long savedTime = 0;
    private int savedPosition;
    /**
     * Set only when sessions was already non-null at initData, as happens when onRestoreState
     * supplied a list first.
     */
    private boolean hasExistingSessions = false;
    private long lastLoadTime = 0;

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = (FrameLayout) inflater.inflate(R.layout.im_tab_message_contact, container, false);
            initData();
            initRecyclerView(rootView);
            setupRecyclerView();
            setupAdapter();
        }
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }
        // Uses the same action and key as the registration in setupRecyclerView, so this observer
        // is removed.
        EventEye.unRegisterObserver("ACTION_SHARE_COMPLETED", "ChatSelectorFragment", this);
    }

    @Override
    public String getListReportScenario() {
        return "";
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState iSaveState = new ISaveState();
        iSaveState.sessions = sessions;
        iSaveState.savedTime = savedTime;
        iSaveState.savedPosition = savedPosition;
        outState.putString("scenario", "ChatSelectorFragment");
        // The state is handed to IssueTransactionTooLargeException under the key
        // "ChatSelectorFragment". The bundle records that key under "scenario" so onRestoreState
        // can look it up again.
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(
                outState, "ChatSelectorFragment", iSaveState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        ChatSelectorFragment.ISaveState iSaveState = (ChatSelectorFragment.ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(
                savedInstanceState, savedInstanceState.getString("scenario"));
        // With no saved state the fields are left as they were, and a null sessions list is later
        // replaced by an empty one in initData.
        if (iSaveState != null) {
            sessions = iSaveState.sessions;
            savedTime = iSaveState.savedTime;
            savedPosition = iSaveState.savedPosition;
        }
    }

    private void initData() {
        if (sessions == null) {
            sessions = new ArrayList<>();
        } else {
            hasExistingSessions = true;
        }

        adapter = new ChatSelectorAdapter(getActivity(), sessions, this);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    private void initRecyclerView(ViewGroup viewGroup) {
        recyclerView = viewGroup.findViewById(R.id.search_list);
    }

    private void setupRecyclerView() {
        addDividerDecoration();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        EventEye.registerObserver("ACTION_SHARE_COMPLETED", "ChatSelectorFragment", this);
    }

    private void setupAdapter() {
        recyclerView.setAdapter(adapter);

        // Only a restored list chooses between the list view and the empty view here; a fresh list
        // is left to loadSessions.
        if (hasExistingSessions) {
            boolean hasData = sessions.size() > 0;
            if (hasData) {
                recyclerView.showListView();
            } else {
                recyclerView.showEmptyView();
            }
        }

        loadSessions();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    private void loadSessions() {
        IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.create(
                new IMDataRepository(BaseMainApplication.getInstance(), CircleUserUtil.getUserId()));
        IMSessionsUseCase.Params params = IMSessionsUseCase.Params.of(CircleUserUtil.getUserId());
        imSessionsUseCase.loadSessions(params, new OnDataLoadCallBack<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> data) {
                if (data != null && data.size() > 0) {
                    // Results replace the contents of the same list instance the adapter reads. A
                    // null or empty result changes nothing.
                    sessions.clear();
                    sessions.addAll(data);
                    adapter.refreshItems(recyclerView);
                }
            }

            @Override
            public void onFailure(int i, JSONObject jsonObject, String s) {

            }
        });
    }

    @Override
    public boolean isDisableLine(int position) {
        // With no sessions, every position returns false.
        if (adapter.getSessionCount() == 0) {
            return false;
        }

        // Worked case with 3 entry rows and 2 sessions. Positions 0 and 1 give false, position 2
        // (the last entry row) gives true, position 3 (index 0) compares groups with the next
        // session, position 4 (the last session) gives false, and position 5, the footer, gives
        // true.
        int headerCount = adapter.getHeaderCount();
        int sessionPos = headerCount - 1;
        if (position < sessionPos) {
            return false;
        } else if (position == sessionPos) {
            // Header session item.
            return true;
        }

        // Now: Content item.
        int size = sessions.size();
        int index = position - headerCount;
        if (index < 0) {
            // Never comes here.
            return true;
        }

        if (index < size - 1) {
            // Compare with next item.
            IMSession contact = sessions.get(index);
            // True only when this session has a non-empty group that differs from the next
            // session's group. For example, "A" then "B" gives true, "A" then "A" gives false, and
            // an empty group gives false.
            return !TextUtils.isEmpty(contact.group) && !contact.group.equals(sessions.get(index + 1).group);
        } else if (index == size - 1) {
            return false;
        }

        // Footer item.
        return true;
    }

    @Override
    public void onClick(View v) {
        IMSession session = (IMSession) v.getTag(R.id.channel_item_tag);
        // The session comes from the tag the adapter set on the row; the handler is found by the
        // name "show_share_dialog".
        DispatcherUtils.dispatch("show_share_dialog", session);
    }

    /**
     * Removes the current decoration and adds a new one so the divider drawable is fetched again,
     * as after a skin change. Adding without removing would leave two dividers installed.
     */
    public void refreshDecoration() {
        if (adapter != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            addDividerDecoration();
        }
    }

    private void addDividerDecoration() {
        // Dividers are inset 68dp from the left, and orientation is passed as 2 when the layout
        // scrolls vertically, 1 otherwise. The fragment is passed as the referee that
        // isDisableLine answers for each position. The instance is kept in itemDecoration so that
        // refreshDecoration removes this exact one.
        int leftPadding = DensityUtils.dp2px(getActivity(), 68);
        int orientation = layoutManager.canScrollVertically() ? 2 : 1;
        itemDecoration = new CommonDividerLinearItemDecoration(orientation,
                ContextCompat.getDrawable(getActivity(), R.drawable.linear_itemdecoration_contact), false, false, leftPadding, 0, this);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable observable, @Nullable Bundle extra) {
        if ("ACTION_SHARE_COMPLETED".equals(action)) {
            // Finish.
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Parcelable holder for the saved list and positions. writeToParcel and the parcel constructor
     * must keep the same order: a bundle holding the list under "data", then savedTime,
     * lastSyncTime and lastRefreshTime as longs, then savedPosition as an int.
     */
    static final class ISaveState implements Parcelable {
        public static final Creator<ChatSelectorFragment.ISaveState> CREATOR = new Creator() {
            @Override
            public ChatSelectorFragment.ISaveState createFromParcel(Parcel parcel) {
                return createState(parcel);
            }

            @Override
            public ChatSelectorFragment.ISaveState[] newArray(int i) {
                return newStateArray(i);
            }

            public ChatSelectorFragment.ISaveState createState(Parcel parcel) {
                return new ChatSelectorFragment.ISaveState(parcel);
            }

            public ChatSelectorFragment.ISaveState[] newStateArray(int size) {
                return new ChatSelectorFragment.ISaveState[size];
            }
        };

        private ArrayList<IMSession> sessions;
        private long lastSyncTime;
        private long lastRefreshTime;
        private long savedTime;
        private int savedPosition;

        protected ISaveState(Parcel parcel) {
            // The bundle is read with this class's loader so that the IMSession entries inside it
            // can be unparcelled.
            Bundle bundle = parcel.readBundle(this.getClass().getClassLoader());
            this.sessions = bundle.getParcelableArrayList("data");
            this.savedTime = parcel.readLong();
            this.lastSyncTime = parcel.readLong();
            this.lastRefreshTime = parcel.readLong();
            this.savedPosition = parcel.readInt();
        }

        ISaveState() {

        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", this.sessions);
            parcel.writeBundle(bundle);
            parcel.writeLong(this.savedTime);
            parcel.writeLong(this.lastSyncTime);
            parcel.writeLong(this.lastRefreshTime);
            parcel.writeInt(this.savedPosition);
        }
    }
}
