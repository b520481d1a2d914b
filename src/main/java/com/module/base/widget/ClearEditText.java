/*
 * Edit box that shows a clear icon in its end compound-drawable slot only while it has focus and
 * holds text, and empties itself when that icon is tapped. It is its own focus listener and text
 * watcher; both paths call updateClearIcon, and a focus listener set from outside is stored and
 * called afterwards, so the icon logic is not replaced. onSkinChange picks the icon and colours
 * for day or night mode and also runs once from the constructor.
 */
package com.module.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.module.base.R;
import com.module.base.skin.SkinHelper;

/**
 * An edit box with a clear button at its end: the button shows while the box has focus and holds
 * text, and a tap on it empties the box. onSkinChange applies the day or night colours.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;
    private OnFocusChangeListener outerFocusListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Goes through super because the overridden setter below only stores the outer listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        onSkinChange();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Stored instead of installed, so onFocusChange keeps updating the icon and then forwards
        // the event.
        this.outerFocusListener = listener;
    }

    /**
     * Re-reads the clear icon and the text colours for the current day/night mode.
     */
    public void onSkinChange() {
        boolean night = SkinHelper.isNightMode();
        clearDrawable = ContextCompat.getDrawable(getContext(),
                night ? R.drawable.search_edit_clear_night : R.drawable.search_edit_clear);
        if (clearDrawable != null) {
            // setCompoundDrawables uses the bounds as given, so the drawable must be sized here or
            // it would not show.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        setTextColor(ContextCompat.getColor(getContext(),
                night ? R.color.search_edit_text_night : R.color.search_edit_text));
        setHintTextColor(ContextCompat.getColor(getContext(),
                night ? R.color.search_edit_hint_night : R.color.search_edit_hint));
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The start, top and bottom drawables are kept; only the end slot is toggled.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null end drawable means the icon is currently shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon's hit area runs from where the total right padding (icon plus its padding)
            // begins to the inner edge of the plain right padding.
            int start = getWidth() - getTotalPaddingRight();
            if (event.getX() >= start && event.getX() <= getWidth() - getPaddingRight()) {
                // The release still reaches the normal handling before the text is emptied.
                super.onTouchEvent(event);
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearIcon();
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips while no icon is loaded, before onSkinChange has run or when the resource resolved
        // to null.
        if (clearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
