/*
 * Plays the GIF of the pager's settled page once, in place over the page. The page-change listener
 * stops any playing GIF when a new page is selected and calls playCurrentPage when scrolling goes
 * idle; a delayed first call covers the page shown at attach. playCurrentPage asks the listener
 * for the page's item and, when it differs from the playing one (currentKey), stop removes the old
 * ImageView and start adds a new one and loads the GIF into it with Glide. pause blocks playing
 * and resume restarts it through the main-thread handler.
 */
package com.module.circle.chat.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Plays the animated GIF of the shown page of a gallery pager in place, as GifAutoPlayer does for
 * lists: when the pager settles it asks the listener for the page's item (findVideoInfo), puts an
 * ImageView with the animation into the item's container and plays it once, then tells the
 * listener (onVideoStop). pause/resume follow the screen.
 */
public class NAViewPagerGifAutoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private IAutoPlayerListener playerListener;
    private boolean paused;
    private ImageView gifView;
    /**
     * Key (the item's extra) of the GIF now shown, null when none; it stops a settled page from
     * restarting and lets late Glide callbacks tell whether they are stale.
     */
    private Object currentKey;

    private final Runnable playCurrent = new Runnable() {
        @Override
        public void run() {
            playCurrentPage();
        }
    };

    public void attach(Activity activity, ViewPager pager, IAutoPlayerListener playerListener) {
        this.activity = activity;
        this.playerListener = playerListener;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    playCurrentPage();
                }
            }

            @Override
            public void onPageSelected(int position) {
                stop();
            }
        });
        // The page shown at attach gets no idle scroll event, so it is played 300 ms later through
        // the same runnable, which pause and resume can cancel.
        handler.postDelayed(playCurrent, 300);
    }

    public void pause() {
        paused = true;
        // A pending play is cancelled so nothing starts while paused.
        handler.removeCallbacks(playCurrent);
        stop();
    }

    public void resume() {
        paused = false;
        // Any pending play is dropped first, so only one is queued.
        handler.removeCallbacks(playCurrent);
        handler.post(playCurrent);
    }

    private void playCurrentPage() {
        // Nothing plays while paused, before attach, or once the activity is finishing.
        if (paused || playerListener == null || activity == null || activity.isFinishing()) {
            return;
        }
        AutoPlayVideoInfo info = playerListener.findVideoInfo(currentKey, true);
        // An item needs a url, a key and a container for the view; otherwise whatever is playing
        // keeps going.
        if (info == null || info.videoUrl == null || info.extra == null || info.container == null) {
            return;
        }
        // The item already playing is left alone, so a repeated idle event does not restart it.
        if (info.extra.equals(currentKey)) {
            return;
        }
        stop();
        start(info);
    }

    private void start(AutoPlayVideoInfo info) {
        final Object key = info.extra;
        currentKey = key;
        info.playing = true;
        gifView = new ImageView(info.container.getContext());
        gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        info.container.addView(gifView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(activity).asGif().load(info.videoUrl).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                        boolean isFirstResource) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops only if this load is still the current one, so a late failure of
                        // an old load cannot remove a newer GIF.
                        if (key.equals(currentKey)) {
                            stop();
                        }
                    }
                });
                // Returning false lets Glide go on and update the target as it normally would.
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // One loop, so the animation ends and the listener hears onVideoStop.
                resource.setLoopCount(1);
                resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        // Only the current item reports its end; a GIF replaced meanwhile stays
                        // silent.
                        if (key.equals(currentKey) && playerListener != null) {
                            playerListener.onVideoStop(key);
                        }
                    }
                });
                return false;
            }
        }).into(gifView);
    }

    private void stop() {
        if (gifView != null) {
            // Glide rejects a destroyed activity, so the load is cleared only while it lives; the
            // view is removed either way.
            if (activity != null && !activity.isDestroyed()) {
                Glide.with(activity).clear(gifView);
            }
            ViewGroup parent = (ViewGroup) gifView.getParent();
            if (parent != null) {
                parent.removeView(gifView);
            }
        }
        gifView = null;
        // Reset so the next playCurrentPage can start any item again, the same one included.
        currentKey = null;
    }
}
