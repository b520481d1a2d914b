/*
 * Binds the title view and back button from an Activity's own layout, and finishes the Activity
 * when the back button is tapped. It works only if the context is an Activity whose content
 * already holds top_title and top_left. Otherwise the fields stay null and setTitle does nothing.
 */
package com.module.base.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.module.base.R;

public class CommonNavigationBar implements View.OnClickListener {

    private Activity activity;
    private TextView titleView;
    private ImageButton leftButton;

    public CommonNavigationBar(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // findViewById runs here, so the bar must be built after the Activity's setContentView.
        initViews();
    }

    public void initViews() {
        if (activity != null) {
            titleView = (TextView) activity.findViewById(R.id.top_title);
            leftButton = (ImageButton) activity.findViewById(R.id.top_left);
            leftButton.setOnClickListener(this);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // activity is non-null here, because the listener is only registered when an Activity was
        // found.
        if (v.getId() == R.id.top_left) {
            activity.finish();
        }
    }
}
