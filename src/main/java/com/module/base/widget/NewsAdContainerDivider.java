/*
 * A RelativeLayout holding one full-width child that serves as a news-list separator line. setType
 * picks that child's background, this container's padding, its visibility and a recorded line
 * height from the Type and the current night mode, then writes the height into the container's
 * layout params when it has any. getLineHeight returns the last height chosen, so callers can take
 * the divider's height into account.
 */
package com.module.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.module.base.R;
import com.module.base.skin.SkinHelper;

/**
 * 新闻 间隙线
 */

public class NewsAdContainerDivider extends RelativeLayout {
    private View lineV = null;
    private int lineHeight = 0; // 一根间隔线高度

    public NewsAdContainerDivider(Context context) {
        super(context);
        initView(context);
    }

    public NewsAdContainerDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The single child is created once per instance, and setType only swaps its background, so the
     * child exists before any setType call.
     */
    private void initView(Context context) {
        lineV = new View(context);
        addView(lineV, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * NULL and VIDEO hide the divider and record height 0. NORMAL shows a 1 px line with side
     * padding. SPECIAL uses the drawable's own intrinsic height with no padding, so a drawable 8
     * px tall gives lineHeight 8 and a layout height of 8.
     */
    public void setType(Type type) {
        switch (type) {
            case NULL:
                lineHeight = 0;
                setVisibility(GONE);
                break;
            case NORMAL:
                // Night mode is read at call time, so the drawable only follows a later skin
                // change once setType runs again.
                Drawable drawable = getResources().getDrawable(SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration);
                lineV.setBackground(drawable);
                lineHeight = 1;
                int padding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
                setPadding(padding, 0, padding, 0);
                setVisibility(VISIBLE);
                break;
            case VIDEO:
                lineHeight = 0;
                setVisibility(GONE);
                break;
            case SPECIAL:
                setVisibility(VISIBLE);
                drawable = getResources().getDrawable(SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_special_night : R.drawable.linear_itemdecoration_special);
                lineHeight = drawable.getIntrinsicHeight();
                lineV.setBackground(drawable);
                setPadding(0, 0, 0, 0);
                break;
        }
        // The selector background is set in every branch, including the hidden ones.
        setBackgroundResource(SkinHelper.isNightMode() ? R.drawable.skin_xz_fragment_item_selector_night : R.drawable.skin_xz_fragment_item_selector);
        // Before the view has layout params, for example before it is added to a parent, the
        // height is only recorded in lineHeight.
        if (getLayoutParams() != null)
            getLayoutParams().height = lineHeight;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Divider styles for setType, where each value takes its own branch.
     */
    public enum Type {
        NULL(-1),
        NORMAL(0),
        VIDEO(1),
        SPECIAL(2);

        private int code;

        Type(int code) {
            this.code = code;
        }
    }
}
