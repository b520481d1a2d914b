/*
 * Builds the circle settings list: a grid of member avatars followed by fixed setting rows. The
 * avatar rows come first, four members per row, with one extra slot for an invite button after the
 * last member. After them come all users, title, description, cover and a push switch, plus one
 * last row: exit for a member who follows but does not own the circle, or clear posts for the
 * owner. Every row and avatar cell reports taps to OnUserMemberItemClickListener with a position
 * packed by pack. Tapping an avatar or nickname opens that member's account page. The push switch
 * saves its change remotely first, then locally, and undoes it if either request fails.
 */
package com.module.circle.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.chat.adapter.CircleChatSettingAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class GridCircleUserAdapter
        extends RecyclerView.Adapter
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final int T_RESOURCE_AVATAR = 1;
    private static final int T_RESOURCE_ALL_USER = 2;
    private static final int T_RESOURCE_OTHER = 3;
    private static final int T_RESOURCE_SWITCH = 4;
    private static final int T_RESOURCE_EXIT_CIRCLE = 5;
    /**
     * Number of avatar cells per grid row; it sets the holder array sizes, the row count and the
     * index arithmetic.
     */
    private static int SPAN_COUNT = 4;

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<CircleMemberModel> mDataList;
    protected OnUserMemberItemClickListener mItemClickListener;
    /**
     * Shared listener for whole rows and avatar cells; it forwards the packed tag stored under
     * channel_item_pos.
     */
    private OnAdapterClickListener mOnAdapterClickListener = new OnAdapterClickListener();
    private CirCircleModel circleModel;
    /**
     * Cached push state; the switch shows it when bound, and it is updated when toggled or
     * reverted.
     */
    private boolean isPushEnable;

    public GridCircleUserAdapter(
            Context context,
            CirCircleModel circleModel,
            ArrayList<CircleMemberModel> dataList,
            OnUserMemberItemClickListener itemClickListener) {
        mContext = context;
        this.circleModel = circleModel;
        mDataList = dataList;
        mItemClickListener = itemClickListener;
        mInflater = LayoutInflater.from(mContext);
        // The dispatched result is unboxed to boolean, so it must be a non-null Boolean or this
        // throws NullPointerException.
        isPushEnable = (boolean) DispatcherUtils.dispatch("CircleDBSource_getPushStatus_String", circleModel.getCircleId());
    }

    /**
     * Only replaces the model and does not notify; the item count and the last row depend on its
     * owner and attention flags, so the caller must refresh the list.
     */
    public void updateCircleModel(CirCircleModel circleModel) {
        this.circleModel = circleModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == T_RESOURCE_AVATAR) {
            return new ResourceViewHolder(mInflater.inflate(R.layout.circle_setting_members_group, parent, false));
        } else if (viewType == T_RESOURCE_ALL_USER){
            return new ItemViewHolder(mInflater.inflate(R.layout.circle_setting_all_user, parent, false));
        } else if (viewType == T_RESOURCE_EXIT_CIRCLE) {
            // The exit row needs no view lookups, so the generic base holder is enough.
            return new BaseRecyclerViewHolder(mInflater.inflate(R.layout.circle_setting_exit_circle, parent, false));
        } else if (viewType == T_RESOURCE_SWITCH){
            return new CircleChatSettingAdapter.ItemSwitchHolder(mInflater.inflate(R.layout.circle_chat_setting_switch_item, parent, false));
        } else {
            return new ItemViewHolder(mInflater.inflate(R.layout.circle_setting_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == T_RESOURCE_AVATAR) {
            ResourceViewHolder vh = (ResourceViewHolder) holder;
            // Cell i of grid row r shows member index 4r+i. Example: with 7 members there are 2
            // rows; index 7 is the invite slot and no cell is hidden.
            for (int i = 0; i < SPAN_COUNT; ++i) {
                int index = SPAN_COUNT * position + i;
                // the slot right after the last member shows the invite button
                boolean valid = index <= mDataList.size();
                vh.groupItems[i].setVisibility(valid ? View.VISIBLE : View.INVISIBLE);
                if(valid){
                    // Avatar cells store the row and the absolute member index, not the column.
                    // Example: pack(1,7) = 65543.
                    vh.groupItems[i].setTag(R.id.channel_item_pos, pack(position,index));
                    vh.groupItems[i].setOnClickListener(mOnAdapterClickListener);

                    if (index == mDataList.size()) {
                        RequestOptions options = new RequestOptions()
                                .circleCrop()
                                .placeholder(R.drawable.circle_setting_invite_bg);
                        // An empty URL makes Glide show only the placeholder, so this slot shows
                        // the invite background.
                        Glide.with(mContext)
                                .load("")
                                .apply(options)
                                .into(vh.avatarViews[i]);
                        // Holders are recycled, so listeners and tags left from a member bound
                        // here earlier must be cleared, or the invite slot would open that
                        // member's account.
                        vh.nicknameViews[i].setText("");
                        vh.nicknameViews[i].setOnClickListener(null);
                        vh.nicknameViews[i].setClickable(false);
                        vh.nicknameViews[i].setTag(R.id.circle_item_tag, null);
                        vh.avatarViews[i].setOnClickListener(null);
                        vh.avatarViews[i].setClickable(false);
                        vh.avatarViews[i].setTag(R.id.circle_item_tag, null);
                    } else {
                        int placeHolderRes = GlideImageLoader.getNormalPlaceholder(0);
                        RequestOptions options = new RequestOptions()
                                .circleCrop()
                                .placeholder(placeHolderRes);

                        Glide.with(mContext)
                                .load(mDataList.get(index).getIcon())
                                .apply(options)
                                .into(vh.avatarViews[i]);
                        vh.nicknameViews[i].setText(mDataList.get(index).getUserName());
                        // These child views handle their own taps through onClick below, which
                        // opens the account; taps elsewhere in the cell go to
                        // mOnAdapterClickListener.
                        vh.nicknameViews[i].setOnClickListener(this);
                        vh.nicknameViews[i].setTag(R.id.circle_item_tag, mDataList.get(index));
                        vh.avatarViews[i].setOnClickListener(this);
                        vh.avatarViews[i].setTag(R.id.circle_item_tag, mDataList.get(index));
                    }
                }else {
                    // A hidden cell loses its tag and listener, so a recycled view cannot report a
                    // stale member.
                    vh.groupItems[i].setTag(null);
                    vh.groupItems[i].setOnClickListener(null);
                }
            }
            // The grid row itself is not clickable; only its cells are.
            holder.itemView.setTag(null);
            holder.itemView.setOnClickListener(null);

        } else{
            if (getItemViewType(position) == T_RESOURCE_SWITCH){
                CircleChatSettingAdapter.ItemSwitchHolder itemSwitchHolder = (CircleChatSettingAdapter.ItemSwitchHolder) holder;
                // The state is set before the listener is attached, so binding does not send a
                // push-status request.
                itemSwitchHolder.switchButton.setChecked(isPushEnable);
                itemSwitchHolder.switchButton.setOnCheckedChangeListener(this);
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).bottomMargin = DensityUtils.dp2px(mContext ,10);
            } else if (getItemViewType(position) == T_RESOURCE_EXIT_CIRCLE){
                holder.itemView.setTag(R.id.channel_item_pos, pack(position,0));
                holder.itemView.setOnClickListener(mOnAdapterClickListener);
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).bottomMargin = DensityUtils.dp2px(mContext ,10);
            } else {
                ItemViewHolder vh = (ItemViewHolder) holder;
                String strName = "";
                // All users, title, description, cover and clear posts share ItemViewHolder, so
                // the case is picked again here by position.
                if(isItemUpdateAllUser(position)){
                    strName = mContext.getResources().getString(R.string.circle_setting_all_user);
                    ((ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams()).bottomMargin = DensityUtils.dp2px(mContext ,10);
                } else if(isItemUpdateTitle(position)){
                    strName = mContext.getResources().getString(R.string.circle_setting_title);
                    vh.contentText.setText(circleModel.getTitle());
                    vh.contentText.setVisibility(View.VISIBLE);
                    vh.lineView.setVisibility(View.VISIBLE);
                    ((ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams()).bottomMargin = 0;
                } else if(isItemUpdateDesc(position)){
                    strName = mContext.getResources().getString(R.string.circle_setting_desc);
                    vh.contentText.setText(circleModel.getDescription());
                    vh.lineView.setVisibility(View.VISIBLE);
                    vh.contentText.setVisibility(View.GONE);
                    ((ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams()).bottomMargin = 0;
                } else if(isItemCover(position)){
                    strName = mContext.getResources().getString(R.string.circle_setting_cover);
                    vh.contentText.setText("");
                    vh.lineView.setVisibility(View.INVISIBLE);
                    ((ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams()).bottomMargin = DensityUtils.dp2px(mContext ,isLastItem(position) ? 50 : 10);
                } else if(isItemClearPost(position)){
                    strName = mContext.getResources().getString(R.string.circle_setting_clear);
                    vh.contentText.setText("");
                    vh.lineView.setVisibility(View.INVISIBLE);
                    ((ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams()).bottomMargin = DensityUtils.dp2px(mContext ,isLastItem(position) ? 50 : 10);
                }
                vh.nameText.setText(strName);
                // Whole rows use column 0, so the listener can tell them apart by the row alone.
                holder.itemView.setTag(R.id.channel_item_pos, pack(position,0));
                holder.itemView.setOnClickListener(mOnAdapterClickListener);

            }
        }
    }

    @Override
    public int getItemCount() {
        // Five fixed rows come after the grid: all users, title, description, cover and switch. A
        // sixth row is added for a following non-owner (exit) or for the owner (clear posts),
        // never both. Example: 8 members give 3 + 5 + 1 = 9 items.
        return getRows() + 5 + (isNonOwnerAttention() || isCircleOwner() ? 1 : 0);
    }

    public int getRows() {
        // Integer division plus one always leaves room for the invite slot. Example: 8 members
        // give 3 rows (12 cells: 8 members, one invite, three hidden), and an empty list gives 1
        // row holding only the invite. The max with 1 only matters if size/4 + 1 were below 1.
        return Math.max(mDataList.size() / SPAN_COUNT + 1, 1);
    }

    /**
     * Row in the high 16 bits, column or member index in the low 16. Example: pack(2,9) = 131081.
     */
    public int pack(int row, int column) {
        return (row << 16) | column;
    }

    /**
     * Reverses pack into result[0] (row) and result[1] (low value); result needs at least two
     * slots.
     */
    public void unpack(int[] result, int pos) {
        result[0] = pos >> 16;
        result[1] = pos & 0xffff;
    }

    @Override
    public int getItemViewType(int position) {
        if(isInList(position)) {
            return T_RESOURCE_AVATAR;
        } else if (isItemUpdateAllUser(position)) {
            return T_RESOURCE_ALL_USER;
        } else if (isItemPushSwitch(position)) {
            return T_RESOURCE_SWITCH;
        } else if (isItemExitCircle(position)) {
            return T_RESOURCE_EXIT_CIRCLE;
        }
        return T_RESOURCE_OTHER;
    }

    private boolean isInList(int pos){
        return pos < getRows();
    }

    /**
     * The fixed rows are found by their offset from getRows(), so their positions move as the
     * member count changes rows.
     */
    public boolean isItemUpdateAllUser(int fakePos){
        return fakePos == getRows();
    }

    public boolean isItemUpdateTitle(int fakePos){
        return fakePos == getRows() + 1;
    }

    public boolean isItemUpdateDesc(int fakePos){
        return fakePos == getRows() + 2;
    }

    public boolean isItemCover(int fakePos){
        return fakePos == getRows() + 3;
    }

    public boolean isItemPushSwitch(int fakePos) {
        return fakePos == getRows() + 4;
    }

    /**
     * The exit row and the clear posts row share offset 5. Their conditions exclude each other
     * because one needs a non-owner and the other the owner.
     */
    public boolean isItemExitCircle(int fakePos) {
        return isNonOwnerAttention() && fakePos == getRows() + 5;
    }

    public boolean isItemClearPost(int fakePos){
        return isCircleOwner() && fakePos == getRows() + 5;
    }

    public boolean isNonOwnerAttention() {
        return !circleModel.isCircleOwner() && circleModel.isAttention();
    }

    public boolean isCircleOwner() {
        return circleModel.isCircleOwner();
    }

    public boolean isLastItem(int fakePos){
        // Depends on getItemCount, so the answer changes with both the member count and the owner
        // and attention flags.
        return fakePos == (getItemCount() - 1);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
            contentText = itemView.findViewById(R.id.item_content);
            lineView = itemView.findViewById(R.id.item_line);
        }

        TextView nameText;
        TextView contentText;
        View lineView;
    }

    private class ResourceViewHolder extends RecyclerView.ViewHolder {
        public ResourceViewHolder(View itemView) {
            super(itemView);
            for (int i = 0; i < SPAN_COUNT; ++i) {
                // Relies on group_item_1 through the next three ids being consecutive resource
                // ids.
                groupItems[i] = (ViewGroup)itemView.findViewById(R.id.group_item_1 + i);
                avatarViews[i] = groupItems[i].findViewById(R.id.circle_setting_avatar);
                nicknameViews[i] = groupItems[i].findViewById(R.id.circle_setting_nickname);
            }
        }

        ViewGroup[] groupItems = new ViewGroup[SPAN_COUNT];
        ImageView[] avatarViews = new ImageView[SPAN_COUNT];
        TextView[] nicknameViews = new TextView[SPAN_COUNT];
    }

    public void setUserMemberItemClickListener(OnUserMemberItemClickListener itemClickListener){
        this.mItemClickListener = itemClickListener;
    }

    public interface OnUserMemberItemClickListener {
        void onItemClick(int position, View view);
    }

    private class OnAdapterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The cast unboxes the tag; every view given this listener gets a channel_item_pos tag
            // in onBindViewHolder first.
            int tag = (int) view.getTag(R.id.channel_item_pos);
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(tag, view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The instanceof check also rejects null, which covers invite slots and cleared cells.
        Object tag = v.getTag(R.id.circle_item_tag);
        if (!(tag instanceof CircleMemberModel)) {
            return ;
        }
        CircleMemberModel model = (CircleMemberModel) tag;
        if (model == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.circle_setting_avatar || id == R.id.circle_setting_nickname) {
            // The numeric user id is turned into a string by concatenation.
            AccountController.start(mContext, model.getUserId() + "", model.getUserName(), model.getIcon());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Updated before the request so a rebind during the call shows the new state; it is
        // reverted on failure.
        isPushEnable = isChecked;
        // The server takes 1 for on and 2 for off; the same codes are saved locally on success.
        XZDataAgent.updateChatStatus(circleModel.getCircleId(), isChecked ? 1 : 2, new OnDataLoadCallBack<Boolean>(){
            @Override
            public void onSuccess(Boolean s) {
                if (s) {
                    DispatcherUtils.dispatch(
                            "CircleDBSource_updatePushStatus_String_int",
                            circleModel.getCircleId(), 
                            isChecked ? 1 : 2
                    );
                } else {
                    // A false result counts as failure, like onFailure, and rolls back both the
                    // switch and the cached state.
                    revertPushSwitch(buttonView, isChecked);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject errorArgs, String errorMsg) {
                revertPushSwitch(buttonView, isChecked);
            }
        });
    }

    private void revertPushSwitch(CompoundButton buttonView, boolean isChecked) {
        isPushEnable = !isChecked;
        // The listener is detached while the switch is reset, so the reset does not call
        // onCheckedChanged and send another request.
        buttonView.setOnCheckedChangeListener(null);
        buttonView.setChecked(!isChecked);
        buttonView.setOnCheckedChangeListener(this);
    }
}
