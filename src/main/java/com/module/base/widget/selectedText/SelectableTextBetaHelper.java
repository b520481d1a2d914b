package com.module.base.widget.selectedText;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.module.base.widget.SelectionTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One selection setup shared by many text views (the rows of a list): bindTextView gives each view
 * the long-press selection of SelectableTextHelper with this helper's colours, cursor size and menu
 * background. A bound SelectionTextView wires its own copy/share/search actions through
 * setHelper(this); setMenuClickListener outside a bind applies to every bound view.
 */
public class SelectableTextBetaHelper {

    private final int mMenuBackgroundColor;
    private final int mSelectedColor;
    private final int mCursorSize;
    private final Map<TextView, WeakReference<SelectableTextHelper>> mHelpers = new WeakHashMap<>();
    private SelectionTextView.MenuClickListener mMenuClickListener;
    private SelectableTextHelper mBinding;

    private SelectableTextBetaHelper(int menuBackgroundColor, int selectedColor, int cursorSize) {
        mMenuBackgroundColor = menuBackgroundColor;
        mSelectedColor = selectedColor;
        mCursorSize = cursorSize;
    }

    /**
     * Called on every bind of a row: a view bound before keeps its helper, with its selection
     * ended.
     */
    public void bindTextView(TextView textView) {
        WeakReference<SelectableTextHelper> ref = mHelpers.get(textView);
        SelectableTextHelper helper = ref != null ? ref.get() : null;
        if (helper == null) {
            helper = new SelectableTextHelper(textView, mSelectedColor, mSelectedColor, mCursorSize, mMenuBackgroundColor);
            mHelpers.put(textView, new WeakReference<>(helper));
        } else {
            helper.hideMenu();
        }
        helper.setMenuClickListener(mMenuClickListener);
        if (textView instanceof SelectionTextView) {
            mBinding = helper;
            try {
                ((SelectionTextView) textView).setHelper(this);
            } finally {
                mBinding = null;
            }
        }
    }

    public void setMenuClickListener(SelectionTextView.MenuClickListener listener) {
        if (mBinding != null) {
            mBinding.setMenuClickListener(listener);
            return;
        }
        mMenuClickListener = listener;
        for (WeakReference<SelectableTextHelper> ref : new ArrayList<>(mHelpers.values())) {
            SelectableTextHelper helper = ref.get();
            if (helper != null) {
                helper.setMenuClickListener(listener);
            }
        }
    }

    /**
     * Ends the selection shown on any bound view.
     */
    public void dismiss() {
        for (WeakReference<SelectableTextHelper> ref : new ArrayList<>(mHelpers.values())) {
            SelectableTextHelper helper = ref.get();
            if (helper != null) {
                helper.hideMenu();
            }
        }
    }

    /**
     * Ends every selection and forgets the bound views.
     */
    public void destroy() {
        dismiss();
        mHelpers.clear();
        mMenuClickListener = null;
    }

    public static class Builder {
        private final Context mContext;
        private int mMenuBackgroundColor = 0xE6333333;
        private int mSelectedColor = 0xFFAFE1F4;
        private float mCursorSizeInDp = 24;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMenuBackgroundColor(int menuBackgroundColor) {
            mMenuBackgroundColor = menuBackgroundColor;
            return this;
        }

        /**
         * In dp.
         */
        public Builder setCursorSize(float cursorSize) {
            mCursorSizeInDp = cursorSize;
            return this;
        }

        public Builder setSelectedColor(int selectedColor) {
            mSelectedColor = selectedColor;
            return this;
        }

        public SelectableTextBetaHelper build() {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCursorSizeInDp,
                    mContext.getResources().getDisplayMetrics());
            return new SelectableTextBetaHelper(mMenuBackgroundColor, mSelectedColor, size);
        }
    }
}
