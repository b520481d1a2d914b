package com.module.base.widget.swipeback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swipe back for an activity: created in onCreate after setContentView, it moves the window's
 * content into a SlidingView, so that dragging it off to the right from the left edge closes the
 * page. The page is closed by its OnFinishListener when one is set, else the activity finishes.
 */
public class SlidingLayout {

    public interface OnFinishListener {
        void onFinish();
    }

    private final SlidingView slidingView;
    private OnFinishListener onFinishListener;

    public SlidingLayout(final Activity activity) {
        slidingView = new SlidingView(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        slidingView.setContent(content);
        decor.addView(slidingView, 0);
        slidingView.setOnSlideOutListener(new SlidingView.OnSlideOutListener() {
            @Override
            public void onSlideOut() {
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                } else {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    public SlidingView getSlidingView() {
        return slidingView;
    }

    public void setOnPageChangeListener(SlidingView.OnPageChangeListener listener) {
        slidingView.setOnPageChangeListener(listener);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }
}
