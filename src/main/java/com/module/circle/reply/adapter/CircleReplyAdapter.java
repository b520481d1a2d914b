/*
 * Adapter for a reply list kept as ReplyItemModel entries, whose type picks the row. Type 2 is a
 * title row, types 1 and 3 share the reply-row layout, and any other type gets an empty view.
 * Binding fills in the avatar, name, linked content, time and like state. Type 3 also shows a
 * reply flag and a divider. Each clickable view carries its item as a tag, and onClick routes by
 * view id to Listener. Items are only added, with indices clamped to the list size.
 */
package com.module.circle.reply.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.StringUtils;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.RandomImage;
import com.module.base.deeplink.DeepLinkify;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.ReplyAdapter;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.reply.model.ReplyItemModel;

import java.util.ArrayList;
import java.util.List;

public class CircleReplyAdapter extends BaseRecyclerAdapter implements View.OnClickListener, IReplyAdapter {
    /**
     * Each callback receives the clicked view and the comment behind that row.
     */
    public interface Listener {

        void onPraiseClick(View view, NewsDetailComment objectT);

        void onItemClick(View view, NewsDetailComment objectT);

        void onNickClick(View view, NewsDetailComment objectT);

    }

    private IRecyclerView recyclerView;

    /**
     * Positions in this list are adapter positions; a null entry reports type 0.
     */
    private ArrayList<ReplyItemModel> items;

    private LayoutInflater inflater;
    private Listener listener;

