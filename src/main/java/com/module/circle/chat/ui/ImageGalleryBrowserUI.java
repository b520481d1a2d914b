/*
 * A full-screen pager over gallery items passed in the intent, starting at a given index. Each
 * page change records the selected index. Type 0 and type 2 items become the adapter's current
 * position. For a type 1 item whose video file is not on disk, openCircle is called with its file
 * size when the network type is not 1. A single tap on a type 0 item, or the back key, closes the
 * screen with a closing animation. A GIF auto-player attached to the pager calls back into
 * findVideoInfo to find the player view of the current type 2 page, and it is paused and resumed
 * with the activity.
 */
package com.module.circle.chat.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.circle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览界面
 */
@Route(path = "/circle/image_gallery_browser")
public class ImageGalleryBrowserUI extends CircleBaseFragmentActivity
        implements View.OnClickListener, IAutoPlayerListener {
    private NAViewPager pager;
    private NAViewPagerAdapter.SimpleNAPagerAdapter pagerAdapter;
    private NAViewPagerGifAutoPlayer gifAutoPlayer;
    private int position;
    private List<NAViewPagerAdapter.Gallery> galleries = new ArrayList<NAViewPagerAdapter.Gallery>();
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updatePageState();
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerAdapter == null) return;
            // Stored for the single-tap check and for findVideoInfo, both of which read this field
            // rather than the pager.
            ImageGalleryBrowserUI.this.position = position;
            int type = pagerAdapter.getGalleryType(position);
            if (type == 0 ||
                    type == 2) {
                pagerAdapter.setCurrentPosition(position);
            } else if (type == 1) {
                //如果是非wifi环境，并且视频不是缓存视频,弹出开启流量播放界面
                if (NetworkUtil.getNetworkType(ImageGalleryBrowserUI.this)
                        != 1 && !FileUtil.fileIsExist(galleries.get(position).videoUrl)) {
                    openCircle(galleries.get(position).fileSize);

                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentViewCompat(R.layout.circle_activity_media_browser, false);
        boolean valid = readIntent();
        if (!valid) {
            finish();
            return;
        }
        initViews();
    }


    /**
     * Returns false when there is no intent, the "image_gallery_model" extra is missing, or the
     * list is empty. onCreate then finishes before any view is set up.
     */
    private boolean readIntent() {
        if (getIntent() != null) {
            galleries = (List<NAViewPagerAdapter.Gallery>)
                    getIntent().getSerializableExtra("image_gallery_model");
            position =
                    getIntent().getIntExtra("image_gallery_position", 0);
        }
        return galleries != null && galleries.size() > 0;
    }

    private void initViews() {
        pager =
                (NAViewPager) findViewById(R.id.nvp_gallery_image);
        // The adapter also receives the start index alongside the pager's own setCurrentItem
        // below.
        pagerAdapter = new NAViewPagerAdapter.SimpleNAPagerAdapter(ImageGalleryBrowserUI.this, galleries, getSupportFragmentManager(), position);
        pagerAdapter.setProgressBar((ProgressBar) findViewById(R.id.pb_loading));
        pager.setAdapter(pagerAdapter);
        pager.addPageListener(pageChangeListener);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(position);
        pager.setOnOverSingleClickListener(new NAViewPager.OverSingleClickListener() {
            @Override
            public void onSingleClick() {
                // Only type 0 items close on a single tap; other types ignore it.
                if (pagerAdapter.getItemType(position) == 0)
                    exitWithAnimation();
            }
        });
        updatePageState();

        gifAutoPlayer = new NAViewPagerGifAutoPlayer();
        // Attached last, after pagerAdapter exists, because findVideoInfo reads it.
        gifAutoPlayer.attach(this, pager, this);
    }


    @Override
    public void onClick(View v) {

    }

    private void exitWithAnimation() {
        finish();
        // Applied right after finish so the closing animation replaces the default transition.
        ImageGalleryBrowserUI.this.overridePendingTransition(
                R.anim.photos_activity_close_enter_anim,
                R.anim.photos_activity_close_exit_anim);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is still passed to super after the exit starts.
            exitWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    private final void updatePageState() {

    }

    /**
     * Describes the GIF to play on the current page. It returns null when the index is past the
     * list, the item is not type 2, the page is not a ViewGroup, or either view is missing or not
     * yet laid out. The ratio is thumbnail width over height, so 400 by 300 gives about 1.333,
     * with 1.785 used when either size is not positive. The thumbnail view's measured width and
     * height go into position and index, and the item itself goes into extra.
     */
    @Override
    public AutoPlayVideoInfo findVideoInfo(Object _post, boolean autoPlay) {
        if (position >= galleries.size()) return null;
        NAViewPagerAdapter.Gallery post = galleries.get(position);
        if (post.gType != 2) return null;
        Object targetView = pagerAdapter.getCurrentItem();
        if (targetView instanceof ViewGroup) {
            View gifPlayer = ((ViewGroup) targetView).findViewById(R.id.gallery_gif_thumbnail_gif_news_player);
            if (gifPlayer == null) return null;
            View imageView = ((ViewGroup) targetView).findViewById(R.id.gallery_gif_thumbnail);
            if (imageView == null) return null;
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            // 缩略图尚未完成布局时不播放
            if (width <= 0 || height <= 0) return null;
            AutoPlayVideoInfo playVideoInfo = new AutoPlayVideoInfo();
            playVideoInfo.container = (ViewGroup) gifPlayer;
            playVideoInfo.videoUrl = post.videoUrl;
            playVideoInfo.videoTitle = post.thumbnailUrl;
            playVideoInfo.visibleRatio = post.thumbnailWidth > 0 && post.thumbnailHeight > 0 ?
                    (float) post.thumbnailWidth / (float) post.thumbnailHeight
                    : 1.785f;
            playVideoInfo.position = width;
            playVideoInfo.index = height;
            playVideoInfo.extra = post;
            return playVideoInfo;
        }
        return null;
    }

    // 是否可播放
    @Override
    public boolean isViewPlayable(View itemView) {
        // Returns false for every view.
        return false;
    }

    @Override
    public void onVideoStop(Object o) {
    }


    @Override
    public void onVideoProgress(Object o, long position) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate finished early on bad intent data; the same holds in onPause.
        if (gifAutoPlayer != null) {
            gifAutoPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gifAutoPlayer != null) {
            gifAutoPlayer.pause();
        }
    }
}
