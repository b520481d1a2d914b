package com.misadex.api.ad;

import android.view.View;

/**
 * A click listener for the views of an ad; a click is handed on as onAdClick.
 */
public abstract class OnAdClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onAdClick(view);
    }

    public abstract void onAdClick(View view);
}
