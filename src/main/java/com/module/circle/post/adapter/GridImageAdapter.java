/*
 * Feeds a RecyclerView grid of chosen media thumbnails, followed by one add tile while the list
 * holds fewer than maxCount items. Binding stores each view's adapter position as a tag. A single
 * shared click listener reads that tag back and tells the OnGridItemClickListener whether a delete
 * button, a thumbnail or the add tile was tapped. The adapter reads the list it was given
 * directly, so changes to that list show once the adapter is notified.
 */
package com.module.circle.post.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.circle.R;
import com.open.widget.IRatioImageView;

import java.util.ArrayList;

public class GridImageAdapter extends RecyclerView.Adapter {

    /**
     * One instance serves every tile and cancel button, relying on the position tag set during
     * binding.
     */
    private OnAdapterClickListener itemClickListener = new OnAdapterClickListener();
    private ArrayList<LocalMedia> mediaList;
    private LayoutInflater inflater;
    private Context context;
    protected OnGridItemClickListener listener;
    /**
     * Upper limit on media; once it is reached the add tile is hidden.
     */
    private int maxCount;

    private GlideImageLoader.DefaultRoundBitmapTransformation roundTransformation
            = new GlideImageLoader.DefaultRoundBitmapTransformation();

    public GridImageAdapter(Context context, int maxCount, ArrayList<LocalMedia> mediaList, OnGridItemClickListener listener) {
        this.context = context;
        this.maxCount = maxCount;
        this.mediaList = mediaList;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 is a media tile with a thumbnail and a cancel button; any other type is the add
        // tile.
        if (viewType == 2) {
            return new ResourceViewHolder(inflater.inflate(R.layout.circle_post_image_item, parent, false));
        } else {
            return new BaseRecyclerViewHolder(inflater.inflate(R.layout.circle_post_image_item_add, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            ResourceViewHolder viewHolder = ((ResourceViewHolder) holder);
            int normalPlaceholder = GlideImageLoader.getNormalPlaceholder(0);
            RequestOptions options = new RequestOptions()
                    .centerCrop().transform(roundTransformation)
                    .placeholder(normalPlaceholder);
            LocalMedia medias = mediaList.get(position);
            // Picks the load source: c() when g() is true and c() is non-empty, else j() when k()
            // is true and j() is non-empty, else b().
            String media = medias.g() && !TextUtils.isEmpty(medias.c())
                    ? medias.c() : medias.k() && !TextUtils.isEmpty(medias.j()) ? medias.j() : medias.b();
            Glide.with(context).load(media).apply(options).into(viewHolder.thumbnail);
            viewHolder.cancelView.setTag(R.id.channel_item_pos, position);
            viewHolder.cancelView.setOnClickListener(itemClickListener);
        }
        // Every tile, media or add, gets its position tag and the shared listener on the whole
        // item view.
        holder.itemView.setTag(R.id.channel_item_pos, position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        // With maxCount 9 and 3 media, the count is 4 and position 3 is the add tile; with 9
        // media, the count stays 9 and no add tile is shown.
        if (mediaList.size() < maxCount) {
            return mediaList.size() + 1;
        } else {
            return mediaList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isMediaItem(position) ? 2 : 1;
    }

    private boolean isMediaItem(int position) {
        // A position past the last media index can only be the add tile, since getItemCount adds
        // at most one extra item.
        return position < mediaList.size();
    }

    private class OnAdapterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.channel_item_pos);
            if (listener != null) {
                // The cancel button is checked first: it sits inside a media tile, but a tap on it
                // must delete the item rather than open it.
                if (v.getId() == R.id.circle_post_video_cancel) {
                    listener.onDeleteClick(position, v);
                } else {
                    if (isMediaItem(position)) {
                        listener.onItemClick(position, v);
                    } else {
                        listener.onAddClick(position, v);
                    }
                }
            }
        }
    }

    private static class ResourceViewHolder extends RecyclerView.ViewHolder {
        IRatioImageView thumbnail;
        ImageView cancelView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.circle_post_video_thumbnail);
            cancelView = itemView.findViewById(R.id.circle_post_video_cancel);
        }
    }

    /**
     * Receives the adapter position of the tapped tile along with the tapped view.
     */
    public interface OnGridItemClickListener {

        void onItemClick(int index, View v);

        void onAddClick(int index, View v);

        void onDeleteClick(int index, View v);
    }
}
