/*
 * Pages through the images of one news item in a ViewPager. onCreate reads the item, the start
 * index and the fit flag from the extras into fields. The inner adapter then builds one image view
 * per page from the shared images list and the scale flag. A page listener, plus one call after
 * the start page is set, keeps the "n/total" indicator in step with the current page. Tapping any
 * page closes the screen.
 */
package com.module.news.detail.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.bumptech.glide.Glide;
import com.module.base.application.BaseActivity;
import com.module.news.R;

import java.util.ArrayList;

/**
 * 图集浏览 ("/news/photo_view")。"extra_info_open_type" 1: 浏览 "extra_info" 新闻的图片;
 * 2: 浏览 "extra_scenario" 频道的图片。从 "extra_images_position" 张开始,
 * "extra_fit_image_size" 为 true 时图片缩放到铺满屏幕宽或高。
 */
@Route(path = "/news/photo_view")
public class PhotosViewActivity extends BaseActivity {

    /**
     * Filled once in onCreate, before the adapter is set; the adapter's count and every page read
     * it.
     */
    private final ArrayList<Imgs> images = new ArrayList<>();
    private boolean fitImageSize;
    private TextView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_view_activity);
        Bundle extras = getIntent().getExtras();
        int position = 0;
        if (extras != null) {
            // Needed so the FlowNewsinfo parcelable can be read back from the bundle.
            extras.setClassLoader(FlowNewsinfo.class.getClassLoader());
            fitImageSize = extras.getBoolean("extra_fit_image_size");
            position = extras.getInt("extra_images_position");
            FlowNewsinfo newsInfo = extras.getParcelable("extra_info");
            if (newsInfo != null && newsInfo.list_images != null) {
                images.addAll(newsInfo.list_images);
            }
        }

        indicatorView = (TextView) findViewById(R.id.photos_view_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.photos_view_pager);
        viewPager.setAdapter(new PhotosAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // Index 0 is already the pager's default, and out-of-range values are ignored: with 5
        // images, a start of 7 stays on page 0 and shows 1/5.
        if (position > 0 && position < images.size()) {
            viewPager.setCurrentItem(position, false);
        }
        // Sets the indicator for the page shown at start, whether or not a page change was
        // reported.
        showIndicator(viewPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Shows the 1-based page and the total, so page index 2 of 5 reads 3/5; an empty list
        // shows nothing.
        indicatorView.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    private class PhotosAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches the two.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // FIT_CENTER scales every image up or down to fill the page's width or height;
            // CENTER_INSIDE only shrinks images larger than the page.
            imageView.setScaleType(fitImageSize ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
            // A tap on a photo closes the viewer.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(PhotosViewActivity.this).load(images.get(position).img_url).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
