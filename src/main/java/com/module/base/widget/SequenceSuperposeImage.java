/*
 * Lays out a horizontal row of circular avatar images that overlap, each image after the first
 * advancing by 80% of its width. The row is centred horizontally and each image vertically.
 * setUrlList rebuilds the children from image URLs, and onMeasure forces every child to an
 * iconSize square and accumulates totalWidth, which onLayout reads to centre the row.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUtil;

import java.util.List;

/**
 * 功能: 带头像边框的图片
 */

public class SequenceSuperposeImage extends ViewGroup {
    private Context context;
    /**
     * The default is 28 dp, converted to pixels with the application context.
     */
    private int iconSize = DensityUtils.dp2px(BaseMainApplication.getInstance(), 28);
    /**
     * Written by onMeasure and read by onLayout, so layout relies on the preceding measure pass.
     */
    private int totalWidth = 0;

    public SequenceSuperposeImage(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SequenceSuperposeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SequenceSuperposeImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        int current = 0;
        int view_w = 0;
        // Centres the row. For example, a width of 200 and a totalWidth of 72 give startX 64.
        int startX = (getMeasuredWidth() - totalWidth)/2;
        for (int j = 0; j < getChildCount(); j++) {
            View childView = getChildAt(j);
            int child_w = childView.getMeasuredWidth();
            int child_h = childView.getMeasuredHeight();
            // With three 28 px images, the right edges are 28, 50 and 72 (22.4 truncated at each
            // step), and the left edges are 0, 22 and 44.
            if(j==0){
                current += child_w;
            }else {
                // each following image overlaps the previous one by 20%
                current = (int) (current + child_w * 0.8);
            }
            childView.layout(startX+view_w, (getMeasuredHeight() - child_h) / 2, startX + current, (getMeasuredHeight() + child_h) / 2);
            // view_w is the left offset of the next child, advanced by 80% of this child's width.
            view_w = (int) (view_w + child_w * 0.8);
        }
    }

    @Override
    protected void onMeasure(int i, int i1) {
        super.onMeasure(i, i1);
        int childSpecMode = MeasureSpec.getMode(i);
        int childSpecSize = MeasureSpec.getSize(i);

        int parentSpecMode = MeasureSpec.getMode(i1);
        int parentSpecSize = MeasureSpec.getSize(i1);

        for (int j = 0; j < getChildCount(); j++) {
            View childView = getChildAt(j);
            // Every child's layout params are replaced on each measure, so sizes set elsewhere are
            // overridden by iconSize.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(iconSize, iconSize);
            childView.setLayoutParams(layoutParams);
            measureChild(childView, i, i1);
            int child_w = childView.getMeasuredWidth();
            int child_h = childView.getMeasuredHeight();
            if (j == 0) {
                totalWidth = child_w;
            } else {
                // Uses the same 80% step and truncation as onLayout, so three 28 px images measure
                // 72 wide.
                totalWidth = (int) (totalWidth + child_w * 0.8);
            }
            // Without an EXACTLY height, the row is as tall as the last child. With no children
            // the loop never runs, so the height stays the spec size.
            parentSpecSize = parentSpecMode == MeasureSpec.EXACTLY ? parentSpecSize : child_h;
        }
        setMeasuredDimension(childSpecMode == MeasureSpec.EXACTLY ? childSpecSize : totalWidth, parentSpecSize);
    }

    public void setUrlList(List<String> list) {
        // When ListUtils.isEmpty reports the list as empty, the method returns before
        // removeAllViews, so the previous images stay.
        if (ListUtils.isEmpty(list))
            return;
        removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            CircleImageView imageView = new CircleImageView(context);
            imageView.setBorderWidth(DensityUtils.dp2px(context, 1));
            CircleUtil.loadImage(context, imageView, list.get(i));
            addView(imageView);
        }
    }

    /**
     * Takes effect at the next measure, since onMeasure reapplies iconSize to every child.
     */
    public void setSize(int size){
        this.iconSize = size;
    }
}
