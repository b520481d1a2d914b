/*
 * Supplies one ImageView per picture of an Imgs list to an AdapterView, sizing every view to the
 * width and height given at construction. getView reuses a recycled view or inflates one, then
 * either shows only the position's placeholder or loads the picture's URL into it through
 * GlideImageLoader with that placeholder. The public list_images and isLoadingImage fields are
 * read on each getView call, so a change to them shows only in views built afterwards.
 */
package com.module.news.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.news.R;

import java.util.ArrayList;

/**
 * The pictures of a multi-image feed row, each width x height, in a HorizontalListView. While
 * isLoadingImage is false only the placeholders are shown.
 */
public class ImageSetAdapter extends BaseAdapter {

    private final Context context;
    private final int width;
    private final int height;
    public ArrayList<Imgs> list_images;
    public boolean isLoadingImage;

    public ImageSetAdapter(Context context, ArrayList<Imgs> list_images, int width, int height, boolean isLoadingImage) {
        this.context = context;
        this.list_images = list_images;
        this.width = width;
        this.height = height;
        this.isLoadingImage = isLoadingImage;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives; getItem
        // and getView still index list_images without that check.
        return list_images == null ? 0 : list_images.size();
    }

    @Override
    public Object getItem(int position) {
        return list_images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.news_list_item_image_set_item, parent, false);
        }
        // Set on every call, not only after inflating, so a recycled view always takes this
        // adapter's width and height.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        Imgs img = list_images.get(position);
        int placeholder = GlideImageLoader.getNormalPlaceholder(position);
        // With loading off, the placeholder replaces whatever a recycled view still showed, and no
        // image request is made.
        if (!isLoadingImage) {
            imageView.setImageResource(placeholder);
            return imageView;
        }
        // surl is preferred; img_url is used only when surl is null or empty.
        String url = TextUtils.isEmpty(img.surl) ? img.img_url : img.surl;
        url = ImageUtils.composeLargeImgUrl(url, width, height);
        GlideImageLoader.getInstance().loadImage(context, imageView, url, placeholder, 0, false, img.isForceLoad, true, null);
        return imageView;
    }
}
