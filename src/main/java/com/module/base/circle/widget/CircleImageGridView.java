package com.module.base.circle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.module.base.circle.post.ui.widget.PlayImageView;

/**
 * The images (or the video cover) of a post: one image alone, else a grid of three columns.
 * A lone image is as wide as a share of the parent (setMax_width_of_parent_ration, all of it by
 * default) and as high as its ratio gives (setFixedWidthRatioHeight, else
 * setSingleImageWidthRatio, else square). Grid cells are square, or of the fixed ratio when one is
 * set.
 */
public class CircleImageGridView extends ViewGroup implements View.OnClickListener {

    public interface OnItemClickListener {
        /**
         * @param index the clicked image's index
         */
        void onItemClick(CircleImageGridView parent, int index);
    }

    private static final int COLUMNS = 3;

    private final int spacing;
    private int itemCount;
    // width / height of the cells when above 0
    private float fixedWidthRatioHeight = -1f;
    // width / height of a lone image when above 0
    private float singleImageWidthRatio = -1f;
    // share of the parent's width a lone image takes
    private float maxWidthOfParentRatio = 1f;
    private OnItemClickListener itemClickListener;

    public CircleImageGridView(Context context) {
        this(context, null);
    }

    public CircleImageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shows count cells (0 hides the grid's content); the cells are kept and reused.
     */
    public void setItemCount(int count) {
        itemCount = Math.max(0, count);
        while (getChildCount() < itemCount) {
            PlayImageView imageView = new PlayImageView(getContext());
            imageView.setOnClickListener(this);
            addView(imageView);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i < itemCount ? VISIBLE : GONE);
        }
        requestLayout();
    }

    /**
     * @return the cell at index, or null beyond the shown cells
     */
    public PlayImageView getImageView(int index) {
        if (index < 0 || index >= itemCount) {
            return null;
        }
        return (PlayImageView) getChildAt(index);
    }

    /**
     * Clears the shown cells' images and marks before they are bound again.
     */
    public void resetItems() {
        for (int i = 0; i < itemCount; i++) {
            PlayImageView imageView = (PlayImageView) getChildAt(i);
            imageView.setImageDrawable(null);
            imageView.setColorFilter(null);
            imageView.setVideo(false);
        }
    }

    /**
     * @param ratio width / height of the cells, 0 or below for none
     */
    public void setFixedWidthRatioHeight(float ratio) {
        this.fixedWidthRatioHeight = ratio;
        requestLayout();
    }

    /**
     * @param ratio width / height of a lone image (its picture's size), 0 or below for square
     */
    public void setSingleImageWidthRatio(float ratio) {
        this.singleImageWidthRatio = ratio;
        requestLayout();
    }

    /**
     * @param ratio share of the parent's width a lone image takes
     */
    public void setMax_width_of_parent_ration(float ratio) {
        this.maxWidthOfParentRatio = ratio;
        requestLayout();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, indexOfChild(view));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        if (itemCount == 0 || contentWidth <= 0) {
            setMeasuredDimension(width, getPaddingTop() + getPaddingBottom());
            return;
        }
        int cellWidth;
        int cellHeight;
        if (itemCount == 1) {
            cellWidth = Math.round(contentWidth * maxWidthOfParentRatio);
            float ratio = fixedWidthRatioHeight > 0 ? fixedWidthRatioHeight
                    : (singleImageWidthRatio > 0 ? singleImageWidthRatio : 1f);
            cellHeight = Math.round(cellWidth / ratio);
        } else {
            cellWidth = (contentWidth - spacing * (COLUMNS - 1)) / COLUMNS;
            cellHeight = fixedWidthRatioHeight > 0 ? Math.round(cellWidth / fixedWidthRatioHeight) : cellWidth;
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < itemCount; i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        int rows = itemCount == 1 ? 1 : (itemCount + COLUMNS - 1) / COLUMNS;
        int height = rows * cellHeight + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < itemCount; i++) {
            View child = getChildAt(i);
            int column = itemCount == 1 ? 0 : i % COLUMNS;
            int row = itemCount == 1 ? 0 : i / COLUMNS;
            int left = getPaddingLeft() + column * (child.getMeasuredWidth() + spacing);
            int top = getPaddingTop() + row * (child.getMeasuredHeight() + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
