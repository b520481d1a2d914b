package com.module.im.message.contact.groupcreate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.ListUtils;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.widget.GridImageView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;

import java.util.List;

/**
 * The friends to pick for a new group (or to add to a chat), alphabetical with index letters.
 * Friends already in the chat (groupMembers) show checked and cannot be picked; a row tap goes to
 * the listener with the friend under channel_item_tag.
 */
public class GroupCreateAdapter extends BaseRecyclerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Friend> friends;
    private final List<CircleMemberModel> groupMembers;
    private final List<Friend> selectedFriends;
    private final View.OnClickListener onClickListener;

    public GroupCreateAdapter(Context context, List<Friend> friends, List<CircleMemberModel> groupMembers,
                              List<Friend> selectedFriends, View.OnClickListener onClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.friends = friends;
        this.groupMembers = groupMembers;
        this.selectedFriends = selectedFriends;
        this.onClickListener = onClickListener;
    }

    /**
     * True when the friend is already a member of the chat members are added to.
     */
    public boolean isMember(Friend friend) {
        if (groupMembers == null || friend == null) {
            return false;
        }
        for (CircleMemberModel member : groupMembers) {
            if (TextUtils.equals(String.valueOf(member.getUserId()), friend.userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number of members the chat already has (0 for a new group).
     */
    public int getMemberCount() {
        return groupMembers != null ? groupMembers.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FriendViewHolder(inflater.inflate(R.layout.im_group_create_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        Friend friend = friends.get(position);
        // The index letter heads the first friend of each letter.
        boolean firstOfGroup = position == 0 || !TextUtils.equals(friend.group, friends.get(position - 1).group);
        viewHolder.letter.setVisibility(firstOfGroup && !TextUtils.isEmpty(friend.group) ? View.VISIBLE : View.GONE);
        viewHolder.letter.setText(friend.group);
        viewHolder.name.setText(friend.userName);
        viewHolder.avatar.setAvatarUrlList(ListUtils.split(friend.icon, ";"));
        boolean member = isMember(friend);
        viewHolder.check.setChecked(member || (selectedFriends != null && selectedFriends.contains(friend)));
        viewHolder.check.setEnabled(!member);
        viewHolder.itemView.setTag(R.id.channel_item_tag, friend);
        viewHolder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return friends != null ? friends.size() : 0;
    }

    static class FriendViewHolder extends RecyclerView.ViewHolder {
        final TextView letter;
        final GridImageView avatar;
        final TextView name;
        final CheckBox check;

        FriendViewHolder(View itemView) {
            super(itemView);
            letter = itemView.findViewById(R.id.friend_group_letter);
            avatar = itemView.findViewById(R.id.group_chat_avatar);
            name = itemView.findViewById(R.id.group_chat_name);
            check = itemView.findViewById(R.id.group_create_check);
        }
    }
}
