/*
 * Three lists back one grid: fixedChannels, myChannels and moreChannels. Their sizes alone give
 * every adapter position and view type. loadChannels fills them once in onCreate and keeps a copy
 * of the user's list, so isChanged can later compare scenarios in order. Taps (onItemClick) and
 * drags (DragCallback) move entries between or within the lists and notify the adapter, and
 * editMode decides what a tap on one of the user's channels does. Every route out ends in finish,
 * where saveChannels runs at most once, guarded by saved.
 */
package com.module.news.channel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.news.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Channel management, opened by "+" on the home tab. "My channels" starts with the two fixed tabs
 * of the home tab (For You, Following), then the user's channels; "More channels" lists the other
 * non-video channels. A tap on a more channel adds it; in edit mode (Edit, or a long press) a tap
 * on one of the user's channels removes it and a drag reorders them. Outside edit mode a tap on a
 * channel closes the screen and selects that channel.
 * <p>
 * On leaving, a changed list is saved locally and sent through XZDataAgent.updateChannels, and the
 * home tab hears ACTION_INTEREST_ADD_OR_REMOVE (with "selected_channel" when one was tapped), which
 * reloads its tab strip from the saved list. Opening the screen marks all channels as seen, which
 * clears the home tab's red point.
 */
public class ChannelActivity extends BaseActivity {

    /**
     * Scenario codes of the two fixed tabs; isFixed uses them to keep these tabs out of both the
     * user's list and the more list, so they never show twice.
     */
    private static final String SCENARIO_FOR_YOU = "0x010100";
    private static final String SCENARIO_SUBSCRIPTION = "0x010180";

    /**
     * fixedChannels is filled only in loadChannels and never edited; myChannels is the list that
     * gets saved; moreChannels is what can still be added.
     */
    private final ArrayList<UserInterest> fixedChannels = new ArrayList<>();
    private final ArrayList<UserInterest> myChannels = new ArrayList<>();
    private final ArrayList<UserInterest> moreChannels = new ArrayList<>();
    /**
     * Snapshot of myChannels taken before any edit; it holds the same objects but is a separate
     * list, so removals and moves in myChannels leave it as it was.
     */
    private ArrayList<UserInterest> originalChannels;

    private boolean editMode = false;
    /**
     * Stays null unless a channel is tapped outside edit mode; saveChannels forwards it to the
     * home tab.
     */
    private String selectedScenario = null;
    /**
     * Set by the first saveChannels, so a second finish sends nothing twice.
     */
    private boolean saved = false;

