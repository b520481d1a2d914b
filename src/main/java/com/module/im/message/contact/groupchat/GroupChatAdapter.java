/*
 * Binds a list of Group items to rows that show a grid avatar, the group name and the member
 * count. The adapter itself is the click, long-click and touch listener for every row. The touch
 * handler records the raw finger position so a long press opens the popup menu there. The menu's
 * actions go to the click listener passed in by the owner. In scenario 2003 rows react only to
 * taps, which dispatch show_share_dialog with the group instead of opening the chat.
 */
package com.module.im.message.contact.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.module.arouter.DispatcherUtils;
import com.module.base.router.IMRouter;
import com.module.base.widget.GridImageView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.im.R;
import com.module.im.message.contact.bean.Group;
import com.module.im.message.im.util.IMUtils;

import java.util.ArrayList;

/**
 * 群聊列表的 Adapter
 */

public class GroupChatAdapter extends BaseRecyclerAdapter implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    private ArrayList<Group> groups;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw screen coordinates of the last touch, written in onTouch and read in onLongClick.
     */
    private int touchX, touchY;
    /**
     * Passed to the popup menu, so the owner handles the delete action.
     */
    private View.OnClickListener clickListener;

    private int scenario;

    /**
     * 构造器
     */
    public GroupChatAdapter(Context context, ArrayList<Group> groups, View.OnClickListener onClickListener, int scenario) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
        clickListener = onClickListener;
        this.scenario = scenario;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so each row is bound as a group row.
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 2) {
            View itemView = inflater.inflate(R.layout.im_tab_message_contact_group_chat_item, parent, false);
            return new GroupChatViewHolder(itemView);
        } else {
            // Any other view type gets a blank full-width view 48dp tall.
            int height = DensityUtils.dp2px(context, 48.0F);
            View emptyView = new View(context);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return BaseRecyclerViewHolder.create(emptyView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            GroupChatViewHolder viewHolder = (GroupChatViewHolder) holder;
            Group group = groups.get(position);
            viewHolder.avatar.setAvatarUrlList(group.iconList);
            viewHolder.name.setText(group.groupName);
            // The group's userCount is formatted into the member-count string resource.
            viewHolder.memberCount.setText(String.format(context.getResources().getString(R.string.message_group_chatroom_user_count), group.userCount));
            // Position and group are kept as view tags; onClick reads the group back from
            // channel_item_tag.
            viewHolder.itemView.setTag(R.id.channel_item_pos, position);
            viewHolder.itemView.setTag(R.id.channel_item_tag, group);
            viewHolder.itemView.setOnClickListener(this);
            // Returning here, before touch and long-click listeners are set, means rows offer no
            // popup menu in scenario 2003.
            if (scenario == 2003) {
                return;
            }
            viewHolder.itemView.setOnTouchListener(this);
            viewHolder.itemView.setOnLongClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // groups must not be null, since its size is read directly.
        return groups.size();
    }

    @Override
    public void onClick(View v) {
        Group group = (Group) v.getTag(R.id.channel_item_tag);
        if (scenario == 2003) {
            DispatcherUtils.dispatch("show_share_dialog", group);
            return;
        }
        ArrayList<String> headPicUrls = group.iconList;
        // Icon URLs are joined with ";" into one string, so ["a","b"] becomes "a;b".
        IMRouter.openChat(context, group.groupId, group.groupName, ListUtils.join(headPicUrls, ";"), group.ownerId, group.userCount, 3, false);
    }

    @Override
    public boolean onLongClick(View v) {
        IMUtils.showPopupMenu(context, v, touchX, touchY, clickListener, context.getResources().getString(R.string.message_delete_chatroom));
        // Returning true consumes the long press, so the row's click does not fire as well.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
        // Returning false lets the touch carry on, so clicks and long presses are still detected.
        return false;
    }

    /**
     * 我的群聊的 ViewHolder
     */
    private class GroupChatViewHolder extends RecyclerView.ViewHolder {

        GridImageView avatar;
        TextView name, memberCount;

        /**
         * 构造器
         */
        public GroupChatViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.group_chat_avatar);
            name = itemView.findViewById(R.id.group_chat_name);
            memberCount = itemView.findViewById(R.id.group_chat_member_count);
        }

    }
}
