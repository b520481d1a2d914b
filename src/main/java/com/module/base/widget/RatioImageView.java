package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.open.widget.IRatioImageView;

/**
 * The feed's ratio image view (large pictures, media page background): an IRatioImageView.
 */
public class RatioImageView extends IRatioImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
