/*
 * Shows a list whose first two rows are fixed entries (new friend requests, group chats) and whose
 * remaining rows are the friends loaded from the local friend database. The view is built once and
 * kept in rootView. Three EventEye actions are registered with it and removed in onDestroy. A
 * server refresh or a friend event leads to loadLocalFriends, which rereads the database into the
 * shared friends list and redraws. A new-friend event only changes the count shown on row 0.
 * Clicking a friend opens the chat. A long press opens a popup menu at the last touch point, and
 * its delete option sends a server delete.
 */
package com.module.im.message.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseFragment;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.router.CommonRouter;
import com.module.base.router.IMRouter;
import com.module.base.widget.GridImageView;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.MyFriendDBSource;
import com.module.im.message.contact.data.remote.MyFriendServerSource;
import com.module.im.message.contact.data.remote.NewFriendServerSource;
import com.module.im.message.contact.groupchat.GroupChatActivity;
import com.module.im.message.im.util.IMUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Contacts page of the messages tab: "new friends" (with the number of requests waiting),
 * "group chats", then the user's friends by index letter (stored list first, then the server's).
 * A friend opens the private chat; a long press offers to delete the friend.
 */
public class ContactFragment extends BaseFragment implements EventEye.IObserver {

    /**
     * Rows below TOP_COUNT use the fixed-entry layout; every later row is a friend.
     */
    private static final int TYPE_TOP = 0;
    private static final int TYPE_FRIEND = 1;
    private static final int TOP_COUNT = 2;

