/*
 * Builds the display view for a Xiaomi INativeAd: picks a layout by the ad's type name, inflates
 * it detached, then fills title, body, call-to-action and cover image from the ad. Text views with
 * empty text are hidden, and views the layout lacks are skipped.
 */
package com.misadex.ad.xiaomi.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misadex.R;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/**
 * 小米聚合广告的展示视图：按广告来源选布局，填入标题、描述、按钮和大图
 */
public class AdViewHelper {

    /**
     * The layout is admobLayout for an ad AdMob served ("ab"), else nativeLayout; 0 means the
     * plain native layout. The view is not registered for interaction here.
     */
    public static View createAdView(Context context, INativeAd nativeAd, int nativeLayout, int admobLayout) {
        // An AdMob-served ad whose admobLayout is 0 also falls back to the default layout below.
        int layout = "ab".equals(nativeAd.getAdTypeName()) ? admobLayout : nativeLayout;
        if (layout == 0) {
            layout = R.layout.native_ad_layout;
        }
        // Inflated with no parent, so the root's layout attributes are dropped until the caller
        // adds it.
        View view = LayoutInflater.from(context).inflate(layout, null);
        setText(view.findViewById(R.id.ad_title), nativeAd.getAdTitle());
        setText(view.findViewById(R.id.ad_desc_tv), nativeAd.getAdBody());
        setText(view.findViewById(R.id.ad_cta_tv), nativeAd.getAdCallToAction());
        ImageView imageView = view.findViewById(R.id.ad_image_iv);
        // Without a cover URL the image view keeps whatever the layout gives it.
        if (imageView != null && !TextUtils.isEmpty(nativeAd.getAdCoverImageUrl())) {
            Glide.with(context).load(nativeAd.getAdCoverImageUrl()).into(imageView);
        }
        return view;
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
