/*
 * Gives one TextView long-press text selection: the whole text is highlighted with a span, a start
 * and an end handle are shown in popups below the text, and a copy/share/search menu appears above
 * the start. Dragging a handle calls select to move one end, then repositions both handles;
 * lifting it shows the menu again. mStart and mEnd hold the range, with -1 meaning no selection,
 * and every drawing step reads them. hideMenu dismisses all popups, removes the span and resets
 * the range; a long press, a menu tap and the view detaching each call it.
 */
package com.module.base.widget.selectedText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.module.base.R;
import com.module.base.widget.SelectionTextView;

/**
 * Text selection on one TextView: a long press selects its whole text (highlighted in the selected
 * colour), shows a start and an end handle that can be dragged to narrow or widen the selection,
 * and a menu above it with copy, share and search, which hand the selected text to the menu click
 * listener. A menu action, hideMenu or the view leaving the window ends the selection.
 */
public class SelectableTextHelper {

    private static final int DEFAULT_SELECTED_COLOR = 0xFFAFE1F4;
    private static final int DEFAULT_HANDLE_COLOR = 0xFF1E88E5;
    private static final int DEFAULT_MENU_COLOR = 0xE6333333;

    /**
     * The view is owned by its caller; this helper only registers listeners on it and changes its
     * text spans.
     */
    private final TextView mTextView;
    private final Context mContext;
    private final int mSelectedColor;
    private final int mCursorHandleColor;
    private final int mCursorHandleSize;
    private final int mMenuBackgroundColor;

    private SelectionTextView.MenuClickListener mMenuClickListener;
    /**
     * One span is reused for every selection, so setting it again moves the highlight rather than
     * adding a second one.
     */
    private BackgroundColorSpan mSpan;
    /**
     * -1 in both means no selection; select always stores them ordered, with mStart no greater
     * than mEnd.
     */
    private int mStart = -1;
    private int mEnd = -1;
    private float mTouchX;
    private float mTouchY;
    private PopupWindow mMenu;
    /**
     * Both handles are created together in showHandles, so a non-null start handle means the end
     * handle exists too.
     */
    private CursorHandle mStartHandle;
    private CursorHandle mEndHandle;

    /**
     * Package-private: it is built by the Builder below or by SelectableTextBetaHelper.
     */
    SelectableTextHelper(TextView textView, int selectedColor, int cursorHandleColor, int cursorHandleSize,
                         int menuBackgroundColor) {
        mTextView = textView;
        mContext = textView.getContext();
        mSelectedColor = selectedColor;
        mCursorHandleColor = cursorHandleColor;
        mCursorHandleSize = cursorHandleSize;
        mMenuBackgroundColor = menuBackgroundColor;
        init();
    }