    public CircleReplyAdapter(IRecyclerView recyclerView, Listener listener) {
        this.recyclerView = recyclerView;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(recyclerView.getContext());
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        RecyclerView.ViewHolder holder;
        // Types 1 and 3 use the same holder and layout and differ only in what bindItem shows.
        switch (viewType) {
            case 2:
                holder = new ReplyAdapter.ReplyTitleHolder(inflater.inflate(
                        R.layout.reply_comment_title, viewGroup, false));
                break;
            case 1:
                holder = new ReplyAdapter.ReplyItemHolder(inflater.inflate(
                        R.layout.item_reply_list, viewGroup, false));
                break;
            case 3:
                holder = new ReplyAdapter.ReplyItemHolder(inflater.
                        inflate(R.layout.item_reply_list, viewGroup, false));
                break;
            default:
                // Any other type gets a holder around an empty View, so an unexpected type still
                // yields a holder.
                holder = new RecyclerView.ViewHolder(new View(context)) {
                };
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReplyItemModel item = items.get(position);

        // Only types 1 and 3 are bound; title rows keep their inflated layout.
        switch (item.type) {
            case 1:
                bindItem((ReplyAdapter.ReplyItemHolder) holder, item);
                break;
            case 3:
                bindItem((ReplyAdapter.ReplyItemHolder) holder, item);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        ReplyItemModel model = items.get(position);
        return model == null ? 0 : model.type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * item.data is cast to NewsDetailComment, so only comment items may reach here. The item tag
     * lets onClick recover the row.
     */
    private void bindItem(ReplyAdapter.ReplyItemHolder itemHolder, ReplyItemModel item) {
        Context context = itemHolder.itemView.getContext();
        NewsDetailComment comment = (NewsDetailComment) item.data;
        itemHolder.itemView.setTag(com.module.circle.R.id.circle_item_tag, item);
        itemHolder.itemView.setOnClickListener(this);
        // Type 1 hides the reply flag, the xydView and the divider. Type 3 shows the flag with the
        // reply text, the xydView and the divider.
        if (item.type == 1) {
            itemHolder.replyFlag.setVisibility(View.GONE);
            itemHolder.xydView.setVisibility(View.GONE);
            itemHolder.titleText.setVisibility(View.GONE);
            itemHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.replyFlag.setVisibility(View.VISIBLE);
            itemHolder.replyFlag.setText(context.getResources().getString(R.string.reply_no_one));
            itemHolder.xydView.setVisibility(View.VISIBLE);
            itemHolder.titleText.setVisibility(View.GONE);
            itemHolder.dividerView.setVisibility(View.VISIBLE);
        }

        if (itemHolder.nickImage != null) {
            // Without a photo, a placeholder is picked from the userId hash, or 0 when userId is
            // null, so one user always gets the same placeholder.
            if (TextUtils.isEmpty(comment.userPhoto)) {
                itemHolder.nickImage.setImageResource(RandomImage.getImageRes(comment.userId != null ? comment.userId.hashCode() : 0));
            } else {
                CircleUtil.loadAvatar(context, itemHolder.nickImage, comment.userPhoto);
            }
            itemHolder.nickImage.setTag(com.module.circle.R.id.circle_item_tag, item);
            itemHolder.nickImage.setOnClickListener(this);
        }

        if (itemHolder.nickText != null) {
            if (TextUtils.isEmpty(comment.userSimpleName)) {
                itemHolder.nickText.setText(context.getString(
                        com.module.circle.R.string.news_detail_nick_name));
            } else {
                itemHolder.nickText.setText(comment.userSimpleName);
            }
        }

        if (itemHolder.contentText != null) {
            itemHolder.contentText.setText(comment.commContent);
            DeepLinkify.addLinks(itemHolder.contentText, 31);
        }

        if (itemHolder.timeText != null) {
            long time = comment.commInsertTime;
            // A time of 0 is shown as the current moment.
            if (time == 0) {
                time = System.currentTimeMillis();
            }
            itemHolder.timeText.setText(CircleUtil.formatTime(context, time));
        }

        if (itemHolder.praiseImage != null) {
            // Four icons cover liked or not, times night or day skin.
            if (comment.isUserPointLikeComment) {
                itemHolder.praiseImage.setImageResource(SkinHelper.isNightMode() ?
                        R.drawable.comment_icon_zan_p_night : R.drawable.skin_channel_list_icon_zan_p);
            } else {
                itemHolder.praiseImage.setImageResource(SkinHelper.isNightMode() ?
                        R.drawable.comment_icon_zan_n_night : R.drawable.skin_channel_list_icon_zan_n);
            }
        }

        if (itemHolder.praiseNumText != null) {
            itemHolder.praiseNumText.setText(StringUtils.getNum(comment.commLike));
        }

        if (itemHolder.praiseView != null) {
            itemHolder.praiseView.setTag(R.id.circle_item_tag, item);
            itemHolder.praiseView.setOnClickListener(this);
        }

    }

    public void addItem(ReplyItemModel item) {
        insertItem(item, getItemCount());
    }

    public void insertItem(ReplyItemModel item, int index) {
        if (item == null) {
            return;
        }
        // Example: with 5 items, index 9 becomes 5 and index -3 becomes 0, so insertion never goes
        // out of bounds.
        index = Math.min(getItemCount(), Math.max(0, index));
        items.add(index, item);
        // The position is passed on to the base class's insertItem overload that takes the
        // recycler view.
        insertItem(recyclerView, index);
    }

    public void addItems(List<ReplyItemModel> itemList) {
        insertItems(itemList, getItemCount());
    }

    public void insertItems(List<ReplyItemModel> itemList, int index) {
        // A null or empty list leaves the items untouched and sends no range update.
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        index = Math.min(getItemCount(), Math.max(0, index));
        items.addAll(index, itemList);
        insertItemRange(recyclerView, index, itemList.size());
    }

    /**
     * Views without a ReplyItemModel tag, or clicks with no listener, are ignored. The praise view
     * and the avatar get their own callbacks, and any other tagged view counts as a row click.
     * Items whose data is not a comment send nothing.
     */
    @Override
    public void onClick(View view) {
        if (!ReplyItemModel.class.isInstance(view.getTag(R.id.circle_item_tag)) || listener == null) {
            return;
        }
        ReplyItemModel item = (ReplyItemModel) view.getTag(R.id.circle_item_tag);
        int id = view.getId();
        if (id == R.id.praiseView) {
            if (item.data instanceof NewsDetailComment) {
                listener.onPraiseClick(view, (NewsDetailComment) item.data);
            }
        } else if (id == com.module.base.R.id.comment_nick_img) {
            if (item.data instanceof NewsDetailComment) {
                listener.onNickClick(view, (NewsDetailComment) item.data);
            }
        } else {
            if (item.data instanceof NewsDetailComment) {
                listener.onItemClick(view, (NewsDetailComment) item.data);
            }
        }
    }
}
