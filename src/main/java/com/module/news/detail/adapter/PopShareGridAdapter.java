package com.module.news.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.module.news.R;

/**
 * The icons of a share grid, one cell each, in the order given; a cell's position is the
 * position of its icon in that array.
 */
public class PopShareGridAdapter extends BaseAdapter {

    private final int[] icons;
    private final LayoutInflater inflater;

    public PopShareGridAdapter(Context context, int[] icons) {
        this.icons = icons == null ? new int[0] : icons;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_share_grid_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.pop_share_grid_item_img);
        icon.setImageResource(icons[position]);
        return convertView;
    }
}
