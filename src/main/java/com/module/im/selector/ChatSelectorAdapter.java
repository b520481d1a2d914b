/*
 * Feeds the share picker's list: three fixed entry rows, then one row per recent IMSession, then a
 * blank spacer row when at least one session exists. getItemCount and getItemViewType define that
 * layout, the create and bind methods fill each kind of row, and onClick routes taps. The entry
 * rows open other screens directly. Taps on session rows go to the listener passed to the
 * constructor, which finds the session stored on the row. The session list is held by reference,
 * so its owner changes the contents and then refreshes.
 */
package com.module.im.selector;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.application.BaseMainApplication;
import com.module.base.share.ShareInfo;
import com.module.base.widget.GridImageView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.im.R;
import com.module.im.message.contact.groupchat.GroupChatActivity;
import com.module.im.message.contact.groupcreate.GroupCreateActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatSelectorAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Same list instance as the owner's; the adapter only assigns it and never copies it, so
     * changes the owner makes show up on the next refresh.
     */
    private ArrayList<IMSession> sessions;
    private Context context;
    private View.OnClickListener clickListener;
    private long lastClickTime = 0;
    private LayoutInflater inflater;

    public ChatSelectorAdapter(Context context, ArrayList<IMSession> sessions, View.OnClickListener clickListener) {
        this.context = context;
        this.sessions = sessions;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 to 3 share one title layout and differ only in the text set at bind time. Type 4
        // is a session row, and any other type (the type 5 footer) gets a plain blank view 48dp
        // tall, with no binding and no click listener.
        if (viewType == 1 || viewType == 2 || viewType == 3) {
            return new TopViewHolder(inflater.inflate(R.layout.im_share_chat_selector_top_item, parent, false));
        }else if (viewType == 4) {
            return new SessionViewHolder(inflater.inflate(R.layout.im_share_chat_selector_recently_session_item, parent, false));
        } else {
            // Custom foot view.
            View view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 48)));
            return BaseRecyclerViewHolder.create(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Each entry row stores its adapter position under channel_item_pos so that onClick can
        // tell which of the three was tapped.
        if (viewType == 1) {
            // My friends.
            TopViewHolder topViewHolder = (TopViewHolder) holder;
            topViewHolder.titleView.setText(R.string.im_chat_seletor_my_friend);
            topViewHolder.itemView.setTag(R.id.channel_item_pos, position);
            topViewHolder.itemView.setOnClickListener(this);
        } else if (viewType == 2) {
            // Chat room.
            TopViewHolder topViewHolder = (TopViewHolder) holder;
            topViewHolder.titleView.setText(R.string.message_chatroom);
            topViewHolder.itemView.setTag(R.id.channel_item_pos, position);
            topViewHolder.itemView.setOnClickListener(this);
        } else if (viewType == 3) {
            // Groups.
            TopViewHolder topViewHolder = (TopViewHolder) holder;
            topViewHolder.titleView.setText(R.string.message_groups);
            topViewHolder.itemView.setTag(R.id.channel_item_pos, position);
            topViewHolder.itemView.setOnClickListener(this);
        } else if (viewType == 4) {
            // Recently.
            int i = position - 3;
            // Sessions start after the three entry rows, so position 3 maps to index 0; for
            // example, position 5 reads sessions.get(2).
            IMSession session = sessions.get(i);
            SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;

            // Only the first session row shows the section heading, so it appears once above the
            // recent list. Later rows use GONE so that the heading takes no space.
            boolean isFirst = i == 0;
            if (isFirst) {
                sessionViewHolder.letterView.setVisibility(View.VISIBLE);
                sessionViewHolder.letterView.setText(R.string.im_chat_seletor_recently_session_text);
            } else {
                sessionViewHolder.letterView.setVisibility(View.GONE);
            }

            // Render name.
            sessionViewHolder.nameView.setText(session.userName);

            if (session.chatType == 1) {
                // Render group chat avatar.
                String imageUrl = (String) sessionViewHolder.avatarView.getTag(R.id.image_url_tag);
                String coverIcon = session.coverIcon;
                // The image_url_tag on the view remembers the string last loaded into it. The grid
                // is reloaded only when that string differs from coverIcon, so rebinding a
                // recycled holder to the same group skips the reload.
                boolean needReloadGroupIcon = imageUrl == null || !imageUrl.equals(coverIcon);
                if (needReloadGroupIcon) {
                    // A non-empty coverIcon takes priority, otherwise avatarUrl is used. Either
                    // string may hold several urls separated by ';', which are split into the list
                    // handed to the grid view, e.g. "a;b;c" gives three entries.
                    if (!TextUtils.isEmpty(coverIcon)) {
                        sessionViewHolder.avatarView.setTag(R.id.image_url_tag, session.coverIcon);
                        List<String> avatars = ListUtils.split(session.coverIcon, ";");
                        sessionViewHolder.avatarView.setAvatarUrlList(avatars);
                    } else {
                        sessionViewHolder.avatarView.setTag(R.id.image_url_tag, session.avatarUrl);
                        List<String> avatars = ListUtils.split(session.avatarUrl, ";");
                        sessionViewHolder.avatarView.setAvatarUrlList(avatars);
                    }
                }
            } else {
                // Render single chat avatar.
                boolean needReloadAvatar = TextUtils.isEmpty(session.avatarUrl) ||
                        !session.avatarUrl.equals(sessionViewHolder.avatarView.getTag(R.id.image_url_tag));
                // An empty avatarUrl always forces a reload; otherwise the grid reloads only when
                // the url differs from the one cached in the tag.
                if (needReloadAvatar) {
                    sessionViewHolder.avatarView.setTag(R.id.image_url_tag, session.avatarUrl);
                    List<String> avatars = ListUtils.split(session.avatarUrl, ";");
                    sessionViewHolder.avatarView.setAvatarUrlList(avatars);
                }
            }

            // Show the chat flag for group chats only.
            if (session.chatType == 1) {
                sessionViewHolder.flagView.setVisibility(View.VISIBLE);
            } else {
                sessionViewHolder.flagView.setVisibility(View.GONE);
            }

            // Both the position and the session are stored on the row. onClick reads the position
            // to rule out the entry rows, then the owner's listener reads channel_item_tag to get
            // the session.
            sessionViewHolder.itemView.setTag(R.id.channel_item_pos, position);
            sessionViewHolder.itemView.setOnClickListener(this);
            sessionViewHolder.itemView.setTag(R.id.channel_item_tag, session);
        }
    }

    @Override
    public int getItemCount() {
        // With n sessions the count is 3 + n + 1. For example, 2 sessions give 6 rows: positions 3
        // and 4 are sessions and 5 is the footer. With no sessions the count is just the 3 entry
        // rows.
        return sessions.size() > 0 ? getHeaderCount() + sessions.size() + getRecentSectionCount() : getHeaderCount();
    }

    public int getHeaderCount() {
        return 3;
    }

    public int getSessionCount() {
        return sessions.size();
    }

    public int getRecentSectionCount() {
        return sessions.size() > 0 ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The three fixed positions are tested first. With an empty list (count 3) no position
        // reaches the last-row test, so no footer type is ever returned; otherwise the last
        // position is the footer and everything between is a session.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else if (position == 2) {
            return 3;
        } else if (position == getItemCount() - 1) {
            return 5;
        } else {
            return 4;
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored at bind time. Only entry rows and session rows get this tag
        // and a listener, so the footer never reaches here.
        int pos = (int) v.getTag(R.id.channel_item_pos);
        // Each entry-row action passes the same scenario code 2003 and then returns, so the
        // owner's listener only ever sees session rows.
        if (pos == 0) {
            // Create new group.
            GroupCreateActivity.startWithScenario(context, 2003);
            return;
        }

        if (pos == 1) {
            // View chat room.
            GroupChatActivity.startGroupChatFrom(context, 2003);
            return;
        }

        if (pos == 2) {
            // View my group chat.
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.shareType = 2003;
            // Opens the group selector through the router with a fresh ShareInfo that carries only
            // shareType 2003, using the application's current context rather than the adapter's.
            ARouter.getInstance().build("/circle/selector")
                    .withParcelable("shareInfo", shareInfo)
                    .navigation(BaseMainApplication.getInstance().getCurrentContext());
            return;
        }

        // Session rows fall through to the listener given at construction; if none was set, the
        // tap is ignored.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public static class TopViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public TopViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.group_chat_name);
        }
    }

    /**
     * Holder for session rows: the heading, name, avatar grid and group-chat flag are set in
     * onBindViewHolder.
     */
    public static class SessionViewHolder extends RecyclerView.ViewHolder {
        public TextView countView;
        public TextView nameView;
        public TextView letterView;
        public GridImageView avatarView;
        public View flagView;

        public SessionViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.new_friend_count);
            nameView = itemView.findViewById(R.id.group_chat_name);
            letterView = itemView.findViewById(R.id.friend_group_letter);
            avatarView = itemView.findViewById(R.id.group_chat_avatar);
            flagView = itemView.findViewById(R.id.im_main_chat_flag);
        }
    }
}
