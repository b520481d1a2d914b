/*
 * Maps each CircleListItemModel to one of three layouts by its type and binds it, so the
 * RecyclerView's view type is the item's type itself. Tappable rows get their reported type and
 * action stored as view tags and share this adapter as click listener, which reads the tags back
 * and forwards them to the item listener; the switch row reports changes through the switch
 * listener instead. The item listener is read at click time, but the switch listener only when a
 * row binds, so it must be set before the switch row binds.
 */
package com.module.circle.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.circle.model.CircleListItemModel;
import com.module.circle.R;

import java.util.List;

/**
 * The rows of a chat's settings list, by the item's type: 7 a link row (an ItemViewDTO: name,
 * content and the action its tap reports), 10 the push switch (a Boolean, on or off), 8 the
 * clear-chat row (reported as a link row with action 4), 9 the red row (its text) that asks to
 * delete the contact.
 */
public class CircleChatSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Action reported for the clear-chat row, which has no DTO of its own.
     */
    private static final int ACTION_CLEAR_CHAT = 4;

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Held by reference, not copied; a null list is treated as empty by getItemCount.
     */
    private final List<CircleListItemModel> mItems;
    private OnUserMemberItemClickListener mItemClickListener;
    private CompoundButton.OnCheckedChangeListener mSwitchListener;

    public CircleChatSettingAdapter(Context context, List<CircleListItemModel> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public void setUserMemberItemClickListener(OnUserMemberItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnSwitchCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitchListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 10 and 9 get their own layouts; 7, 8 and any other type fall back to the link-row
        // layout.
        if (viewType == 10) {
            return new ItemSwitchHolder(mInflater.inflate(R.layout.circle_chat_setting_switch_item, parent, false));
        } else if (viewType == 9) {
            return new ItemTextHolder(mInflater.inflate(R.layout.circle_setting_exit_circle, parent, false));
        }
        return new ItemViewHolder(mInflater.inflate(R.layout.circle_setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CircleListItemModel item = mItems.get(position);
        int type = item.type;
        if (type == 10) {
            ItemSwitchHolder switchHolder = (ItemSwitchHolder) holder;
            // The listener is attached after the state is set, so binding reports no change.
            switchHolder.switchButton.setOnCheckedChangeListener(null);
            // Only a Boolean true turns the switch on; null or any other data leaves it off.
            switchHolder.switchButton.setChecked(Boolean.TRUE.equals(item.data));
            switchHolder.switchButton.setOnCheckedChangeListener(mSwitchListener);
            return;
        }
        // Rows without a specific action, such as the type 9 row or a type 7 row whose data is not
        // an ItemViewDTO, report 0.
        int action = 0;
        if (type == 7 && item.data instanceof ItemViewDTO) {
            ItemViewDTO dto = (ItemViewDTO) item.data;
            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.nameText.setText(dto.name);
            vh.contentText.setText(dto.content);
            action = dto.action;
        } else if (type == 8) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.nameText.setText(R.string.chat_setting_clear_history);
            vh.contentText.setText("");
            // The clear row is reported as a link row, so a tap on it gives type 7 with action 4
            // rather than type 8.
            type = 7;
            action = ACTION_CLEAR_CHAT;
        } else if (type == 9) {
            ((ItemTextHolder) holder).text.setText(String.valueOf(item.data));
        }
        // The tags are the only link between a bound row and its click; the switch row returned
        // early, so it carries none and taps on it report nothing here.
        holder.itemView.setTag(R.id.chat_setting_item_type, type);
        holder.itemView.setTag(R.id.chat_setting_item_action, action);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object type = v.getTag(R.id.chat_setting_item_type);
        Object action = v.getTag(R.id.chat_setting_item_action);
        // Rows without both tags, or taps while no listener is set, are ignored.
        if (mItemClickListener != null && type instanceof Integer && action instanceof Integer) {
            mItemClickListener.onItemClick((Integer) type, (Integer) action, v);
        }
    }

    /**
     * Receives the tagged type and action of a tapped row together with its view.
     */
    public interface OnUserMemberItemClickListener {
        void onItemClick(int type, int action, View view);
    }

    /**
     * A link row: its name, the text shown on its right, and the action its tap reports.
     */
    public static class ItemViewDTO {
        public String name;
        public String content;
        public int action;

        public ItemViewDTO(String name, String content, int action) {
            this.name = name;
            this.content = content;
            this.action = action;
        }
    }

    /**
     * Holder for type 7 and 8 rows and for any type without its own layout.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView contentText;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
            contentText = itemView.findViewById(R.id.item_content);
        }
    }

    /**
     * Holder for the type 9 row, whose text is the item data turned into a string.
     */
    static class ItemTextHolder extends RecyclerView.ViewHolder {
        TextView text;

        ItemTextHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.circle_setting_exit_text);
        }
    }

    /**
     * The row with the push switch (layout circle_chat_setting_switch_item).
     */
    public static class ItemSwitchHolder extends RecyclerView.ViewHolder {
        public CompoundButton switchButton;

        public ItemSwitchHolder(View itemView) {
            super(itemView);
            switchButton = itemView.findViewById(R.id.circle_setting_switch);
        }
    }
}
