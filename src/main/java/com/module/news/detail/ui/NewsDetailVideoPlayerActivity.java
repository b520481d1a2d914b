package com.module.news.detail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.VideoInfo;
import com.alnedex.exoplayer.ExoController;
import com.module.news.R;
import com.module.news.video.ExoNewsVideoPlayerFragment;

/**
 * 资讯详情-视频 (link_type 32768): 新闻的视频 (list_video.url) 在 ExoNewsVideoPlayerFragment 中播放,
 * 它读取参数 "data" 中由 ExoController 建立的 intent (ExoVideoInfo, 附带该新闻)。
 */
public class NewsDetailVideoPlayerActivity extends NewsDetailBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_video_player_activity);
        Bundle extras = getIntent().getExtras();
        FlowNewsinfo newsInfo = null;
        if (extras != null) {
            extras.setClassLoader(FlowNewsinfo.class.getClassLoader());
            newsInfo = extras.getParcelable("extra_info");
        }

        TextView titleView = (TextView) findViewById(R.id.news_detail_video_title);
        if (newsInfo != null) {
            titleView.setText(newsInfo.title);
        }
        // The fragment keeps its own state across re-creation, so it is added only once.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putParcelable("data", buildPlayerIntent(newsInfo));
            ExoNewsVideoPlayerFragment fragment = new ExoNewsVideoPlayerFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.news_detail_video_container, fragment)
                    .commit();
        }
    }

    /** The player's intent for the news' video; without one the fragment finds no video and closes the page. */
    private Intent buildPlayerIntent(FlowNewsinfo newsInfo) {
        if (newsInfo == null || newsInfo.list_video == null) {
            return null;
        }
        VideoInfo videoInfo = newsInfo.list_video;
        int width = 0, height = 0;
        String imageUrl = "";
        if (videoInfo.thumbnail != null) {
            width = videoInfo.thumbnail.width;
            height = videoInfo.thumbnail.height;
            imageUrl = videoInfo.thumbnail.img_url;
        }
        return ExoController.createIntentWithParcelable(videoInfo.url, width, height, imageUrl, width, height, 0L, newsInfo);
    }
}
