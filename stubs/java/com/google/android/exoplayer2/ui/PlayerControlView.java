package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoPlayer 2.8's PlayerControlView (that ExoPlayer line is not served):
 * the playback controls view, here only with the visibility listener the app implements.
 */
public class PlayerControlView extends FrameLayout {

    /** Told when the controls are shown or hidden (View.VISIBLE / View.GONE). */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
