package com.module.im.message.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.ListUtils;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.data.IMSessionModel;
import com.module.base.widget.GridImageView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.im.R;
import com.module.im.message.im.util.IMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Session list sorted newest first. Each row's itemView carries its session under im_item_tag, and
 * the avatar view carries its loaded URL under image_url_tag.
 */
public class IMMainAdapter extends BaseRecyclerAdapter
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private Context context;
    private LayoutInflater inflater;
    private List<IMSessionModel> sessions = new ArrayList<>();
    private OnAdapterClickListener adapterClickListener;
    private OnSessionItemClickListener itemClickListener;


    public IMMainAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.im_main_item_view, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IMSessionModel session = sessions.get(position);
        bindSession((ItemViewHolder)holder, session);
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    private void bindSession(ItemViewHolder holder, IMSessionModel s) {
        // The badge is hidden at 0 and capped at "99+". For example, 5 shows "5", 99 shows "99"
        // and 150 shows "99+".
        int v = s.getUnreadCount() > 0? View.VISIBLE: View.GONE;
        if (v == View.VISIBLE) {
            holder.prompt.setVisibility(View.VISIBLE);
            boolean bigPrompt = s.getUnreadCount() > 99;
            int count = Math.min(s.getUnreadCount(), 99);
            holder.prompt.setText(bigPrompt? "99+": String.valueOf(count));
        } else {
            holder.prompt.setVisibility(View.GONE);
        }
        holder.username.setText(s.getUserName());
        // An empty last message falls back to the already-friend text.
        holder.message.setText(TextUtils.isEmpty(s.getLastMessage())? context.getString(R.string.message_already_friend): s.getLastMessage());
        holder.time.setText(CircleUtil.formatTime(context, s.getPushDataTime() * 1000L));
        // Group chats reload avatars only when the tag differs from the group avatar string, which
        // avoids reloading on every rebind. With no group avatars, the single avatar is used and
        // tagged.
        if (s.getChatType() == 1) {
            String tag = (String) holder.avatar.getTag(R.id.image_url_tag);
            String avatars = s.getGroupAvatars();
            if (tag == null || !tag.equals(avatars)) {
                if (!TextUtils.isEmpty(avatars)) {
                    holder.avatar.setTag(R.id.image_url_tag, s.getGroupAvatars());
                    holder.avatar.setAvatarUrlList(ListUtils.split(s.getGroupAvatars(), ";"));
                } else {
                    holder.avatar.setTag(R.id.image_url_tag, s.getAvatarUrl());
                    holder.avatar.setAvatarUrlList(ListUtils.split(s.getAvatarUrl(), ";"));
                }
            }
        } else {
            // Others reload when the avatar is empty or differs from the tag, so an empty avatar
            // reloads on every bind.
            if (TextUtils.isEmpty(s.getAvatarUrl()) || !s.getAvatarUrl().equals(holder.avatar.getTag(R.id.image_url_tag))) {
                holder.avatar.setTag(R.id.image_url_tag, s.getAvatarUrl());
                holder.avatar.setAvatarUrlList(ListUtils.split(s.getAvatarUrl(), ";"));
            }
        }

        holder.chatFlag.setVisibility(s.getChatType() == 1? View.VISIBLE: View.GONE);
        holder.stateFailedIcon.setVisibility(s.sendState == 1? View.VISIBLE: View.GONE);

        // The click and long-click handlers read the session back from this tag.
        holder.itemView.setTag(R.id.im_item_tag, s);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnTouchListener(this);
        holder.itemView.setOnLongClickListener(this);
    }

    // Newest session first
    private static int compareByTime(IMSessionModel leftObj, IMSessionModel rightObj) {
        // Arguments are swapped to sort by descending time. A time of 200 sorts before 100.
        return Long.compare(rightObj.getPushDataTime(), leftObj.getPushDataTime());
    }

    /**
     * Copies into the adapter's own list and sorts it. The caller must notify the adapter
     * afterwards.
     */
    public void replaceSessions(List<IMSessionModel> newSessions) {
        sessions.clear();
        sessions.addAll(newSessions);
        Collections.sort(sessions, sessionComparator);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (IMSessionModel)v.getTag(R.id.im_item_tag));
        }
    }

    private Comparator<IMSessionModel> sessionComparator = (l, r) -> compareByTime(l, r);

    private int touchX;
    private int touchY;
    @Override
    public boolean onLongClick(View v) {
        // The menu is placed at the last raw touch point recorded in onTouch.
        IMUtils.showSessionMenu(context, v, touchX, touchY, menuClickListener);
        return true;
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (adapterClickListener != null) {
                // Expects the clicked menu view to carry the session under im_item_tag.
                IMSessionModel session = (IMSessionModel)v.getTag(R.id.im_item_tag);
                adapterClickListener.onAdapterClick(v, session.getId(), session.getChatType());
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Screen coordinates are kept for positioning the long-press menu.
        touchX = (int)event.getRawX();
        touchY = (int)event.getRawY();
        // False leaves the event to normal click and long-click handling.
        return false;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public GridImageView avatar;
        public View chatFlag;
        public TextView username;
        public TextView message;
        public TextView time;
        public TextView prompt;
        public ImageView stateFailedIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.avatar = (GridImageView)itemView.findViewById(R.id.im_main_avater);
            this.chatFlag = itemView.findViewById(R.id.im_main_chat_flag);
            this.username = (TextView)itemView.findViewById(R.id.im_main_username);
            this.message = (TextView)itemView.findViewById(R.id.im_main_message);
            this.time = (TextView)itemView.findViewById(R.id.im_main_time);
            this.prompt = (TextView)itemView.findViewById(R.id.im_main_prompt);
            this.stateFailedIcon = (ImageView) itemView.findViewById(R.id.iv_chat_state_failed);
        }
    }

    public interface OnAdapterClickListener {
        void onAdapterClick(View view, String targetId, int sessionType);
    }
    public void setAdapterClickListener(OnAdapterClickListener listener) {
        adapterClickListener = listener;
    }

    public interface OnSessionItemClickListener {
        void onItemClick(View v, IMSessionModel session);
    }
    public void setItemClickListener(OnSessionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void removeSession(IMSessionModel model) {
        if (sessions != null) {
            // Removal uses the model's equals, followed by a full refresh.
            sessions.remove(model);
        }
        notifyDataSetChanged();
    }
}
