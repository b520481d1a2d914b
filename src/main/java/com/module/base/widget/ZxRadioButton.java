/*
 * A tab radio button whose top compound drawable switches between a menu icon and a loading
 * drawable. showLoading shows the loading drawable and animates its level from 0 to 10000 every
 * second without end. cancelLoading stops the animation and leaves the loading drawable at level
 * 0, while showMenu restores the menu icon. A byte state records which of the three was last
 * requested, so drawable swaps and reattachment can reapply it. The loading drawable's bounds come
 * from the menu icon's bounds, or else from the static sizes set by initIconWidthHeight.
 */
package com.module.base.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.module.base.R;

public class ZxRadioButton extends AppCompatRadioButton {
    private static final byte LOADING = 0x01;
    private static final byte LOADED = 0x02;
    private static final byte NORMAL = 0x03;

    private Drawable mLoadingSrc;
    private Drawable mMenuSrc;

    /**
     * Starts at 0, which matches none of the constants, so a drawable swap before any show call
     * does not redisplay anything.
     */
    private byte state;
    private ObjectAnimator objectAnimator;

    /**
     * Static fallback size in pixels, used only by buttons constructed afterwards whose menu icon
     * has empty bounds.
     */
    public static void initIconWidthHeight(int width, int height) {
        tab_icon_width = width;
        tab_icon_height = height;
    }

    private static int tab_icon_width=0, tab_icon_height=0;//单位像素

    /**
     * Reads no attributes, so no loading drawable is set and mMenuSrc stays null until
     * onMenuSrcChanged.
     */
    public ZxRadioButton(Context context) {
        super(context);
    }

    public ZxRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZxRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ZxRadioButton);
        mLoadingSrc = ta.getDrawable(R.styleable.ZxRadioButton_loading_src);
        // Index 1 of getCompoundDrawables is the top drawable.
        mMenuSrc = getCompoundDrawables()[1];

        int mTabIconWidth = mMenuSrc != null ? mMenuSrc.getBounds().width() : 0;
        int mTabIconHeight = mMenuSrc != null ? mMenuSrc.getBounds().height() : 0;

        // Each dimension falls back separately, so a menu icon 0 px wide but 40 px tall takes only
        // the width from the static size.
        if (mTabIconWidth == 0)
            mTabIconWidth = tab_icon_width;
        if (mTabIconHeight == 0)
            mTabIconHeight = tab_icon_height;
        if (mLoadingSrc != null)
            mLoadingSrc.setBounds(0, 0, mTabIconWidth, mTabIconHeight);
        ta.recycle();
    }

    public void showLoading(String menuText) {
        setText(menuText);
        setCompoundDrawables(null, mLoadingSrc, null, null);

        if (objectAnimator == null) {
            // The animator calls setLevel on the drawable captured here, which is why
            // onLoadingSrcChanged discards it. 10000 is the highest Drawable level.
            objectAnimator = ObjectAnimator.ofInt(mLoadingSrc, "level", 0, 10000);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(1000);
            objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }

        // state becomes LOADING only when the animation is started here; if it is already running,
        // the call just updates the text and drawable.
        if (objectAnimator != null && !objectAnimator.isRunning()) {
            objectAnimator.start();
            state = LOADING;
        }
    }

    public void cancelLoading(String menuText) {
        state = LOADED;
        setText(menuText);
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.cancel();
        }

        // Resets the level so the loading drawable shows its first frame while stopped.
        mLoadingSrc.setLevel(0);
        setCompoundDrawables(null, mLoadingSrc, null, null);

    }

    public void showMenu(String menuText) {
        state = NORMAL;
        setText(menuText);
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.cancel();
        }

        mLoadingSrc.setLevel(0);
        setCompoundDrawables(null, mMenuSrc, null, null);
    }

    public void onMenuSrcChanged(Drawable drawable) {
        mMenuSrc = drawable;
        // Redisplays only while the menu icon is showing; in other states the new icon waits for
        // the next showMenu.
        if (state == NORMAL) {
            showMenu(getText().toString());
        }
    }

    public void onLoadingSrcChanged(Drawable drawable) {
        mLoadingSrc = drawable;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        // Clearing the animator makes showLoading build a new one that targets the new drawable.
        objectAnimator = null;
        if (state == LOADING) {
            showLoading(getText().toString());
        } else if (state == LOADED) {
            cancelLoading(getText().toString());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animation after reattaching, since onDetachedFromWindow cancels it without
        // changing state.
        if (state == LOADING) {
            showLoading(getText().toString());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator.removeAllListeners();
        }
        if (mLoadingSrc != null) {
            // Clearing the callbacks detaches both drawables from this view; a later
            // setCompoundDrawables sets them again.
            mLoadingSrc.setCallback(null);
        }
        if (mMenuSrc != null) {
            mMenuSrc.setCallback(null);
        }
    }
}
