/*
 * Holds one process-wide ExoPlayer together with the track selector and load control it was built
 * with. getInstance creates the singleton; getPlayer builds the player on its first call and
 * returns that same player afterwards. loadControl, trackSelector and trackSelectorParameters stay
 * null until getPlayer has run, so callers must call getPlayer before touching them.
 */
package com.module.news.video.player;

import android.content.Context;

import com.alnedex.exoplayer.view.ILoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * The one video player that the news player pages share, with its load control, track selector
 * and the selector's parameters. The player is made on the first getPlayer and kept for the
 * following pages.
 */
public class SimpleExoPlayerGlobe {

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static SimpleExoPlayerGlobe instance;

    private final Context context;
    private SimpleExoPlayer player;

    public ILoadControl loadControl;
    public DefaultTrackSelector trackSelector;
    public DefaultTrackSelector.Parameters trackSelectorParameters;

    private SimpleExoPlayerGlobe(Context context) {
        // The application context is kept, so the singleton never holds an activity; the context
        // passed to later getInstance calls is ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized SimpleExoPlayerGlobe getInstance(Context context) {
        if (instance == null) {
            instance = new SimpleExoPlayerGlobe(context);
        }
        return instance;
    }

    public SimpleExoPlayer getPlayer() {
        // Parameters, selector, load control and player are all created here together and only
        // once; the selector receives the shared bandwidth meter for its adaptive choices.
        if (player == null) {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
            trackSelector.setParameters(trackSelectorParameters);
            loadControl = new ILoadControl();
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector, loadControl);
        }
        return player;
    }
}
