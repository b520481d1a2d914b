/*
 * Shows one news image full screen. onCreate reads an Imgs and the news item it belongs to from
 * the intent extras, and titles the screen with the item's title. Glide then loads the image's URL
 * into the single image view, which closes the screen when tapped.
 */
package com.module.news.detail.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.bumptech.glide.Glide;
import com.module.base.application.BaseActivity;
import com.module.news.R;

/**
 * 大图浏览 ("/news/photo_large"): 全屏显示 "extra_url" 这一张图 (属于 "extra_info" 新闻), 点击关闭。
 */
@Route(path = "/news/photo_large")
public class PhotoLargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_large_activity);
        Bundle extras = getIntent().getExtras();
        Imgs imgs = null;
        FlowNewsinfo newsInfo = null;
        if (extras != null) {
            // Sets the class loader that knows the entity classes, so the two parcelables can be
            // read back from the bundle.
            extras.setClassLoader(FlowNewsinfo.class.getClassLoader());
            imgs = extras.getParcelable("extra_url");
            newsInfo = extras.getParcelable("extra_info");
        }
        if (newsInfo != null) {
            setTitle(newsInfo.title);
        }

        ImageView imageView = (ImageView) findViewById(R.id.photo_large_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no image extra the view stays empty, but a tap still closes the screen.
        if (imgs != null) {
            Glide.with(this).load(imgs.img_url).into(imageView);
        }
    }
}
