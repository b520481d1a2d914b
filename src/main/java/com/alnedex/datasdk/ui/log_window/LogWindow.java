/*
 * Debug overlay: addLog appends each event's JSON as one line to a TextView inside this
 * ScrollView, dropping the oldest line past MAX_LINES and scrolling to the end; once
 * setWindowParams has supplied the overlay's layout params, two-finger moves shift it vertically
 * through WindowManager.
 */
package com.alnedex.datasdk.ui.log_window;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Debug overlay listing the reported events, newest at the bottom. Dragging moves the window.
 */
public class LogWindow extends ScrollView {

    private static final int MAX_LINES = 200;

    private final TextView textView;
    private WindowManager.LayoutParams windowParams;
    private int lineCount;
    private float lastRawY;

    public LogWindow(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        textView = new TextView(context);
        textView.setTextColor(Color.GREEN);
        textView.setTextSize(10);
        addView(textView);
    }

    public void setWindowParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    public void addLog(JSONObject jsonObject) {
        // At 200 lines the text up to the first newline goes, so the new line leaves 200; with no
        // newline everything is cleared.
        if (lineCount >= MAX_LINES) {
            CharSequence text = textView.getText();
            int firstBreak = text.toString().indexOf('\n');
            textView.setText(firstBreak >= 0 ? text.subSequence(firstBreak + 1, text.length()) : "");
            lineCount--;
        }
        textView.append(jsonObject.toString() + "\n");
        lineCount++;
        // Posted so the scroll runs after the new text is laid out.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_DOWN);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (windowParams != null && ev.getPointerCount() == 2) {
            // two fingers drag the window, one finger scrolls the log
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Moves by the change since the last event: lastRawY 400 and rawY 430 give y +=
                // 30.
                windowParams.y += (int) (ev.getRawY() - lastRawY);
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(this, windowParams);
            }
            lastRawY = ev.getRawY();
            return true;
        }
        // Tracked on single-finger events too, so a drag's first move measures from the last
        // touch.
        lastRawY = ev.getRawY();
        return super.onTouchEvent(ev);
    }
}
