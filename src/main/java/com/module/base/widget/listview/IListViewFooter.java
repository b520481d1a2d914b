package com.module.base.widget.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.module.base.R;

/**
 * The load-more footer of the lists: a spinner and a hint. loading() while a page is requested,
 * normal() when it can load again, noMore() at the end. IRecyclerView adds one itself; other
 * screens create or inflate it (it builds its own children, so a layout may use it empty).
 */
public class IListViewFooter extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView hintView;
    private boolean loading = false;

    public IListViewFooter(Context context) {
        this(context, null);
    }

    public IListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        setMinimumHeight(height);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintView.setGravity(Gravity.CENTER);
        hintView.setCompoundDrawablePadding(height / 8);
        hintView.setText(R.string.xlistview_footer_hint_normal);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = height / 6;
        addView(hintView, textParams);
    }

    public void loading() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText(R.string.xlistview_footer_hint_loading);
        hintView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void normal() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        hintView.setText(R.string.xlistview_footer_hint_normal);
        hintView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void noMore() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        hintView.setText(R.string.xlistview_footer_hint_all_no_click);
        hintView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Replaces the hint, with an optional drawable on its right; the spinner stops.
     */
    public void setHint(CharSequence text, Drawable rightDrawable) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        hintView.setText(text);
        hintView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    }

    /**
     * True between loading() and the next hint.
     */
    public boolean isLoading() {
        return loading;
    }

    public void setHintColor(int color) {
        hintView.setTextColor(color);
    }

    public CharSequence getHint() {
        return hintView.getText();
    }
}