    /**
     * These calls replace any touch or long-click listener already set on the view, because a view
     * holds only one of each.
     */
    private void init() {
        mTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchX = event.getX();
                mTouchY = event.getY();
                // Returning false leaves the event to the view itself, so its long-click detection
                // still runs.
                return false;
            }
        });
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSelection();
                return true;
            }
        });
        mTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Ends the selection once the view leaves the window, so no popup stays on screen
                // without its view.
                hideMenu();
            }
        });
    }

    public void setMenuClickListener(SelectionTextView.MenuClickListener listener) {
        mMenuClickListener = listener;
    }

    /**
     * True both when the menu was never built and when it is built but not showing.
     */
    public boolean isMenuHidden() {
        return mMenu == null || !mMenu.isShowing();
    }

    /**
     * Hides the menu and the handles and removes the highlight.
     */
    public void hideMenu() {
        if (mMenu != null) {
            mMenu.dismiss();
        }
        if (mStartHandle != null) {
            mStartHandle.dismiss();
            mEndHandle.dismiss();
        }
        // The text may have been replaced by a plain string since the span was set; only a
        // Spannable can hold a span to remove.
        if (mSpan != null && mTextView.getText() instanceof Spannable) {
            ((Spannable) mTextView.getText()).removeSpan(mSpan);
        }
        // Resetting the range here is why menu clicks must read the selected text before calling
        // this method.
        mStart = -1;
        mEnd = -1;
    }

    private void showSelection() {
        // With no layout (the view not yet measured) neither the handles nor the menu could be
        // placed.
        if (mTextView.getText().length() == 0 || mTextView.getLayout() == null) {
            return;
        }
        // Clears any earlier selection first, so a second long press starts again from the whole
        // text.
        hideMenu();
        select(0, mTextView.getText().length());
        showHandles();
        showMenu();
    }

    private String getSelectedText() {
        // Returns "" when nothing is selected, or when the text has become shorter than the stored
        // end, so subSequence can't go out of range.
        if (mStart < 0 || mEnd > mTextView.getText().length()) {
            return "";
        }
        return mTextView.getText().subSequence(mStart, mEnd).toString();
    }

    private void select(int start, int end) {
        // Orders the ends, so select(10, 3) stores the range 3 to 10.
        mStart = Math.min(start, end);
        mEnd = Math.max(start, end);
        if (!(mTextView.getText() instanceof Spannable)) {
            // Text set as a plain string can't hold spans; resetting it as SPANNABLE gives the
            // view a Spannable copy to highlight.
            mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        }
        Spannable text = (Spannable) mTextView.getText();
        if (mSpan == null) {
            mSpan = new BackgroundColorSpan(mSelectedColor);
        }
        // INCLUSIVE_EXCLUSIVE covers characters from mStart up to but not including mEnd, the same
        // range subSequence takes.
        text.setSpan(mSpan, mStart, mEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void showHandles() {
        if (mStartHandle == null) {
            mStartHandle = new CursorHandle(mContext, true);
            mEndHandle = new CursorHandle(mContext, false);
        }
        mStartHandle.show();
        mEndHandle.show();
    }

    private void showMenu() {
        // The menu and its three items are built once, on the first selection, and reused
        // afterwards.
        if (mMenu == null) {
            LinearLayout menu = new LinearLayout(mContext);
            menu.setOrientation(LinearLayout.HORIZONTAL);
            menu.setBackgroundColor(mMenuBackgroundColor);
            addMenuItem(menu, R.string.misc_select_copy, 0);
            addMenuItem(menu, R.string.misc_select_share, 1);
            addMenuItem(menu, R.string.misc_select_search, 2);
            // The numbers 0, 1 and 2 passed to addMenuItem pick copyText, shareText and searchText
            // in the click handler.
            mMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mMenu.setClippingEnabled(false);
        }
        int[] location = new int[2];
        mTextView.getLocationInWindow(location);
        Layout layout = mTextView.getLayout();
        int line = layout.getLineForOffset(mStart);
        int x = location[0] + mTextView.getPaddingLeft() + (int) layout.getPrimaryHorizontal(mStart);
        // Puts the menu 44 dp above the top of the line that holds mStart, at the start
        // character's x.
        int y = location[1] + mTextView.getPaddingTop() + layout.getLineTop(line) - dp(44);
        // Negative coordinates are clamped to 0, so for a selection starting on the first line
        // near the top of the window the menu sits at the window edge instead.
        mMenu.showAtLocation(mTextView, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    private void addMenuItem(LinearLayout menu, int textRes, final int action) {
        TextView item = new TextView(mContext);
        item.setText(textRes);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setPadding(dp(12), dp(10), dp(12), dp(10));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before hideMenu, which resets mStart and mEnd; the other order
                // would always hand "" to the listener.
                String text = getSelectedText();
                hideMenu();
                if (mMenuClickListener == null) {
                    return;
                }
                if (action == 0) {
                    mMenuClickListener.copyText(text);
                } else if (action == 1) {
                    mMenuClickListener.shareText(text);
                } else {
                    mMenuClickListener.searchText(text);
                }
            }
        });
        menu.addView(item);
    }

    /**
     * Converts dp to whole pixels, truncating: 44 dp at density 2.75 is 121 px.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * A round handle under the start or end of the selection; dragging it moves that end to the
     * character under the finger.
     */
    private class CursorHandle extends View {
        private final boolean mIsStart;
        private final PopupWindow mPopup;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CursorHandle(Context context, boolean isStart) {
            super(context);
            mIsStart = isStart;
            mPaint.setColor(mCursorHandleColor);
            mPopup = new PopupWindow(this, mCursorHandleSize, mCursorHandleSize);
            mPopup.setClippingEnabled(false);
            mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = mCursorHandleSize / 2f;
            canvas.drawCircle(r, r, r, mPaint);
            // Squares one quarter of the circle into a corner that points at the character: the
            // top-right corner for the start handle, the top-left for the end.
            canvas.drawRect(mIsStart ? r : 0, 0, mIsStart ? mCursorHandleSize : r, r, mPaint);
        }

        private int[] position() {
            int offset = mIsStart ? mStart : mEnd;
            Layout layout = mTextView.getLayout();
            int line = layout.getLineForOffset(offset);
            int[] location = new int[2];
            mTextView.getLocationInWindow(location);
            // The start handle is moved left by its own width, so its pointed top-right corner
            // meets the start character; the end handle's top-left corner already meets the end.
            int x = location[0] + mTextView.getPaddingLeft() + (int) layout.getPrimaryHorizontal(offset)
                    - (mIsStart ? mCursorHandleSize : 0);
            // Placed at the bottom of the offset's line, so the handle hangs just below the text.
            int y = location[1] + mTextView.getPaddingTop() + layout.getLineBottom(line);
            return new int[]{x, y};
        }

        void show() {
            int[] p = position();
            if (mPopup.isShowing()) {
                // Moves the popup that is already showing; -1 for the width and height keeps its
                // size.
                mPopup.update(p[0], p[1], -1, -1);
            } else {
                mPopup.showAtLocation(mTextView, Gravity.NO_GRAVITY, p[0], p[1]);
            }
        }

        void dismiss() {
            mPopup.dismiss();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int[] location = new int[2];
                mTextView.getLocationOnScreen(location);
                Layout layout = mTextView.getLayout();
                // Subtracts the handle size because the finger is on the handle, which sits below
                // the text line it controls.
                int line = layout.getLineForVertical((int) event.getRawY() - location[1] - mTextView.getPaddingTop()
                        - mCursorHandleSize);
                int offset = layout.getOffsetForHorizontal(line, event.getRawX() - location[0] - mTextView.getPaddingLeft());
                // A drag that would make the ends meet or cross is ignored: with mStart 0 and mEnd
                // 10, dragging the start handle to 12 leaves the range 0 to 10.
                if (mIsStart && offset < mEnd) {
                    select(offset, mEnd);
                } else if (!mIsStart && offset > mStart) {
                    select(mStart, offset);
                }
                mStartHandle.show();
                mEndHandle.show();
                // The menu is hidden while a handle moves, and ACTION_UP shows it again at the new
                // start.
                if (mMenu != null && mMenu.isShowing()) {
                    mMenu.dismiss();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                showMenu();
            }
            return true;
        }
    }

    public static class Builder {
        private final TextView mTextView;
        private int mSelectedColor = DEFAULT_SELECTED_COLOR;
        private int mCursorHandleColor = DEFAULT_HANDLE_COLOR;
        private float mCursorHandleSizeInDp = 24;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setSelectedColor(int selectedColor) {
            mSelectedColor = selectedColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            mCursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            mCursorHandleColor = cursorHandleColor;
            return this;
        }

        /**
         * Converts the handle size from dp to whole pixels when building, e.g. 24 dp at density 3
         * is 72 px; the menu always gets the default colour.
         */
        public SelectableTextHelper build() {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCursorHandleSizeInDp,
                    mTextView.getResources().getDisplayMetrics());
            return new SelectableTextHelper(mTextView, mSelectedColor, mCursorHandleColor, size, DEFAULT_MENU_COLOR);
        }
    }
}
