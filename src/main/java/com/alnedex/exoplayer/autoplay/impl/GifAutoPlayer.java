/*
 * Drives one GIF at a time from list events: attach hooks scroll-idle and row-attach events to
 * playBestItem, which asks the listener for an item and, when it differs from currentKey, calls
 * stop then start. start puts a fresh ImageView in the item's container and has Glide load the GIF
 * into it; stop clears the load, removes the view and nulls gifView, container and currentKey,
 * which together mark what plays. The paused flag blocks automatic plays between pause and resume,
 * and attach must run before anything plays.
 */
package com.alnedex.exoplayer.autoplay.impl;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Plays animated GIF items of a list, one at a time, in place (no video player): when scrolling
 * stops it asks the listener for the best item (findVideoInfo), puts an ImageView with the
 * animation into that item's container and plays it once; at the end it tells the listener
 * (onVideoStop) so the list can move on. pause/resume follow the page's visibility.
 */
public class GifAutoPlayer {

    /**
     * Main-looper handler, so the first play, resume and load-failure cleanup run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Fragment fragment;
    private IAutoPlayerListener playerListener;
    /**
     * Set by the first playable row and never cleared, so the delayed first play is scheduled only
     * once.
     */
    private boolean started = false;
    private boolean paused = false;
    /**
     * Direction of the last non-zero scroll, handed to findVideoInfo; a still list keeps the old
     * value.
     */
    private boolean scrollingDown = true;

    private ImageView gifView;
    private ViewGroup container;
    /**
     * info.extra of the playing item, compared with equals, so a fresh info for the same item does
     * not restart it; null when nothing plays.
     */
    private Object currentKey;

    /**
     * One shared Runnable, so removeCallbacks in pause and resume can cancel a queued run.
     */
    private final Runnable playBest = new Runnable() {
        @Override
        public void run() {
            playBestItem();
        }
    };

    public void attach(Fragment fragment, RecyclerView recyclerView, IAutoPlayerListener playerListener) {
        this.fragment = fragment;
        this.playerListener = playerListener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playBestItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0) {
                    scrollingDown = dy > 0;
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The first playable row starts playback once the list has settled.
                if (!started && GifAutoPlayer.this.playerListener != null
                        && GifAutoPlayer.this.playerListener.isViewPlayable(view)) {
                    started = true;
                    handler.postDelayed(playBest, 300);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // isInside walks up from the container, so this fires when the detached row is the
                // container or holds it.
                if (container != null && isInside(container, view)) {
                    stop();
                }
            }
        });
    }

    /**
     * Plays the given item now (e.g. the one tapped), replacing what plays.
     */
    public void play(AutoPlayVideoInfo info) {
        // paused is not checked here, so an explicit play works even after pause.
        if (info == null || info.videoUrl == null || info.extra == null || info.container == null) {
            return;
        }
        stop();
        start(info);
    }

    /**
     * Stops playing; nothing starts until resume.
     */
    public void pause() {
        paused = true;
        // Drops a queued first play or resume so it cannot restart playback after pause.
        handler.removeCallbacks(playBest);
        stop();
    }

    /**
     * Plays the best visible item again.
     */
    public void resume() {
        paused = false;
        // Removing first means repeated resume calls leave one queued run.
        handler.removeCallbacks(playBest);
        handler.post(playBest);
    }

    private void playBestItem() {
        if (paused || playerListener == null) {
            return;
        }
        AutoPlayVideoInfo info = playerListener.findVideoInfo(currentKey, scrollingDown);
        if (info == null || info.videoUrl == null || info.extra == null || info.container == null) {
            stop();
            return;
        }
        // Already playing this item; each idle event would otherwise restart it.
        if (info.extra.equals(currentKey)) {
            return;
        }
        stop();
        start(info);
    }

    private void start(final AutoPlayVideoInfo info) {
        // Returns before touching state, so after the preceding stop nothing plays.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        currentKey = info.extra;
        container = info.container;
        info.playing = true;
        gifView = new ImageView(container.getContext());
        gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(gifView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Captured so late Glide callbacks can tell whether their item is still current.
        final Object key = info.extra;
        Glide.with(fragment).asGif().load(info.videoUrl).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                        boolean isFirstResource) {
                // Posted to the main thread; the key check keeps a failure of a replaced load from
                // stopping the newer item.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(currentKey)) {
                            stop();
                        }
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // One loop, so the animation ends and onAnimationEnd can hand control back to the
                // list.
                resource.setLoopCount(1);
                resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        if (key.equals(currentKey) && playerListener != null) {
                            playerListener.onVideoStop(key);
                        }
                    }
                });
                // Returning false lets Glide still put the drawable into gifView.
                return false;
            }
        }).into(gifView);
    }

    private void stop() {
        if (gifView != null) {
            // Glide.with(fragment) needs an attached fragment; without one the view is still
            // removed.
            if (fragment != null && fragment.getContext() != null) {
                Glide.with(fragment).clear(gifView);
            }
            ViewGroup parent = (ViewGroup) gifView.getParent();
            if (parent != null) {
                parent.removeView(gifView);
            }
        }
        // Cleared even when nothing played, so stop can be called at any time.
        gifView = null;
        container = null;
        currentKey = null;
    }

    private static boolean isInside(View child, View ancestor) {
        View v = child;
        while (v != null) {
            if (v == ancestor) {
                return true;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return false;
    }
}
