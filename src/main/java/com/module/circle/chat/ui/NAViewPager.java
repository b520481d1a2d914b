/*
 * A ViewPager that accepts only an NAViewPagerAdapter and reports long presses and confirmed
 * single taps to optional listeners. Every touch event first goes through a GestureDetector and is
 * then dispatched as usual, so the detector watches gestures without taking them from the pager or
 * its pages. An IllegalArgumentException raised while deciding whether to intercept is caught and
 * treated as not intercepting.
 */
package com.module.circle.chat.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.base.widget.XzViewPager;

public class NAViewPager extends XzViewPager {
    private Handler handler = new Handler(Looper.getMainLooper());
    private CommonLog log = LogFactory.createLog("Alnedex.NAViewPager");
    private boolean intercept = false;
    private GestureDetector gestureDetector;
    private NAViewPager.OverLongPressListener longPressListener;
    private NAViewPager.OverSingleClickListener singleClickListener;

    public final void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }


    public NAViewPager(@NonNull Context context) {
        super(context);
        // Created in both constructors, because dispatchTouchEvent uses it for every event.
        gestureDetector = new GestureDetector(context, new NAViewPagerGestureListener());
    }

    /**
     * Only this constructor enables static transformations.
     */
    public NAViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
        gestureDetector = new GestureDetector(context, new NAViewPagerGestureListener());
    }


    @Override
    public void setAdapter(@Nullable final PagerAdapter adapter) {
        // null also fails the instanceof check, so passing null to clear the adapter throws as
        // well.
        if (!(adapter instanceof NAViewPagerAdapter)) {
            throw new IllegalArgumentException("Must be NAViewPagerAdapter");
        }

        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {

            // Returning false leaves the event with the child views.
            return false;
        }
    }

    /**
     * Dispatch touch event to its child views.
     * Use a gesture detector here to handle LongPress, TapDown, TapConfirm events.
     *
     * @param ev The motion event to be dispatched.
     * @return True if the event was handled by the view, false otherwise.
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is only logged. The event always continues to super, so paging and
        // child touches work as usual.
        boolean gesture = gestureDetector.onTouchEvent(ev);
        log.i("MotionEvent dispatchTouchEvent:%s", gesture);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnOverLongPressListener(NAViewPager.OverLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void setOnOverSingleClickListener(NAViewPager.OverSingleClickListener listener) {
        this.singleClickListener = listener;
    }

    /**
     * Local gesture detector to handle LongPress, TapDown, TapConfirm events.
     */
    private class NAViewPagerGestureListener extends GestureDetector.SimpleOnGestureListener {
        public NAViewPagerGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            log.i("onDown motion event: %s", e.getAction());
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            log.i("onSingleTapUp motion event: %s", e.getAction());

            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            log.i("onLongPress motion event: %s", e.getAction());
            // The listener runs before the base handler. With no listener set, the press is only
            // logged.
            if (longPressListener != null) longPressListener.onLongPress2();
            super.onLongPress(e);
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            log.i("onSingleTapConfirmed motion event: %s", e.getAction());
            // Fires only once the detector has ruled out a double tap, so a double tap does not
            // reach the listener.
            if (singleClickListener != null)
                singleClickListener.onSingleClick();
            return true;
        }

    }

    /**
     * Long press listener.
     */
    public interface OverLongPressListener {
        void onLongPress2();
    }

    /**
     * Tap confirm listener.
     */
    public interface OverSingleClickListener {
        void onSingleClick();
    }
}