    private View rootView;
    private IRecyclerView listView;
    private ContactAdapter adapter;
    /**
     * Filled only by loadLocalFriends and read by the adapter with an offset of TOP_COUNT; its
     * order decides where the letter headers fall.
     */
    private final ArrayList<Friend> friends = new ArrayList<Friend>();
    /**
     * Pending request count from the ACTION_GET_NEW_FRIEND event; the badge on row 0 shows only
     * when it is above 0.
     */
    private long newFriendCount;
    /**
     * Raw screen coordinates of the latest touch on a friend row, saved so the long-press menu
     * opens where the finger is.
     */
    private int touchX;
    private int touchY;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment keeps its inflated view, so a repeated onCreateView returns the same view,
        // and the observers are registered and the first load done only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.im_tab_message_contact, container, false);
            listView = rootView.findViewById(R.id.search_list);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Pull-to-refresh and load-more are turned off; the list changes only through
            // refreshData and the events.
            listView.setPulldownEnabled(false);
            listView.setPullUpEnabled(false);
            adapter = new ContactAdapter();
            listView.setAdapter(adapter);
            listView.showListView();
            // The same three action names must be passed to unRegisterObserver in onDestroy, or
            // this fragment stays registered.
            EventEye.registerObserver("ACTION_GET_NEW_FRIEND", "ContactFragment", this);
            EventEye.registerObserver("ACTION_FRIEND_CONFIRM_2", "ContactFragment", this);
            EventEye.registerObserver("ACTION_FRIEND_DELETE", "ContactFragment", this);
            loadLocalFriends();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventEye.unRegisterObserver("ACTION_GET_NEW_FRIEND", "ContactFragment", this);
        EventEye.unRegisterObserver("ACTION_FRIEND_CONFIRM_2", "ContactFragment", this);
        EventEye.unRegisterObserver("ACTION_FRIEND_DELETE", "ContactFragment", this);
    }

    /**
     * Reloads the friends from the server (the page was selected).
     */
    public void refreshData() {
        // No request is made when the user is signed out or the fragment is detached, since
        // getActivity() supplies the context.
        if (!CircleUserUtil.isLoggedIn() || getActivity() == null) {
            return;
        }
        new MyFriendServerSource(getActivity().getApplicationContext()).loadFriends(
                new OnDataLoadCallBack<ArrayList<Friend>>() {
                    @Override
                    public void onSuccess(ArrayList<Friend> data) {
                        // The server sends changes only (null: nothing changed); the stored list
                        // is the whole.
                        loadLocalFriends();
                    }

                    @Override
                    public void onFailure(int code, JSONObject json, String message) {
                    }
                });
        NewFriendServerSource.loadNewFriends();
    }

    /**
     * Reads the stored friend list on a pool thread. The result arrives on the main looper, so the
     * list and the adapter are changed on the UI thread.
     */
    private void loadLocalFriends() {
        if (getActivity() == null) {
            return;
        }
        new MyFriendDBSource(getActivity()).loadFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
            @Override
            public void onSuccess(ArrayList<Friend> data) {
                // The result can arrive after the screen has gone; it is dropped then.
                if (isActivityFinish()) {
                    return;
                }
                // The list is replaced, not merged, so a null result leaves only the two fixed
                // rows.
                friends.clear();
                if (data != null) {
                    friends.addAll(data);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
            }
        });
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable observable, Bundle params) {
        // Only this action carries a value: a long under "data". It redraws row 0 alone, because
        // that is the only row showing the count.
        if ("ACTION_GET_NEW_FRIEND".equals(action)) {
            if (params != null) {
                newFriendCount = params.getLong("data");
                if (adapter != null) {
                    adapter.notifyItemChanged(0);
                }
            }
        } else {
            // Confirmed and deleted friends change the stored list, so it is read again in full.
            loadLocalFriends();
        }
    }

    private void deleteFriend(final Friend friend) {
        // Deletes on the server. A true result makes the list reread from the database; false or
        // null changes nothing, and a failure shows the request error unless the screen is
        // finishing.
        new MyFriendServerSource(getActivity().getApplicationContext()).deleteFriend(friend.userId,
                new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (!isActivityFinish() && data != null && data) {
                            loadLocalFriends();
                        }
                    }

                    @Override
                    public void onFailure(int code, JSONObject json, String message) {
                        if (!isActivityFinish()) {
                            CircleUtil.showRequestError(getActivity());
                        }
                    }
                });
    }

    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // For example, positions 0 and 1 are TYPE_TOP and position 2 is the first friend.
            return position < TOP_COUNT ? TYPE_TOP : TYPE_FRIEND;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_TOP) {
                return new TopHolder(inflater.inflate(R.layout.im_share_chat_selector_top_item, parent, false));
            }
            return new FriendHolder(inflater.inflate(R.layout.im_share_chat_selector_recently_session_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TopHolder) {
                TopHolder top = (TopHolder) holder;
                // Position 0 is the new-friend entry with its badge; position 1 is the group chat
                // entry with the badge hidden.
                if (position == 0) {
                    top.title.setText(R.string.im_contact_new_friends);
                    top.count.setVisibility(newFriendCount > 0 ? View.VISIBLE : View.GONE);
                    top.count.setText(String.valueOf(newFriendCount));
                    top.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), CommonRouter.getActivityClass("/im/new_friend")));
                        }
                    });
                } else {
                    top.title.setText(R.string.message_chatroom);
                    top.count.setVisibility(View.GONE);
                    top.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GroupChatActivity.startGroupChat(getActivity());
                        }
                    });
                }
                return;
            }
            FriendHolder item = (FriendHolder) holder;
            // The adapter position minus TOP_COUNT gives the friend index; position 2 maps to
            // friends[0].
            final Friend friend = friends.get(position - TOP_COUNT);
            // A letter header shows on the first friend and wherever a friend's group differs from
            // the previous one. For example, groups A, A, B show headers at positions 2 and 4 and
            // hide it at 3. Friends of one group get a single header only when they sit next to
            // each other in the list.
            boolean firstOfGroup = position == TOP_COUNT
                    || !android.text.TextUtils.equals(friend.group, friends.get(position - TOP_COUNT - 1).group);
            item.letter.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
            item.letter.setText(friend.group);
            item.name.setText(friend.userName);
            item.avatar.setAvatarUrlList(ListUtils.split(friend.icon, ";"));
            // Stores the friend on the row view under channel_item_tag.
            item.itemView.setTag(R.id.channel_item_tag, friend);
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMRouter.openChat(getActivity(), friend.userId, friend.userName, friend.icon);
                }
            });
            item.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // listeners below still fire.
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                    return false;
                }
            });
            item.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The delete option hands deleteFriend the Friend taken from the clicked menu
                    // view's channel_item_tag.
                    IMUtils.showPopupMenu(getActivity(), v, touchX, touchY, new View.OnClickListener() {
                        @Override
                        public void onClick(View menu) {
                            deleteFriend((Friend) menu.getTag(R.id.channel_item_tag));
                        }
                    }, getString(R.string.im_delete_friend));
                    // Returning true consumes the long press, so a click does not also open the
                    // chat.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Never less than 2: the fixed rows show even with no friends.
            return TOP_COUNT + friends.size();
        }
    }

    private static class TopHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;

        TopHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_chat_name);
            count = itemView.findViewById(R.id.new_friend_count);
        }
    }

    private static class FriendHolder extends RecyclerView.ViewHolder {
        final TextView letter;
        final TextView name;
        final GridImageView avatar;

        FriendHolder(View itemView) {
            super(itemView);
            letter = itemView.findViewById(R.id.friend_group_letter);
            name = itemView.findViewById(R.id.group_chat_name);
            avatar = itemView.findViewById(R.id.group_chat_avatar);
        }
    }
}
