/*
 * Makes a RelativeLayout's height follow its width through a width-to-height ratio, plus a fixed
 * extra height, capped at a maximum height. The ratio comes from XML or setRation, and -1 means it
 * measures as a plain RelativeLayout. resetDefaultRatio switches to plain measuring but keeps the
 * last real ratio, which restoreRatio brings back.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.module.base.R;

/**
 * RelativeLayout with a width/height ratio
 *
 */

public class IYouTubeRelativeLayout extends RelativeLayout {

    private float wh_ratio = 1.0f;
    private int fix_height;

    private int mMaxHeight = Integer.MAX_VALUE;


    /**
     * Sentinel for "no ratio", read from XML when the attribute is absent.
     */
    private final float WH_RATION_ORIGINAL = -1.0f;
    private float last_wh_ratio = WH_RATION_ORIGINAL;

    public IYouTubeRelativeLayout(Context context) {
        this(context,null);
    }

    public IYouTubeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IYouTubeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.IYouTubeRelativeLayout);
        wh_ratio = ta.getFloat(R.styleable.IYouTubeRelativeLayout_wh_ratio, WH_RATION_ORIGINAL);
        // Seeding the remembered ratio with the XML value lets restoreRatio return to it even if
        // setRation was never called.
        last_wh_ratio = wh_ratio;
        fix_height = (int)ta.getDimension(R.styleable.IYouTubeRelativeLayout_fix_height,0.0f);

        ta.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wh_ratio == WH_RATION_ORIGINAL) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int oldWidthSpec = widthMeasureSpec;
        // Example: width 1080, ratio 2.0, fix_height 60 gives 1080 / 2.0 + 60 = 600; with a max
        // height of 500 the height becomes 500 and the width spec shrinks to (500 - 60) * 2.0 =
        // 880 exactly, keeping the ratio.
        int height = (int)(MeasureSpec.getSize(widthMeasureSpec) / wh_ratio) + fix_height;
        if (height > this.getMaxHeight()) {
            height = this.getMaxHeight();
            oldWidthSpec = MeasureSpec.makeMeasureSpec((int)((height - fix_height) * wh_ratio), MeasureSpec.EXACTLY);

        }
        // Despite its name, this holds the exact height spec passed as the second argument below.
        int width = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(oldWidthSpec, width);
    }

    public int getFixHeight() {
        return fix_height;
    }

    public void resetDefaultRatio() {
        // Only a real ratio is remembered, so a second call does not overwrite the saved ratio
        // with -1; no layout is requested here, so the change shows at the next measure pass.
        if (wh_ratio != WH_RATION_ORIGINAL) {
            last_wh_ratio = wh_ratio;
        }
        wh_ratio = WH_RATION_ORIGINAL;
    }

    public void restoreRatio() {
        wh_ratio = last_wh_ratio;
        requestLayout();
    }

    public void setRation(float ratio){
        wh_ratio = ratio;
        last_wh_ratio = wh_ratio;
        requestLayout();
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }
}
