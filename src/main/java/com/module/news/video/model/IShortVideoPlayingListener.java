package com.module.news.video.model;

/**
 * The screen that plays short videos one after another: it tells which one is playing.
 */
public interface IShortVideoPlayingListener {

    /** The content id of the video playing, "" before the first. */
    String getCurrentContentId();
}
