/*
 * Starts the full-screen video and GIF player activities, or builds intents for them, by packing
 * the given values into one ExoVideoInfo stored under the extra key mExoVideoInfo.
 * startExoVideoPlayer reuses createPlayerIntent, while startGifPlayer fills the same fields itself
 * and targets the GIF activity. createIntent delegates to createIntentWithParcelable, whose
 * intents carry no target class.
 */
package com.alnedex.exoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.alnedex.exoplayer.player.ExoVideoPlayerActivity;
import com.alnedex.exoplayer.player.ExoVideoPlayerGifActivity;
import com.alnedex.exoplayer.player.bean.ExoVideoInfo;

/**
 * 全屏播放
 */
public final class ExoController {

    /**
     * 全屏播放
     */
    public static void startExoVideoPlayer(Activity context, String url, int position, int index,
                                           String title, int like, int videodefiniton, long adPosition) {
        context.startActivity(createPlayerIntent(context, url, position, index, title, like, videodefiniton, adPosition));
        // overridePendingTransition must follow startActivity directly so that the custom
        // animation applies to this launch.
        context.overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
    }

    /**
     * 打开GIF播放页面
     */
    public static void startGifPlayer(Activity context, String url, int position, int index,
                                           String title, int like, int videodefiniton, long adPosition) {
        // Fills the fields with the same parameter-to-setter pairing as createPlayerIntent; both
        // places must change together if that pairing changes.
        ExoVideoInfo info = new ExoVideoInfo();
        info.setUrl(url);
        info.setVideoWidth(position);
        info.setVideoHeight(index);
        info.setCoverUrl(title);
        info.setWidth(like);
        info.setHeight(videodefiniton);
        info.setAdPosition(adPosition);
        Intent intent = new Intent(context, ExoVideoPlayerGifActivity.class);
        intent.putExtra("mExoVideoInfo", info);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
    }



    /**
     * 创建全屏播放页面的intent
     *
     * @return intent
     */
    public static Intent createPlayerIntent(Activity context, String url, int position, int index, String title, int like, int videodefiniton, long adPosition) {
        ExoVideoInfo info = new ExoVideoInfo();
        info.setUrl(url);
        info.setVideoWidth(position);
        info.setVideoHeight(index);
        info.setCoverUrl(title);
        info.setWidth(like);
        info.setHeight(videodefiniton);
        info.setAdPosition(adPosition);
        Intent intent = new Intent(context, ExoVideoPlayerActivity.class);
        intent.putExtra("mExoVideoInfo", info);
        return intent;
    }

    /**
     * 创建携带视频信息的intent
     *
     * @return intent
     */
    public static Intent createIntent(String url, int position, int index, String title, int like, int videodefiniton, long adPosition) {
        // Passing null leaves the extra data of ExoVideoInfo unset on this path.
        return createIntentWithParcelable(url, position, index, title, like, videodefiniton, adPosition, null);
    }

    /**
     * 创建携带视频信息及附加数据的intent
     *
     * @return intent
     */
    public static Intent createIntentWithParcelable(String url, int position, int index, String title, int like, int videodefiniton, long adPosition, Parcelable parcelable) {
        ExoVideoInfo info = new ExoVideoInfo();
        info.setUrl(url);
        info.setVideoWidth(position);
        info.setVideoHeight(index);
        info.setCoverUrl(title);
        info.setWidth(like);
        info.setHeight(videodefiniton);
        info.setAdPosition(adPosition);
        info.setData(parcelable);
        // No component is set, so the caller must choose the target, for example with setClass, or
        // use the intent as result data.
        Intent intent = new Intent();
        intent.putExtra("mExoVideoInfo", info);
        return intent;
    }


}
