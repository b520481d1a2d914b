/*
 * Builds a vertical column of views from a news item's detail paragraphs. bind clears the previous
 * views and lists, then adds a text view for each non-empty paragraph text. For each paragraph
 * image it adds either a video player frame with its cover or a plain image view. It then applies
 * the font size, the skin colours and the image loading. checkSize, onSkinChange and loadImage act
 * on the lists bind fills, so they have effect only after bind.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.module.base.application.SettingManager;
import com.module.base.skin.SkinHelper;
import com.module.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of a native article: a text view per text paragraph and an image view per
 * image, the text at the font size chosen in the settings (SettingManager.getFontSizeIndex) and
 * in the day or night colours. Images load only where the network setting allows, unless the
 * user asked for one (Imgs.isForceLoad).
 */
public class NewsDetailContent extends LinearLayout {

    /** Text size in sp for each font size index. */
    private static final float[] TEXT_SIZES = {15f, 17f, 19f, 22f};

    /**
     * Every text view bind created; checkSize and onSkinChange restyle only these.
     */
    private final List<TextView> textViews = new ArrayList<>();
    /**
     * Parallel to images: the view at index i shows images.get(i), which loadImage relies on.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private final List<Imgs> images = new ArrayList<>();
    /**
     * Last index applied by checkSize; -1 means none yet, so the next check always applies.
     */
    private int fontSizeIndex = -1;

    public NewsDetailContent(Context context) {
        this(context, null);
    }

    public NewsDetailContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp converted to pixels for the current screen density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, pad);
    }

    public void bind(FlowNewsinfo newsInfo) {
        removeAllViews();
        textViews.clear();
        imageViews.clear();
        images.clear();
        if (newsInfo.newsDetailInfo != null && newsInfo.newsDetailInfo.paragraphs != null) {
            for (NewsDetailParagraph paragraph : newsInfo.newsDetailInfo.paragraphs) {
                if (paragraph == null) continue;
                if (!TextUtils.isEmpty(paragraph.paragraph)) {
                    TextView text = new TextView(getContext());
                    text.setText(paragraph.paragraph);
                    text.setLineSpacing(0, 1.3f);
                    // Adds 24 pixels (not dp) below each paragraph, on top of any existing bottom
                    // padding.
                    text.setPadding(0, 0, 0, text.getPaddingBottom() + 24);
                    textViews.add(text);
                    addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // A video's cover is not added to imageViews, so loadImage and the network setting
                // never apply to it; its cover loads here directly.
                if (paragraph.paragraph_image != null && "mp4".equalsIgnoreCase(paragraph.paragraph_image.format)) {
                    // An mp4 paragraph is a player container (news_player) over its cover
                    // (thumbnail); the page's autoplayer plays into it.
                    Imgs video = paragraph.paragraph_image;
                    FrameLayout player = new FrameLayout(getContext());
                    player.setId(R.id.news_player);
                    ImageView cover = new ImageView(getContext());
                    cover.setId(R.id.thumbnail);
                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    player.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Uses the screen width minus this view's side padding, not a measured width,
                    // then keeps the video's aspect ratio. At 1048 px wide, a 1280×720 video gives
                    // 1048*720/1280 = 589. Without sizes it falls back to 16:9, which also gives
                    // 589.
                    int width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
                    int height = video.width > 0 && video.height > 0 ? width * video.height / video.width : width * 9 / 16;
                    addView(player, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    if (!TextUtils.isEmpty(video.surl)) {
                        GlideImageLoader.getInstance().loadImageNoLimit(getContext(), cover, video.surl, -2, null);
                    }
                } else if (paragraph.paragraph_image != null && !TextUtils.isEmpty(paragraph.paragraph_image.img_url)) {
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageViews.add(image);
                    images.add(paragraph.paragraph_image);
                    addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        // Reset so that checkSize sizes the new text views even when the settings' index is the
        // same as before.
        fontSizeIndex = -1;
        checkSize();
        onSkinChange();
        loadImage();
    }

    /** Loads the images that may load now. */
    public void loadImage() {
        boolean canLoad = GlideImageLoader.canLoadImg(getContext());
        for (int i = 0; i < imageViews.size(); i++) {
            Imgs img = images.get(i);
            // isForceLoad lets a single image through when the setting blocks loading. Otherwise
            // nothing loads, and the view stays blank until loadImage is called again.
            if (canLoad || img.isForceLoad) {
                GlideImageLoader.getInstance().loadImageNoLimit(getContext(), imageViews.get(i), img.img_url, -2, null);
            }
        }
    }

    /** Applies the settings' font size when it changed. */
    public void checkSize() {
        int index = SettingManager.getFontSizeIndex(getContext());
        // An unchanged index does nothing, and an index outside 0..3 leaves the current sizes in
        // place.
        if (index == fontSizeIndex || index < 0 || index >= TEXT_SIZES.length) {
            return;
        }
        fontSizeIndex = index;
        for (TextView text : textViews) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZES[index]);
        }
    }

    public void onSkinChange() {
        // Grey text in night mode and near-black by day, applied to the text paragraphs only.
        int color = SkinHelper.isNightMode() ? Color.parseColor("#FF8A8A8A") : Color.parseColor("#FF222222");
        for (TextView text : textViews) {
            text.setTextColor(color);
        }
    }

    /** Height of the laid-out paragraphs. */
    public int getMaxContentHeight() {
        // Sums the children's laid-out heights plus vertical padding; margins are not counted, and
        // before layout every child counts as 0.
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            height += getChildAt(i).getHeight();
        }
        return height;
    }
}
