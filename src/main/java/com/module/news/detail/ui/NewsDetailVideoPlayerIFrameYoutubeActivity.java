/*
 * Builds an autoplaying YouTube embed address for the news video, taking its id from videoId or
 * else from list_video.video_id, and uses the news url when neither is set.
 */
package com.module.news.detail.ui;

import android.text.TextUtils;

/**
 * 资讯详情-YouTube 视频 (link_type 64, 用 IFrame 播放器): 在网页中播放新闻的 YouTube 视频,
 * 从 "play_process"(列表中已播放的毫秒数) 处接着播放。
 */
public class NewsDetailVideoPlayerIFrameYoutubeActivity extends NewsDetailH5Activity {

    @Override
    protected String getPageUrl() {
        if (newsInfo == null) return null;
        String videoId = newsInfo.videoId;
        if (TextUtils.isEmpty(videoId) && newsInfo.list_video != null) {
            videoId = newsInfo.list_video.video_id;
        }
        if (TextUtils.isEmpty(videoId)) {
            return newsInfo.url;
        }
        // Milliseconds become whole seconds: 95500 gives start=95.
        int playProcess = getIntent().getIntExtra("play_process", 0);
        return "https://www.youtube.com/embed/" + videoId + "?autoplay=1&start=" + (playProcess / 1000);
    }
}
