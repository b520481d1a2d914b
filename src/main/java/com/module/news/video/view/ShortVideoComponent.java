/*
 * Builds the guide overlay's hint fresh on each getView call. It is a white TextView at 16sp, made
 * from the inflater's context, showing the swipe-up text.
 */
package com.module.news.video.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.module.base.widget.guideview.Component;
import com.module.news.R;

/**
 * The short-video guide's hint: swipe up for the next video.
 */
public class ShortVideoComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        TextView hint = new TextView(inflater.getContext());
        hint.setText(R.string.news_short_video_guide);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(16);
        return hint;
    }
}
