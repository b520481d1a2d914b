package com.misadex;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misadex.ad.AlnedexNativeAd.AdAssetType;

import java.util.HashMap;
import java.util.Map;
import java.util.Map;

/**
 * 广告视图工具
 */
public class AdUtils {

    /**
     * Whether view is attached, shown and at least partly inside the screen.
     */
    public static boolean isShowOnScreen(View view) {
        return view != null && view.isAttachedToWindow() && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Collects the asset views found under the container by their ids. Assets the layout lacks
     * are left out of the map.
     */
    public static HashMap<AdAssetType, View> getViewInfo(View container) {
        HashMap<AdAssetType, View> viewMap = new HashMap<>();
        if (container == null) {
            return viewMap;
        }
        putIfFound(viewMap, AdAssetType.IMAGE, container.findViewById(R.id.ad_image_iv));
        putIfFound(viewMap, AdAssetType.CTA, container.findViewById(R.id.ad_cta_tv));
        return viewMap;
    }

    /**
     * The asset views a network registers its ad with: the given map, or null when it holds none.
     */
    public static Map<AdAssetType, View> getAssetViews(Map<AdAssetType, View> assetViews) {
        return assetViews == null || assetViews.isEmpty() ? null : assetViews;
    }

    /**
     * The view that holds a native ad's assets: the container the app laid out (the RTB networks
     * bring no container of their own).
     */
    public static View getContainer(View container) {
        return container;
    }

    /**
     * For a network without a media view of its own: with showImage the image view shows and the
     * media container is hidden, else the other way round. Either may be missing from the layout.
     */
    public static void bindMediaView(View mediaContainer, View imageView, boolean showImage) {
        if (mediaContainer != null) {
            mediaContainer.setVisibility(showImage ? View.GONE : View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(showImage ? View.VISIBLE : View.GONE);
        }
    }

    private static void putIfFound(HashMap<AdAssetType, View> viewMap, AdAssetType type, View view) {
        if (view != null) {
            viewMap.put(type, view);
        }
    }

    /**
     * Fills the native ad views under root from the model: image, description and call to action.
     * A missing text leaves its view hidden.
     */
    public static void bindNativeAdView(Context context, AdModel adModel, View root) {
        ImageView imageView = root.findViewById(R.id.ad_image_iv);
        if (imageView != null && !TextUtils.isEmpty(adModel.bgUrl)) {
            Glide.with(context).load(adModel.bgUrl).into(imageView);
        }
        bindText(root.findViewById(R.id.ad_desc_tv), adModel.adDesc);
        bindText(root.findViewById(R.id.ad_cta_tv), adModel.callToAction);
    }

    private static void bindText(View view, String text) {
        if (view instanceof TextView) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                ((TextView) view).setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnRemoveViewCallback {
        boolean shouldRemove(View childView);
    }

    /**
     * Marks view as the view an ad was bound to.
     */
    public static void tagAdView(View view) {
        if (view != null) {
            view.setTag(R.id.ad_view_tag, Boolean.TRUE);
        }
    }

    /**
     * The view is no longer bound to an ad.
     */
    public static void resetAdView(View view) {
        if (view != null) {
            view.setTag(R.id.ad_view_tag, null);
        }
    }

    /**
     * The asset views that are there (null entries left out).
     */
    public static Map<AdAssetType, View> filterViewMap(Map<AdAssetType, View> viewsMap) {
        HashMap<AdAssetType, View> viewMap = new HashMap<>();
        for (Map.Entry<AdAssetType, View> entry : viewsMap.entrySet()) {
            if (entry.getValue() != null) {
                viewMap.put(entry.getKey(), entry.getValue());
            }
        }
        return viewMap;
    }

    /**
     * The ad's content view, taken out of the container it was in (an earlier bind's wrapper), so
     * that a network's own ad view can hold it.
     */
    public static View getContentView(View rootView) {
        removeFromParent(rootView);
        return rootView;
    }

    public static void removeChildren(ViewGroup viewGroup, OnRemoveViewCallback callback) {
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            if (callback.shouldRemove(viewGroup.getChildAt(i))) {
                viewGroup.removeViewAt(i);
            }
        }
    }

    public static ViewGroup.LayoutParams createMatchParentLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Of the container's children only child is shown (when show), the others are hidden.
     */
    public static void showChildOnly(ViewGroup container, View child, boolean show) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            view.setVisibility(view == child && show ? View.VISIBLE : View.GONE);
        }
    }
}
