/*
 * Binds each Subscription in data to an inflated row with a logo ImageView and a source TextView.
 * getView reuses the recycled row, sets the source text, then either sets the position's
 * placeholder when the logo is empty or loads the logo through GlideImageLoader with that
 * placeholder. The public data field is read on each call.
 */
package com.module.news.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.news.R;

import java.util.ArrayList;

/**
 * The followed sources of the "My Subscription" card: logo and source. An entry without a logo
 * (the leading "more" entry) shows the placeholder.
 */
public class ListSubscriptionAdapter extends BaseAdapter {

    private final Context context;
    public ArrayList<Subscription> data;

    public ListSubscriptionAdapter(Context context, ArrayList<Subscription> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Null data counts as no rows; getItem and getView index data without this check.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.news_list_item_subscription_item, parent, false);
        }
        Subscription subscription = data.get(position);
        // The children are looked up on every call, since the row keeps no holder.
        ImageView logo = (ImageView) view.findViewById(R.id.subscriptionLogoIV);
        TextView source = (TextView) view.findViewById(R.id.subscriptionSourceTV);
        source.setText(subscription.getSource());
        int placeholder = GlideImageLoader.getNormalPlaceholder(position);
        // Setting the placeholder directly in this branch also replaces a logo that a recycled row
        // still shows.
        if (TextUtils.isEmpty(subscription.getLogo())) {
            logo.setImageResource(placeholder);
        } else {
            GlideImageLoader.getInstance().loadImage(context, logo, subscription.getLogo(), placeholder, 0, true, false, true, null);
        }
        return view;
    }
}
