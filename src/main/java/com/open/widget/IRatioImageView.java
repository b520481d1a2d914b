/*
 * Measures an ImageView so its height is width divided by ratio, rounded to nearest and capped by
 * maxHeight. setRatio and setMaxHeight request a layout so a change shows.
 */
package com.open.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by a width/height ratio, capped at a maximum height.
 * A ratio of 0 or less measures like a plain ImageView.
 */
public class IRatioImageView extends ImageView {

    private float ratio;
    /**
     * MAX_VALUE leaves the height uncapped until setMaxHeight is called.
     */
    private int maxHeight = Integer.MAX_VALUE;

    public IRatioImageView(Context context) {
        super(context);
    }

    public IRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        // Setting the same ratio again skips the relayout.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        // Also kept here, because the ratio path below sets the size itself and applies the cap on
        // its own.
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width has no usable size to derive a height from.
        if (ratio <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Width 300 with ratio 1.5 gives 300 / 1.5 + 0.5 = 200.5, so 200. The height spec is not
        // consulted.
        int height = (int) (width / ratio + 0.5f);
        if (height > maxHeight) {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }
}
