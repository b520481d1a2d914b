package com.module.base.router.controller;

import android.content.Context;
import android.content.Intent;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;

/**
 * The news module's short-video player (NewsShortVideoDetailActivity) as the other modules open
 * it: a list of short videos (display 2097152), the page they came from and the position in it.
 * The activity is named, not linked, so the base module needs no link to the news module; the
 * extras are the ones it reads.
 */
public class NewsContract {

    private static final String SHORT_VIDEO_ACTIVITY = "com.module.news.video.NewsShortVideoDetailActivity";

    private static NewsContract instance;

    public static synchronized NewsContract getInstance() {
        if (instance == null) {
            instance = new NewsContract();
        }
        return instance;
    }

    /**
     * Plays the videos from the first; no page or position is passed on.
     */
    public void openShortVideo(Context context, ArrayList<FlowNewsinfo> list) {
        Intent intent = new Intent().setClassName(context, SHORT_VIDEO_ACTIVITY);
        intent.putParcelableArrayListExtra("Key_bundle_flow", list);
        context.startActivity(intent);
    }

    public void openShortVideo(Context context, ArrayList<FlowNewsinfo> list, String pageName, int position) {
        context.startActivity(createNewsListIntent(context, list, pageName, position));
    }

    public Intent createNewsListIntent(Context context, ArrayList<FlowNewsinfo> list, String pageName, int position) {
        Intent intent = new Intent().setClassName(context, SHORT_VIDEO_ACTIVITY);
        intent.putParcelableArrayListExtra("Key_bundle_flow", list);
        intent.putExtra("Key_bundle_class", pageName);
        intent.putExtra("Key_bundle_position", position);
        return intent;
    }
}
