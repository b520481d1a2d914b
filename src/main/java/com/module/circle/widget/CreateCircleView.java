package com.module.circle.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The floating "write a post" button of a circle's page; it is disabled while the editor opens.
 */
public class CreateCircleView extends AppCompatImageView {

    public CreateCircleView(Context context) {
        super(context);
    }

    public CreateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
