package com.module.news.detail.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.R;

/**
 * 资讯详情-视频 (link_type 32768): 播放新闻的视频 (list_video.url), 从 "play_process"
 * (列表中已播放的毫秒数) 处接着播放。
 */
public class NewsDetailVideoPlayerActivity extends NewsDetailBaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_video_player_activity);
        Bundle extras = getIntent().getExtras();
        FlowNewsinfo newsInfo = null;
        int playProcess = 0;
        if (extras != null) {
            extras.setClassLoader(FlowNewsinfo.class.getClassLoader());
            newsInfo = extras.getParcelable("extra_info");
            playProcess = extras.getInt("play_process", 0);
        }

        TextView titleView = (TextView) findViewById(R.id.news_detail_video_title);
        videoView = (VideoView) findViewById(R.id.news_detail_video_view);
        videoView.setMediaController(new MediaController(this));
        if (newsInfo != null) {
            titleView.setText(newsInfo.title);
            String videoUrl = newsInfo.list_video != null ? newsInfo.list_video.url : null;
            if (!TextUtils.isEmpty(videoUrl)) {
                videoView.setVideoURI(Uri.parse(videoUrl));
                if (playProcess > 0) {
                    videoView.seekTo(playProcess);
                }
                videoView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
