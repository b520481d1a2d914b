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
            }
        }
    }
}
