/*
 * Lays out the short videos in arrayList as tiles of itemWidth x itemHeight, with one extra tile
 * after the last video. getItemViewType splits the positions: below arrayList.size() a video tile
 * inflated from a layout, with its title, a cover loaded through GlideImageLoader and its
 * FlowNewsinfo stored under R.id.channel_item_tag; at the last position a TextView built in code
 * and half as wide. The two view types keep recycling from handing a TextView to a video position
 * or the reverse.
 */
package com.module.news.list.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.R;

import java.util.ArrayList;

/**
 * The short videos of the recommended short video card, itemWidth x itemHeight each, followed by
 * one "more" tile (position arrayList.size()). Each video tile carries its item in
 * channel_item_tag.
 */
public class RecommendShortVideoAdapter extends BaseAdapter {

    private final Context context;
    private final int itemWidth;
    private final int itemHeight;
    public ArrayList<FlowNewsinfo> arrayList;

    public RecommendShortVideoAdapter(Context context, ArrayList<FlowNewsinfo> arrayList, int itemWidth, int itemHeight) {
        this.context = context;
        this.arrayList = arrayList;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        // With 4 videos the count is 5: positions 0 to 3 are videos and 4 is the extra tile. A
        // null list gives 0 rather than a lone extra tile, because getItem and getItemViewType
        // read arrayList.size().
        return arrayList == null ? 0 : arrayList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The extra tile has no item behind it, so it yields null.
        return position < arrayList.size() ? arrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type must stay within 0 to getViewTypeCount() - 1, here 0 for a video and 1
        // for the extra tile.
        return position < arrayList.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // The cast holds because a recycled convertView comes only from a position of the same
            // view type.
            TextView more = (TextView) convertView;
            if (more == null) {
                more = new TextView(context);
                more.setGravity(Gravity.CENTER);
                more.setBackgroundColor(0xFFF0F0F0);
                more.setText(R.string.news_short_video_more);
            }
            // Integer half of itemWidth: for example, itemWidth 301 gives a 150-pixel-wide tile at
            // the full itemHeight.
            more.setLayoutParams(new ViewGroup.LayoutParams(itemWidth / 2, itemHeight));
            return more;
        }

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.news_list_item_short_video_card_item, parent, false);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        FlowNewsinfo newsinfo = arrayList.get(position);
        ImageView cover = (ImageView) view.findViewById(R.id.news_fullimg);
        TextView title = (TextView) view.findViewById(R.id.news_title);
        title.setText(newsinfo.title);
        // The placeholder is keyed by the news id cast to int, not by position, so a video keeps
        // the same placeholder wherever its tile sits.
        int placeholder = GlideImageLoader.getBigPlaceholder((int) newsinfo.id);
        GlideImageLoader.getInstance().loadImage(context, cover, newsinfo.getCoverImageUrl(), placeholder, 0, true, false, true, null);
        // The tag lets a click handler reach the video's FlowNewsinfo from the tile view alone.
        view.setTag(R.id.channel_item_tag, newsinfo);
        return view;
    }
}
