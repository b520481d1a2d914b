/*
 * Callbacks an auto-play host implements to test views, supply their AutoPlayVideoInfo and receive
 * stop and progress events.
 */
package com.alnedex.exoplayer.autoplay;

import android.view.View;

/**
 * 用于自动播放的监听事件
 */
public interface IAutoPlayerListener {

    boolean isViewPlayable(View view);

    //获取视频播放器位置的信息
    AutoPlayVideoInfo findVideoInfo(Object version, boolean inVisible);

    void onVideoStop(Object data);

    void onVideoProgress(Object data, long duration);
}
