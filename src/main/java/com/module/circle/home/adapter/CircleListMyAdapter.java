/*
 * Extends the shared circle list adapter with three row kinds: type 9 is a large circle card with
 * tags and a join button, type 10 a compact circle row with a more button, type 11 a header with a
 * horizontal circle strip. Creation and binding run the base adapter first, then replace or fill
 * in holders for these types; other types are left to the base class. The strip uses the nested
 * CircleTopAdapter, built once, fed new lists later, showing one placeholder when empty. Clicks on
 * more, delete and strip items go to the shared ICircleListAdapterListener.
 */
package com.module.circle.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.CircleController;

import java.util.ArrayList;
import java.util.List;

public class CircleListMyAdapter extends CircleListAdapter {
    private CircleTopAdapter topAdapter;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first; the switch then reads currentItem as it stands afterwards and
        // stores the position in it as its tag.
        super.onBindViewHolder(holder, position);
        this.currentItem.setTag(position);
        switch (this.currentItem.type) {
            case 9:
                // Type 9 rows must hold a circle model, or this cast fails.
                bindBigHolder((CircleMyCircleBigHolder) holder, (CirCircleModel) this.currentItem.data, this.currentItem);
                return;
            case 10:
                // A type 10 row may carry something other than a circle model; the circle is then
                // looked up by the row key and stored back into the row, so later binds skip the
                // lookup.
                if (!CirCircleModel.class.isInstance(this.currentItem.data)) {
                    this.currentItem.data = CircleUtil.findCircle(this.currentItem.key);
                }
                bindHolder((CircleMyCircleHolder) holder, (CirCircleModel) this.currentItem.data, this.currentItem);
                return;
            case 11:
                // Type 11 rows carry the list of circles for the strip.
                bindTopHolder((CircleMyTopHolder) holder, (ArrayList) this.currentItem.data, this.currentItem);
                return;
            default:
                return;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base holder is built for every view type, but for types 9, 10 and 11 it is discarded
        // and replaced.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 9:
                return new CircleMyCircleBigHolder(inflater.inflate(com.module.circle.R.layout.circle_item_my_circle_other, parent, false));
            case 10:
                return new CircleMyCircleHolder(inflater.inflate(com.module.circle.R.layout.circle_item_my_circle, parent, false));
            case 11:
                return new CircleMyTopHolder(inflater.inflate(com.module.circle.R.layout.circle_item_my_circle_top, parent, false));
            default:
                return holder;
        }
    }

    @Override
    protected boolean handleCustomClick(View view, CircleListItemModel model) {
        // The base handling always runs and its result is ignored; this method returns true only
        // for the more button, after passing the click to the listener.
        super.handleCustomClick(view, model);
        if (view.getId() == com.module.circle.R.id.circle_my_circle_more) {
            this.listener.onMoreClick(view, model);
            return true;
        }
        return false;
    }

    private void bindBigHolder(CircleMyCircleBigHolder holder, CirCircleModel circle, CircleListItemModel item) {
        // The fan count fills the circle_person_number format string.
        holder.usersText.setText(this.context.getString(com.module.circle.R.string.circle_person_number, Integer.valueOf(circle.getFansCount())));
        holder.titleText.setText(circle.getTitle());
        holder.circleText.setText(circle.getDescription());
        bindCircleCover(circle, holder.photo, holder.playIcon, item);
        boolean hasTag = false;
        if (holder.tag1 != null) {
            // tag1 is shown only when the tag list has a non-empty first entry; 0 and 8 are
            // View.VISIBLE and View.GONE. Example: tags ["a", ""] show tag1 and hide tag2.
            if (circle.getTags() != null && circle.getTags().size() > 0 && !TextUtils.isEmpty((CharSequence) circle.getTags().get(0))) {
                hasTag = true;
            }
            holder.tag1.setText(hasTag ? (CharSequence) circle.getTags().get(0) : null);
            holder.tag1.setVisibility(hasTag ? 0 : 8);
        }
        if (holder.tag2 != null) {
            // tag2 needs at least two tags and a non-empty second one.
            boolean hasTag2 = circle.getTags() != null && circle.getTags().size() > 1 && !TextUtils.isEmpty((CharSequence) circle.getTags().get(1));
            holder.tag2.setText(hasTag2 ? (CharSequence) circle.getTags().get(1) : null);
            holder.tag2.setVisibility(hasTag2 ? 0 : 8);
        }
        if (holder.joinButton != null) {
            // Role 1 hides the join button and clears its tag and listener, so a recycled view
            // keeps no earlier row's click target.
            if (circle.getRoleId() == 1) {
                holder.joinButton.setVisibility(View.GONE);
                holder.joinButton.setTag(com.module.base.R.id.circle_item_tag, null);
                holder.joinButton.setOnClickListener(null);
                return;
            }
            // Otherwise the selected state mirrors whether the user follows the circle, and the
            // row model is stored on the button for the click handler.
            holder.joinButton.setSelected(circle.isAttention());
            holder.joinButton.setTag(com.module.base.R.id.circle_item_tag, item);
            holder.joinButton.setOnClickListener(this);
            holder.joinButton.setVisibility(View.VISIBLE);
        }
    }

    public void bindHolder(CircleMyCircleHolder holder, CirCircleModel circle, CircleListItemModel listItem) {
        holder.usersText.setText(this.context.getString(com.module.circle.R.string.circle_person_number, circle.getFansCount()));
        holder.titleText.setText(circle.getTitle());
        holder.postsText.setText(this.context.getString(com.module.circle.R.string.circle_post_number, circle.getPostCount()));
        holder.circleText.setText(circle.getDescription());
        // The more button appears only when showCover is set; when shown it carries the row model
        // under circle_item_tag.
        if (this.showCover) {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(this);
            holder.moreButton.setTag(com.module.circle.R.id.circle_item_tag, listItem);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        // The cover is bound last, with the row model passed along.
        bindCircleCover(circle, holder.photo, holder.playIcon, listItem);
    }

    public void bindTopHolder(CircleMyTopHolder holder, ArrayList<CirCircleModel> circles, CircleListItemModel listItem) {
        // The strip adapter is built once. Later binds hand it the bound list and refresh it.
        if (this.topAdapter == null) {
            // The strip's listener is set only here, so a later change to this adapter's listener
            // does not reach an existing strip.
            this.topAdapter = new CircleTopAdapter(this.context, circles);
            this.topAdapter.setListener(this.listener);
        } else {
            this.topAdapter.data = circles;
            this.topAdapter.notifyDataSetChanged();
        }
        // The title shows the number of circles, which can be 0 even though the strip then shows
        // one placeholder item.
        holder.titleText.setText(this.context.getString(com.module.circle.R.string.circle_my_circle_top_title, circles.size()));
        // A new layout manager is set on every bind.
        holder.circleList.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        // Every strip header shares this one adapter instance.
        holder.circleList.setAdapter(this.topAdapter);
    }

    public CircleListMyAdapter(Context context, List<CircleListItemModel> items) {
        super(context, items);
    }

    /**
     * Adapter for the horizontal strip; data must be non-null because isEmpty reads its size.
     */
    public static class CircleTopAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private Context context;
        private List<CirCircleModel> data;
        private LayoutInflater inflater;
        private ICircleListAdapterListener listener;

        public CircleTopAdapter(Context context, @NonNull List<CirCircleModel> data) {
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CircleTopHolder(this.inflater.inflate(com.module.circle.R.layout.circle_item_my_circle_top_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CircleTopHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // An empty list still shows one placeholder item
            return isEmpty() ? 1 : this.data.size();
        }

        private boolean isEmpty() {
            return this.data.size() == 0;
        }

        public void setListener(ICircleListAdapterListener listener) {
            this.listener = listener;
        }

        public void bindItem(CircleTopHolder holder, int position) {
            // The placeholder hides delete, shows the no-data text and default image, and clears
            // the item's tag and click listener so it opens nothing, even when the view was
            // recycled from a real item.
            if (isEmpty()) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.titleText.setText(com.module.circle.R.string.circle_no_data);
                holder.cover.setImageResource(GlideImageLoader.getNormalPlaceholder());
                holder.itemView.setTag(com.module.circle.R.id.circle_item_tag, null);
                holder.itemView.setOnClickListener(null);
                return;
            }
            CirCircleModel item = this.data.get(position);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.getTitle());
            CircleUtil.loadImage(this.context, holder.cover, item.getCover().getCoverUrl());
            // The delete button holds the circle as its plain tag. The item view holds it under
            // circle_item_tag and gets the item id that onClick tests for.
            holder.deleteButton.setTag(item);
            holder.deleteButton.setOnClickListener(this);
            holder.itemView.setId(com.module.circle.R.id.circle_my_circle_top_item);
            holder.itemView.setTag(com.module.circle.R.id.circle_item_tag, item);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Any clicked view without the item id is treated as the delete button: its plain tag
            // is the circle, wrapped into a row model keyed by the circle id. Nothing happens
            // without a listener.
            if (view.getId() != com.module.circle.R.id.circle_my_circle_top_item) {
                ICircleListAdapterListener iCircleListAdapterListener = this.listener;
                if (iCircleListAdapterListener != null) {
                    iCircleListAdapterListener.onDeleteClick(view, CircleListItemModel.createWithKey(((CirCircleModel) view.getTag()).getCircleId(), view.getTag()));
                    return;
                }
                return;
            }
            // Item clicks open the circle's detail page; a view with no stored circle is ignored.
            CirCircleModel model = (CirCircleModel) view.getTag(com.module.circle.R.id.circle_item_tag);
            if (model != null) {
                CircleController.openCircleDetail(this.context, model.getCircleId());
            }
        }

        /**
         * Holds the cover, delete icon and title of one strip item.
         */
        public static class CircleTopHolder extends RecyclerView.ViewHolder {
            public ImageView cover;
            public ImageView deleteButton;
            public TextView titleText;

            public CircleTopHolder(@NonNull View itemView) {
                super(itemView);
                this.cover = (ImageView) itemView.findViewById(com.module.circle.R.id.circle_top_cover);
                this.deleteButton = (ImageView) itemView.findViewById(com.module.circle.R.id.circle_top_delete_iv);
                this.titleText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_top_title_tv);
            }
        }
    }

    /**
     * Header row holding the strip's RecyclerView and its title.
     */
    public static class CircleMyTopHolder extends RecyclerView.ViewHolder {
        public RecyclerView circleList;
        public TextView titleText;

        public CircleMyTopHolder(@NonNull View itemView) {
            super(itemView);
            this.circleList = (RecyclerView) itemView.findViewById(com.module.circle.R.id.circle_top_circle_rv);
            this.titleText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_top_title_tv);
        }
    }

    /**
     * Compact circle row; its fields are private yet bound from the outer adapter, which Java
     * allows for nested classes.
     */
    public static class CircleMyCircleHolder extends RecyclerView.ViewHolder {
        private TextView circleText;
        private TextView postsText;
        private ImageView moreButton;
        private ImageView photo;
        private ImageView playIcon;
        private TextView titleText;
        private TextView usersText;

        public CircleMyCircleHolder(@NonNull View itemView) {
            super(itemView);
            this.photo = (ImageView) itemView.findViewById(com.module.circle.R.id.circle_hot_photo_iv);
            this.playIcon = (ImageView) itemView.findViewById(com.module.circle.R.id.circle_list_play_icon_iv);
            this.circleText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_hot_circle_text);
            this.postsText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_hot_circle_posts);
            this.titleText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_hot_title_tv);
            this.usersText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_hot_circle_users);
            this.moreButton = (ImageView) itemView.findViewById(com.module.circle.R.id.circle_my_circle_more);
        }
    }

    /**
     * Large circle card; bindBigHolder null-checks tag1, tag2 and joinButton, so a layout without
     * those views still binds.
     */
    private class CircleMyCircleBigHolder extends RecyclerView.ViewHolder {
        private TextView circleText;
        public TextView joinButton;
        private ImageView photo;
        private ImageView playIcon;
        public TextView tag1;
        public TextView tag2;
        private TextView titleText;
        private TextView usersText;

        public CircleMyCircleBigHolder(View itemView) {
            super(itemView);
            this.photo = (ImageView) itemView.findViewById(com.module.circle.R.id.circle_hot_photo_iv);
            this.playIcon = (ImageView) itemView.findViewById(com.module.circle.R.id.circle_list_play_icon_iv);
            this.circleText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_hot_circle_text);
            this.titleText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_hot_title_tv);
            this.usersText = (TextView) itemView.findViewById(com.module.circle.R.id.circle_hot_circle_users);
            this.tag1 = (TextView) itemView.findViewById(com.module.base.R.id.circle_list_tag_tv1);
            this.tag2 = (TextView) itemView.findViewById(com.module.base.R.id.circle_list_tag_tv2);
            this.joinButton = (TextView) itemView.findViewById(com.module.base.R.id.circle_list_join_tv);
        }
    }
}
