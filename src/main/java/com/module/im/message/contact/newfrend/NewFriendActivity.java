/*
 * Shows incoming friend requests in a RecyclerView built in code inside the shared container
 * layout, with a centred text that appears when the list is empty. Loading runs in two stages: the
 * local table is read on a worker thread and shown, and only then is the server queried, and its
 * result replaces the list. Accepting a request first confirms it on the server. It then sets the
 * row to status 1 in memory and in the table, re-sends the waiting count and reloads the friend
 * list.
 */
package com.module.im.message.contact.newfrend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.bumptech.glide.Glide;
import com.module.base.application.BaseActivity;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.daoImpl.NewFriendDao;
import com.module.im.message.contact.data.remote.MyFriendServerSource;
import com.module.im.message.contact.data.remote.NewFriendServerSource;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "New friends" ("/im/new_friend"): the friend requests sent to the user, newest first, first
 * from the table friend_new, then from the server. Accepting one (confirmInviteFriend) marks it
 * accepted (status 1) and reloads the friend list.
 */
@Route(path = "/im/new_friend")
public class NewFriendActivity extends BaseActivity {

    /**
     * This is the backing list of NewFriendAdapter, which reads the field directly. showFriends
     * therefore refills it in place instead of assigning a new list.
     */
    private final ArrayList<Friend> friends = new ArrayList<Friend>();
    /**
     * Carries the worker thread's table read back to the UI thread in loadLocal.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NewFriendAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout as the group chat list: search_back, top_title, fragment_container.
        setContentView(R.layout.im_tab_message_contact_new_friend);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.im_new_friend_title);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list and the empty text both go into fragment_container. The text is added second,
        // so it draws on top of the list when visible.
        FrameLayout container = findViewById(R.id.fragment_container);
        RecyclerView list = new RecyclerView(this);
        // An id is needed for the RecyclerView's view state, such as its scroll position, to be
        // saved and restored when the activity is recreated.
        list.setId(R.id.new_friend_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewFriendAdapter();
        list.setAdapter(adapter);
        container.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(this);
        emptyView.setText(R.string.im_new_friend_empty);
        emptyView.setVisibility(View.GONE);
        FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyParams.gravity = android.view.Gravity.CENTER;
        container.addView(emptyView, emptyParams);
        // Starts the chain of local read followed by server query.
        loadLocal();
    }

    private void loadLocal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Friend> stored = new NewFriendDao(NewFriendActivity.this).getNewFriends();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed while the table was being read. In that
                        // case nothing is shown and the server is never asked.
                        if (isFinishing()) {
                            return;
                        }
                        showFriends(stored);
                        // Starting the server query only after the cached rows are shown means the
                        // server result always arrives second and cannot be overwritten by the
                        // cached one.
                        loadServer();
                    }
                });
            }
        }).start();
    }

    private void loadServer() {
        new NewFriendServerSource(getApplicationContext()).query(new OnDataLoadCallBack<ArrayList<Friend>>() {
            @Override
            public void onSuccess(ArrayList<Friend> data) {
                if (!isFinishing()) {
                    showFriends(data);
                }
            }

            // A failed refresh leaves the cached rows on screen with no message.
            @Override
            public void onFailure(int code, JSONObject json, String message) {
            }
        });
    }

    /**
     * Null data clears the list and shows the empty text. The whole adapter is refreshed because
     * the count and order of rows may both change.
     */
    private void showFriends(ArrayList<Friend> data) {
        friends.clear();
        if (data != null) {
            friends.addAll(data);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The friend is the same instance the adapter holds, so changing its status changes the row on
     * its next bind.
     */
    private void accept(final Friend friend) {
        new MyFriendServerSource(getApplicationContext()).confirmFriend(CircleUserUtil.getUserId(), friend.userId,
                new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        friend.status = 1;
                        final String userId = friend.userId;
                        // The table update and the recount run in order on one worker thread, so
                        // the count sent already excludes this request, which is now status 1.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NewFriendDao dao = new NewFriendDao(NewFriendActivity.this);
                                dao.updateStatus(userId, 1);
                                NewFriendServerSource.notifyCount(dao.countByStatus(0));
                            }
                        }).start();
                        // The new friend reaches the friend list and its observers.
                        new MyFriendServerSource(getApplicationContext()).loadFriends(null);
                        // Rebinding hides this friend's Accept button and shows the state text
                        // instead.
                        if (!isFinishing()) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int code, JSONObject json, String message) {
                        // The error is shown only while the screen is still open.
                        if (!isFinishing()) {
                            CircleUtil.showRequestError(NewFriendActivity.this);
                        }
                    }
                });
    }

    private class NewFriendAdapter extends RecyclerView.Adapter<NewFriendHolder> {

        @NonNull
        @Override
        public NewFriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NewFriendHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.im_new_friend_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NewFriendHolder holder, int position) {
            final Friend friend = friends.get(position);
            holder.name.setText(friend.userName);
            holder.msg.setText(friend.msg);
            Glide.with(NewFriendActivity.this).load(friend.icon).into(holder.avatar);
            // Status 0 means the request is waiting, so the row offers Accept; any other status
            // shows the state text.
            boolean pending = friend.status == 0;
            holder.accept.setVisibility(pending ? View.VISIBLE : View.GONE);
            holder.state.setVisibility(pending ? View.GONE : View.VISIBLE);
            // The listener is set again on every bind, so a recycled holder always accepts the
            // friend now at its position.
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept(friend);
                }
            });
        }

        @Override
        public int getItemCount() {
            return friends.size();
        }
    }

    private static class NewFriendHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView msg;
        final Button accept;
        final TextView state;

        NewFriendHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.new_friend_avatar);
            name = itemView.findViewById(R.id.new_friend_name);
            msg = itemView.findViewById(R.id.new_friend_msg);
            accept = itemView.findViewById(R.id.new_friend_accept);
            state = itemView.findViewById(R.id.new_friend_state);
        }
    }
}