    private ChannelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_activity);

        // The lists must be filled before the adapter is attached, because the adapter keeps no
        // data of its own and reads these lists on every layout.
        loadChannels();

        findViewById(R.id.channel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.channel_recycler);
        // Four columns; the lookup below makes both headers span the full row, and every channel
        // takes one cell.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        adapter = new ChannelAdapter();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return type == TYPE_HEADER_MY || type == TYPE_HEADER_MORE ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // ItemTouchHelper's callback enables long-press drags by default, which is how a long
        // press reaches DragCallback.
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recyclerView);
    }

    private void loadChannels() {
        Context context = BaseMainApplication.getInstance();
        // The grid shows the subscription scenario first and For You second, in this order.
        fixedChannels.add(new UserInterest(344, getString(R.string.tab_recommend_sub), SCENARIO_SUBSCRIPTION, 0));
        fixedChannels.add(new UserInterest(91, getString(R.string.tab_recommend_title), SCENARIO_FOR_YOU, 0));

        // No listener is passed, so only what InterestTools returns now is used; null entries and
        // fixed scenarios are dropped, and duplicates are not removed.
        for (UserInterest interest : InterestTools.getUserInterests(context, (InterestTools.IGetChannelListener) null)) {
            if (interest != null && !isFixed(interest.scenario)) {
                myChannels.add(interest);
            }
        }
        // A new list object, so later edits of myChannels leave the snapshot unchanged for
        // isChanged.
        originalChannels = new ArrayList<>(myChannels);

        ArrayList<UserInterest> all = InterestTools.getAllInterests(context, (InterestTools.IGetChannelListener) null);
        for (UserInterest interest : all) {
            // Video channels are never offered. A channel the user already has is skipped by a
            // linear scan of myChannels.
            if (interest != null && !interest.isVideo && !isFixed(interest.scenario) && indexOf(myChannels, interest.scenario) < 0) {
                moreChannels.add(interest);
            }
        }

        // Everything listed here has now been seen: the home tab's red point goes.
        InterestTools.markChannelsSeen(context, all);
        // Observers of ACTION_UPDATE_INTEREST_ALL get a bundle whose "data" repeats the action
        // name.
        Bundle bundle = new Bundle();
        bundle.putString("data", "ACTION_UPDATE_INTEREST_ALL");
        EventEye.notifyObservers("ACTION_UPDATE_INTEREST_ALL", null, bundle);
    }

    private static boolean isFixed(String scenario) {
        return SCENARIO_FOR_YOU.equals(scenario) || SCENARIO_SUBSCRIPTION.equals(scenario);
    }

    /**
     * Linear search by scenario; every element and its scenario must be non-null. Returns -1 when
     * none matches.
     */
    private static int indexOf(ArrayList<UserInterest> list, String scenario) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).scenario.equals(scenario)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares by order as well as by content, so a plain reorder counts. Example: original [A,
     * B]; remove A, then add it back from the more list, giving [B, A]. The sizes match, but index
     * 0 differs, so the result is true.
     */
    private boolean isChanged() {
        if (originalChannels.size() != myChannels.size()) {
            return true;
        }
        for (int i = 0; i < myChannels.size(); i++) {
            if (!originalChannels.get(i).scenario.equals(myChannels.get(i).scenario)) {
                return true;
            }
        }
        return false;
    }

    private void setEditMode(boolean edit) {
        // Rebinds everything only on a real flip: the header texts, the delete icons and the
        // colour of the fixed channels all depend on editMode.
        if (editMode != edit) {
            editMode = edit;
            adapter.notifyDataSetChanged();
        }
    }

    private void addChannel(int moreIndex) {
        // moreIndex counts within moreChannels, not adapter positions; the channel goes to the end
        // of the user's list.
        UserInterest interest = moreChannels.remove(moreIndex);
        myChannels.add(interest);
        adapter.notifyDataSetChanged();
        AnalysisProxy.onEvent(this, "channel_add", interest.scenario);
    }

    private void removeChannel(int myIndex) {
        UserInterest interest = myChannels.remove(myIndex);
        // A removed channel goes back to the front of the more list, so it shows first there.
        moreChannels.add(0, interest);
        adapter.notifyDataSetChanged();
        AnalysisProxy.onEvent(this, "channel_remove", interest.scenario);
    }

    private void selectChannel(String scenario) {
        selectedScenario = scenario;
        // Selecting goes through finish, so any edits made before the tap are saved along with the
        // selection.
        finish();
    }

    @Override
    public void finish() {
        // Close, a selected channel and any other finish call all pass through here. RESULT_OK is
        // set even when nothing changed.
        saveChannels();
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Saves a changed list (locally at once, then on the server) and tells the home tab; a
     * selected channel alone is passed on too.
     */
    private void saveChannels() {
        if (saved) {
            return;
        }
        saved = true;
        final Context context = BaseMainApplication.getInstance();
        // Computed once, so the save and the event below agree on whether the list changed.
        boolean changed = isChanged();
        if (changed) {
            final ArrayList<UserInterest> channels = new ArrayList<>(myChannels);
            InterestTools.saveUserInterests(context, channels);
            // The local save and its time stamp happen before the request, so the new list holds
            // locally even if the server call fails.
            SharedPreferenceStorage.putLong(context, InterestTools.getInterestUpdateTimeKey(context), System.currentTimeMillis());

            // parseResponse returns the raw reply, so result.getData() below is that JSONObject.
            XZDataAgent.updateChannels(InterestTools.toJson(channels), new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject json) {
                    return json;
                }

                @Override
                public void onSuccess(Result result) {
                    JSONObject json = (JSONObject) result.getData();
                    // A reply without a non-empty "ver" leaves the stored user version as it was.
                    String ver = json != null ? json.optString("ver", null) : null;
                    if (!TextUtils.isEmpty(ver)) {
                        SharedPreferenceStorage.putValue(context, InterestTools.getUserVersionKey(context), ver);
                    }
                }

                @Override
                public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                    // A failed send only shows a toast; the local save is not undone and nothing
                    // is retried here.
                    ToastUtils.show(context, context.getString(R.string.channel_save_failed), 1);
                }
            });
        }

        // A selection is sent even when the list is unchanged, so the home tab can still switch to
        // the tapped channel.
        if (changed || selectedScenario != null) {
            Bundle bundle = new Bundle();
            bundle.putString("data", "ACTION_INTEREST_ADD_OR_REMOVE");
            if (selectedScenario != null) {
                bundle.putString("selected_channel", selectedScenario);
            }
            EventEye.notifyObservers("ACTION_INTEREST_ADD_OR_REMOVE", null, bundle);
        }
    }

    // ------------------------------------------------------------------ list

    private static final int TYPE_HEADER_MY = 0;
    /**
     * View types. Positions run: my header, fixed channels, my channels, more header, more
     * channels.
     */
    private static final int TYPE_FIXED = 1;
    private static final int TYPE_MY = 2;
    private static final int TYPE_HEADER_MORE = 3;
    private static final int TYPE_MORE = 4;

    private class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Positions: header, fixed channels, my channels, header, more channels.
        private int firstMy() {
            // Example: with 2 fixed, 4 mine and 5 more, firstMy is 3, moreHeader is 7 and the
            // count is 13.
            return 1 + fixedChannels.size();
        }

        private int moreHeader() {
            return firstMy() + myChannels.size();
        }

        @Override
        public int getItemCount() {
            return moreHeader() + 1 + moreChannels.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With those sizes, 0 is the header, 1 to 2 are fixed, 3 to 6 are mine, 7 is the more
            // header and 8 to 12 are more channels.
            if (position == 0) {
                return TYPE_HEADER_MY;
            } else if (position < firstMy()) {
                return TYPE_FIXED;
            } else if (position < moreHeader()) {
                return TYPE_MY;
            } else if (position == moreHeader()) {
                return TYPE_HEADER_MORE;
            }
            return TYPE_MORE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER_MY || viewType == TYPE_HEADER_MORE) {
                return new HeaderHolder(inflater.inflate(R.layout.channel_header, parent, false));
            }
            return new ItemHolder(inflater.inflate(R.layout.channel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (holder instanceof HeaderHolder) {
                HeaderHolder header = (HeaderHolder) holder;
                if (type == TYPE_HEADER_MY) {
                    header.title.setText(R.string.channel_my);
                    // The tip and the Edit/Done label follow editMode; the full rebind in
                    // setEditMode updates them.
                    header.tip.setText(editMode ? R.string.channel_my_tip_done : R.string.channel_my_tip_edit);
                    header.edit.setVisibility(View.VISIBLE);
                    header.edit.setText(editMode ? R.string.channel_done : R.string.channel_edit);
                    header.edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setEditMode(!editMode);
                        }
                    });
                } else {
                    header.title.setText(R.string.channel_more);
                    header.tip.setText(R.string.channel_more_tip);
                    header.edit.setVisibility(View.GONE);
                    header.edit.setOnClickListener(null);
                }
                return;
            }

            final ItemHolder item = (ItemHolder) holder;
            UserInterest interest;
            if (type == TYPE_FIXED) {
                // Minus 1 for the header at position 0.
                interest = fixedChannels.get(position - 1);
            } else if (type == TYPE_MY) {
                interest = myChannels.get(position - firstMy());
            } else {
                interest = moreChannels.get(position - moreHeader() - 1);
            }
            final String scenario = interest.scenario;
            item.text.setText(type == TYPE_MORE ? "+ " + interest.title : interest.title);
            // Fixed channels turn to their own colour in edit mode, where onItemClick ignores taps
            // on them.
            item.text.setTextColor(getResources().getColor(type == TYPE_FIXED && editMode
                    ? R.color.channel_item_fixed_text : R.color.channel_item_text));
            // The delete mark shows only on the user's channels, and only in edit mode.
            item.delete.setVisibility(type == TYPE_MY && editMode ? View.VISIBLE : View.GONE);
            item.itemView.setTag(scenario);
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, because
                    // notifyItemMoved shifts items without rebinding them.
                    onItemClick(item.getAdapterPosition());
                }
            });
        }
    }

    private void onItemClick(int position) {
        // NO_POSITION comes while the item is being removed or a layout is pending; the tap is
        // dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type == TYPE_MORE) {
            addChannel(position - adapter.moreHeader() - 1);
        } else if (type == TYPE_MY) {
            int index = position - adapter.firstMy();
            // In edit mode a tap on one of the user's channels removes it; outside edit mode the
            // same tap selects it and closes the screen.
            if (editMode) {
                removeChannel(index);
            } else {
                selectChannel(myChannels.get(index).scenario);
            }
        } else if (type == TYPE_FIXED && !editMode) {
            selectChannel(fixedChannels.get(position - 1).scenario);
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView tip;
        final TextView edit;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.channel_header_title);
            tip = itemView.findViewById(R.id.channel_header_tip);
            edit = itemView.findViewById(R.id.channel_header_edit);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView delete;

        ItemHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.channel_item_text);
            delete = itemView.findViewById(R.id.channel_item_delete);
        }
    }

    /**
     * Long-press drag among the user's own channels; starting a drag turns edit mode on.
     */
    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Headers, fixed channels and more channels cannot be picked up.
            if (adapter.getItemViewType(viewHolder.getAdapterPosition()) != TYPE_MY) {
                return 0;
            }
            // All four directions, because neighbours in a grid sit beside the item as well as
            // above and below it.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Refusing any other target keeps the user's channels contiguous between firstMy and
            // moreHeader.
            if (adapter.getItemViewType(to) != TYPE_MY) {
                return false;
            }
            // Adapter positions become list indices. Example: firstMy 3, a drag from 4 to 6
            // removes index 1 and inserts it at index 3.
            UserInterest moved = myChannels.remove(from - adapter.firstMy());
            myChannels.add(to - adapter.firstMy(), moved);
            // Only a move is reported, not a full refresh, so the drag in progress goes on.
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Edit mode starts with the first drag, without the full rebind that setEditMode would
            // do.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && !editMode) {
                editMode = true;
                // Rebinding the dragged item would cancel the drag: refresh the others only.
                adapter.notifyItemChanged(0);
                // Positions 1 up to moreHeader minus 1 are the fixed and user channels, whose look
                // depends on editMode; more channels are left alone, since their look does not.
                for (int i = 1; i < adapter.moreHeader(); i++) {
                    if (viewHolder == null || i != viewHolder.getAdapterPosition()) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }
}
