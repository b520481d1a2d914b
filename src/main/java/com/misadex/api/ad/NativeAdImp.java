/*
 * Holds a native ad's text and image URLs and connects app views to it for click and impression
 * tracking. registerView gives each clickable view and the root view one shared click listener
 * that records the click through the tracker, notifies the AdListener and opens the click URL. The
 * root view also gets an impression watcher unless the ad is already impressed: it counts at once
 * if visible, otherwise it listens for attach, scroll and layout events until the view becomes
 * visible. Without a tracker, clicks and impressions are not recorded and no watcher is added.
 */
package com.misadex.api.ad;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.misadex.api.request.RequestManager;
import com.misadex.api.util.AdUtil;
import com.alnedex.core.log.LogFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class NativeAdImp {

    private String title = null;
    private String description = null;
    private String iconUrl = null;
    private String imageUrl = null;
    private String callToAction = null;
    private String clickUrl = null;

    /**
     * Set by a subclass through setTracker; its isImpressed result decides whether registerView
     * adds an impression watcher.
     */
    private ITracker tracker = null;
    private AdListener adListener = null;

    /**
     * Created lazily; one listener instance serves every registered view.
     */
    private View.OnClickListener clickListener = null;
    /**
     * Created once and reused, so registering again adds the same listener object; its maps hold
     * the scroll and layout observers per view.
     */
    private View.OnAttachStateChangeListener attachStateListener = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    protected void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    protected void setTracker(ITracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Registers a collection of views representing the native ad
     *
     * @param view           ad view
     * @param clickableViews a collection of views used to represent the ad.
     *                       The onClickListener in element of list will
     *                       be replaced by impl class
     */
    public void registerView(View view, Collection<View> clickableViews) {
        // The clickable views and the root view are handled independently, so either may be null.
        if (clickableViews != null) {
            for (View child : clickableViews) {
                child.setOnClickListener(getClickListener());
            }
        }

        if (view != null) {
            view.setOnClickListener(getClickListener());

            // isImpressed is true when no tracker is set, so an ad without a tracker never gets a
            // watcher, and an ad already counted is not watched again.
            if (!isImpressed()) {
                addImpressionListener(view);
            }
        }
    }

    private View.OnClickListener getClickListener() {
        if (clickListener == null) {
            // The tracker is told first, then the listener, then the click URL is opened with the
            // clicked view's context.
            clickListener = new OnAdClickListener() {
                @Override
                public void onAdClick(View view) {
                    trackClick();

                    if (adListener != null) {
                        adListener.onAdClicked();
                    }

                    AdUtil.openUrl(view.getContext(), clickUrl);
                }
            };
        }
        return clickListener;
    }

    private void addImpressionListener(View view) {
        // A view visible now is counted at once; otherwise counting waits until the view,
        // attached now or later, becomes visible.
        if (AdUtil.isViewVisible(view)) {
            if (RequestManager.isDebugEnabled()) {
                LogFactory.createLog().d("AdApi-Mobikok - addImpressionListener() ");
            }
            trackImpression();
        } else {
            if (attachStateListener == null) {
                attachStateListener = new View.OnAttachStateChangeListener() {
                    // Keyed by view so a detach removes exactly the observers that the view's
                    // attach added.
                    private final Map<View, ViewTreeObserver.OnScrollChangedListener> scrollListeners = new HashMap<>();
                    private final Map<View, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = new HashMap<>();

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Visible on attach: count now and stop listening for attach events; no
                        // observers are added in this case.
                        if (AdUtil.isViewVisible(v)) {
                            if (RequestManager.isDebugEnabled()) {
                                LogFactory.createLog().d("AdApi-Mobikok - addImpressionListener().onViewAttachedToWindow()");
                            }
                            trackImpression();
                            removeImpressionListener(v);
                        } else {
                            // A scroll can bring the view into sight without a new layout, so both
                            // scroll and layout events are watched.
                            ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                                @Override
                                public void onScrollChanged() {
                                    // Once another path has counted the impression, this observer
                                    // only removes itself.
                                    if (isImpressed()) {
                                        v.getViewTreeObserver().removeOnScrollChangedListener(this);
                                        scrollListeners.remove(v);
                                    } else if (AdUtil.isViewVisible(v)) {
                                        if (RequestManager.isDebugEnabled()) {
                                            LogFactory.createLog().d("AdApi-Mobikok - addImpressionListener().onScrollChanged()");
                                        }
                                        trackImpression();
                                        // The attach listener and this observer are removed; the
                                        // layout observer stays until its next callback, where
                                        // isImpressed makes it remove itself.
                                        removeImpressionListener(v);
                                        v.getViewTreeObserver().removeOnScrollChangedListener(this);
                                        scrollListeners.remove(v);
                                    }
                                }
                            };
                            v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                            scrollListeners.put(v, scrollListener);

                            ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (isImpressed()) {
                                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        layoutListeners.remove(v);
                                    } else if (AdUtil.isViewVisible(v)) {
                                        if (RequestManager.isDebugEnabled()) {
                                            LogFactory.createLog().d("AdApi-Mobikok - addImpressionListener().onGlobalLayout()");
                                        }
                                        trackImpression();
                                        removeImpressionListener(v);
                                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        layoutListeners.remove(v);
                                    }
                                }
                            };
                            v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                            layoutListeners.put(v, layoutListener);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Removing on detach stops callbacks while off screen; a later attach runs
                        // onViewAttachedToWindow again and adds new observers if the impression is
                        // still pending.
                        ViewTreeObserver.OnScrollChangedListener scrollListener = scrollListeners.remove(v);
                        if (scrollListener != null) {
                            v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                        }
                        ViewTreeObserver.OnGlobalLayoutListener layoutListener = layoutListeners.remove(v);
                        if (layoutListener != null) {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        }
                    }
                };
            }

            // A view that is already attached gets no attach callback, so the handler is run
            // directly when the view has a window token.
            view.addOnAttachStateChangeListener(attachStateListener);
            if (view.getWindowToken() != null) {
                attachStateListener.onViewAttachedToWindow(view);
            }
        }
    }

    /**
     * Only the attach listener is removed; observers still registered remove themselves on their
     * next callback once isImpressed is true.
     */
    private void removeImpressionListener(View view) {
        if (view != null) {
            view.removeOnAttachStateChangeListener(attachStateListener);
        }
    }

    /**
     * Without a tracker the ad counts as impressed, which turns off impression watching in
     * registerView.
     */
    private boolean isImpressed() {
        if (tracker != null) {
            return tracker.isImpressed();
        }
        return true;
    }

    private void trackClick() {
        if (tracker != null) {
            tracker.trackClick();
        }
    }

    private void trackImpression() {
        if (tracker != null) {
            tracker.trackImpression();
        }
    }

    @NonNull
    @Override
    public String toString() {
        // The click URL and tracker are left out of the text.
        return "NativeAd{" +
                "title='" + title + '\'' +
                ", desc='" + description + '\'' +
                ", iconURL='" + iconUrl + '\'' +
                ", imageURL='" + imageUrl + '\'' +
                ", cta='" + callToAction + '\'' +
                '}';
    }
}
