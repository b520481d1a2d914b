/*
 * Auto-plays one muted, looping video at a time inside a RecyclerView, and asks an
 * IAutoPlayerListener which item to play whenever scrolling goes idle or the first playable child
 * attaches. Attaching to a fragment or an activity registers the object as a lifecycle observer.
 * Lifecycle events then start or release playback, and which event does which depends on whether
 * the SDK level is above 23. playBestItem gets the video info from the listener, releases the
 * previous player, inflates a player layout into the item's container and builds a SimpleExoPlayer
 * whose media source type is inferred from the URL. Track parameters and the resume window survive
 * stopAndRelease in fields and are reused when startPlayback builds the next player.
 */
package com.alnedex.exoplayer.autoplay.impl;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.exoplayer.ExoVirtualApplication;
import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.alnedex.exoplayer.cache.VideoCacheMgr;
import com.alnedex.exoplayer.view.ILoadControl;
import com.alnedex.exoplayer.view.IPlayerView2;
import com.open.widget.IRatioImageView;

import java.util.List;

/**
 * Implementing PlaybackPreparer lets the player view call preparePlayback when it needs the media
 * prepared again.
 */
public class Mp4AutoPlayer implements LifecycleObserver, PlaybackPreparer {
    /**
     * 滑动一段距离判定为有方向滚动
     */
    public static int scrollThresholdPx = DensityUtils.dp2px(ExoVirtualApplication.getInstance().getContext(), 15f);

    /**
     * One meter shared by every instance, so adaptive track selection and the chunk data sources
     * work from the same bandwidth estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter=new DefaultBandwidthMeter();

    /**
     * Stays null in activity mode, so isAutoPlayAllowed then checks only Wi-Fi; cleared in
     * onDestroy.
     */
    private Fragment fragment;
    private Context context;

    /**
     * Set by the first playable child attach so the delayed initial play is posted once; nothing
     * shown resets it.
     */
    private boolean started=false;
    /**
     * Main-looper handler for the delayed first play and the delayed stop in onPause.
     */
    private Handler handler=new Handler(Looper.getMainLooper());

    private IAutoPlayerListener playerListener;

    //滚动信息
    private boolean scrollingDown=true;

    //ui相关
    private IPlayerView2 playerView;
    /**
     * These three views are looked up again on every bindView, so they always belong to the most
     * recently inflated layout.
     */
    private IRatioImageView thumbnailView;
    private ProgressBar bufferingView;
    private TextView errorView;

    //player变量
    private boolean soundEnabled=true;
    /**
     * Latches true at the first STATE_READY of the current player, which changes when the
     * thumbnail is shown; stopAndRelease resets it.
     */
    private boolean ready=false;
    /**
     * ORed into soundEnabled and into playWhenReady when a player is built, then cleared once that
     * player exists.
     */
    private boolean needsReset=false;

    private String videoUrl;
    private String coverUrl;
    private float ratio;
    private int width;
    private int height;
    /**
     * The info's extra object; the equals check in playBestItem against it keeps an idle scroll
     * from restarting the item already playing.
     */
    private Object currentKey;
    /**
     * Set only once a ready player reports a positive length, and stopAndRelease does not clear
     * it, so once set it stays.
     */
    private long duration;
    /**
     * Posted by onPause on newer SDKs and removed by onResume or onStop, so a brief pause followed
     * by resume keeps the same player.
     */
    private Runnable stopRunnable=new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    /**
     * 自动播放
     */
    public void attachFragment(Fragment fragment, RecyclerView recyclerView, IAutoPlayerListener playerListener){
        // A null argument makes the call a no-op, leaving no observer or listeners registered.
        if(fragment==null||recyclerView==null||playerListener==null){
            return;
        }

        // Routes the fragment's lifecycle events to the @OnLifecycleEvent methods below.
        fragment.getLifecycle().addObserver(this);
        // The application context is used for inflation, image loading and network checks, not the
        // fragment's own context.
        this.context= ExoVirtualApplication.getInstance().getContext();

        this.fragment=fragment;
        this.playerListener = playerListener;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Choosing only when scrolling settles avoids swapping players on every frame of a
                // fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playBestItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Direction changes only on a single callback larger than the threshold: at
                // density 3 the threshold is 15 × 3 = 45 px, so dy 30 keeps the old direction and
                // dy -60 sets scrollingDown to false.
                if (Math.abs(dy) > scrollThresholdPx) {
                    scrollingDown = dy > 0;
                }
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The first attach of a view the listener accepts schedules playBestItem 300 ms
                // later, when the choice is made from whatever children are attached by then.
                if (!started && Mp4AutoPlayer.this.playerListener != null && Mp4AutoPlayer.this.playerListener.isViewPlayable(view)) {
                    //延迟0.3秒后再自动播放
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBestItem();
                        }
                    }, 300);

                    // Set at once rather than inside the runnable, so more attaches during the 300
                    // ms do not post again.
                    started = true;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Identity comparison with the bound player view: when the child holding the
                // current video detaches, its player is released.
                if (playerView != null && view.findViewById(R.id.player_view) == playerView) {
                    stopAndRelease();
                }
            }
        });
    }

    /**
     * 自动播放
     */
    public void attachActivity(FragmentActivity activity, RecyclerView recyclerView, IAutoPlayerListener playerListener){
        // Same wiring as attachFragment except that fragment stays unset, so visibility checks are
        // skipped and only Wi-Fi gates playback.
        if(recyclerView==null||playerListener==null){
            return;
        }

        activity.getLifecycle().addObserver(this);
        this.context= ExoVirtualApplication.getInstance().getContext();

        this.playerListener = playerListener;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playBestItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThresholdPx) {
                    scrollingDown = dy > 0;
                }
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                if (!started && Mp4AutoPlayer.this.playerListener != null && Mp4AutoPlayer.this.playerListener.isViewPlayable(view)) {
                    //延迟0.3秒后再自动播放
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBestItem();
                        }
                    }, 300);

                    started = true;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                if (playerView != null && view.findViewById(R.id.player_view) == playerView) {
                    stopAndRelease();
                }
            }
        });
    }



    /**
     * Public entry used by the lifecycle callbacks; runs the same selection as a settled scroll.
     */
    public void play(){

        playBestItem();
    }

    public void stop(){
        stopAndRelease();
    }

    /**
     * 自动播放找到的最佳视频
     */
    private void playBestItem(){

        // Losing permission also releases a video that is already playing.
        if (!isAutoPlayAllowed()) {
            stopAndRelease();
            return;
        }

        AutoPlayVideoInfo videoInfo=null;
        // A throwing listener is logged and treated as having found nothing, which releases the
        // current video; this covers the null listener left by onDestroy.
        try {
            // The current key and direction let the listener choose relative to what is playing
            // now.
            videoInfo=playerListener.findVideoInfo(currentKey,scrollingDown);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(videoInfo==null){
            stopAndRelease();
            return;
        }

        // Missing URL or key stops playback; an equal key returns without touching the player;
        // otherwise the old player is released before the fields below are overwritten.
        if(videoInfo.videoUrl==null||videoInfo.extra==null){
            stopAndRelease();
            return;
        }else if(videoInfo.extra.equals(currentKey)){
            //与当前播放相同
            return;
        }else{
            //先停止原来的播放
            stopAndRelease();
        }

        // Only the position is zeroed; resumeWindowIndex keeps the value saved from the previous
        // player, so after one video was released at window 0 and 12000 ms the next starts via
        // seekTo(0, 0) with prepare not resetting position.
        resumePosition=0;
        videoUrl= resolveUrl(videoInfo.videoUrl);
        coverUrl=videoInfo.videoTitle;
        ratio=videoInfo.visibleRatio;
        // Container width and height come from the info's position and index fields and are
        // applied in bindView.
        width = videoInfo.position;
        height = videoInfo.index;
        currentKey=videoInfo.extra;

        // Must precede startPlayback, which uses playerView and thumbnailView.
        bindView(videoInfo.container);
        startPlayback();
    }

    /**
     * 是否可自动播放
     */
    public boolean isAutoPlayAllowed() {
        if (fragment != null) {
            // Fragment mode needs a true user-visible hint, a fragment that is not hidden, and
            // Wi-Fi.
            return fragment.getUserVisibleHint() && !fragment.isHidden() && NetworkUtil.isWifiConnected(context);
        }

        return NetworkUtil.isWifiConnected(context);
    }

    //////////////////////////////////////////////////////////////////////////////声明周期//////////////////////////////////////////////////////////////////////////////
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Above API 23 playback is tied to start and stop; at 23 and below it is tied to resume
        // and pause.
        if (Util.SDK_INT > 23) {
            play();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Cancels a stop still pending from onPause.
        handler.removeCallbacks(stopRunnable);

        // On newer SDKs this replays only if no player exists; with a pause then a resume 30 ms
        // later, the 50 ms stop is cancelled above and the existing player is kept.
        if (Util.SDK_INT <= 23 || player == null) {
            play();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Older SDKs stop immediately; newer ones wait 50 ms so a quick resume can cancel the
        // stop.
        if (Util.SDK_INT <= 23) {
            stop();
        } else {
            //延迟停止
            handler.postDelayed(stopRunnable, 50);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Removed first so the pending stop does not run again after this direct stop.
        handler.removeCallbacks(stopRunnable);
        if (Util.SDK_INT > 23) {
            stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Drops the fragment and listener references; a later playBestItem falls into the
        // caught-exception path and only releases.
        fragment = null;
        playerListener = null;
    }

    //////////////////////////////////////////////////////////////////////////////声明周期//////////////////////////////////////////////////////////////////////////////

    private void bindView(ViewGroup container) {

        // The container is emptied, sized and made visible again because stopAndRelease may have
        // set the player's parent to GONE.
        container.removeAllViews();
        container.getLayoutParams().width = width;
        container.getLayoutParams().height = height;
        container.setVisibility(View.VISIBLE);
        // Inflated with the container as parent for layout params but not attached, then added to
        // fill the container.
        View view=LayoutInflater.from(context).inflate(R.layout.exo_auto_play_mp4,container,false);
        container.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playerView=view.findViewById(R.id.player_view);
        playerView.hideController();

        // A tap reports the current position, clamped at zero, together with the current key; with
        // no player it is ignored.
        view.findViewById(R.id.maskView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(player==null){
                    return;
                }

                playerListener.onVideoProgress(currentKey,Math.max(0,player.getCurrentPosition()));
            }
        });

        // A SurfaceView normally draws behind its window, so it is lifted on top with a
        // transparent background to be visible inside the list item.
        if(playerView.getVideoSurfaceView() instanceof SurfaceView){
            SurfaceView surfaceView=(SurfaceView) playerView.getVideoSurfaceView();
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
            surfaceView.bringToFront();
        }

        thumbnailView= playerView.findViewById(R.id.thumbnail);
        bufferingView= playerView.findViewById(R.id.exo_buffering);
        errorView= playerView.findViewById(R.id.net_work_error);
        // Retry: restores controller auto-show, hides the error and calls preparePlayback; with
        // the player still alive, startPlayback then only seeks and prepares again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playerView.setControllerAutoShow(true);
                playerView.showController();
                errorView.setVisibility(View.GONE);
                setPlaybackEnabled(true);
                preparePlayback();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////player start//////////////////////////////////////////////////////////////////////////////

    private SimpleExoPlayer player;
    private MediaSource mediaSource;

    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private ILoadControl loadControl;

    private DataSource.Factory dataSourceFactory;

    private int resumeWindowIndex;
    private long resumePosition;

    private void startPlayback(){


        // Also stops after stopAndRelease, which nulls videoUrl.
        if(TextUtils.isEmpty(videoUrl)){
            return;
        }

        // A player is built once per video; later calls reuse the player and media source and only
        // seek and prepare.
        if(player==null){
            // Default parameters and an unset resume position are created on the first build only;
            // later builds reuse what saveTrackParameters and savePlayerState stored.
            if (trackSelectorParameters == null) {
                DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder();
                trackSelectorParameters = builder.build();
                resetPlaybackPosition();
            }

            playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
            playerView.requestFocus();

            loadThumbnail();

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector=new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);

            loadControl=new ILoadControl();
            // The load control's playing flag starts in step with playWhenReady, soundEnabled or
            // needsReset.
            loadControl.setPlaying(soundEnabled||needsReset);

            player= ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context),trackSelector,loadControl);
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(soundEnabled||needsReset);

            // 1 equals Player.REPEAT_MODE_ONE, looping the single item.
            player.setRepeatMode(1);//重复模式，0不重复
            // Volume stays zero in every path shown; soundEnabled only gates playWhenReady.
            player.setVolume(0f);//静音
            playerView.setPlayer(player);
            // Lets the view's controller retry through preparePlayback.
            playerView.setPlaybackPreparer(this);

            // Assigned before createMediaSource, which reads dataSourceFactory.
            dataSourceFactory=createDataSourceFactory(true);
            mediaSource=createMediaSource(Uri.parse(videoUrl));

            needsReset=false;
        }

        // With no saved window, prepare resets to the default position; otherwise the seek goes
        // first and prepare keeps it.
        boolean haveResumePosition=resumeWindowIndex!=C.INDEX_UNSET;

        if(haveResumePosition){
            player.seekTo(resumeWindowIndex,resumePosition);
        }

        player.prepare(mediaSource,!haveResumePosition,false);

    }

    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // True passes the shared meter; false passes null and is used for DASH and SmoothStreaming
        // manifest loading.
        return ExoVirtualApplication.getInstance().buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        // Inferred from the path extension: .mpd gives DASH, .m3u8 HLS, .ism SmoothStreaming,
        // anything else TYPE_OTHER.
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // Chunks load through the metered factory and manifests through the unmetered one;
                // FilteringManifestParser limits parsing to the download tracker's offline stream
                // keys for this URI.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false))
                        .setManifestParser(new FilteringManifestParser(new DashManifestParser(),
                                getStreamKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false))
                        .setManifestParser(new FilteringManifestParser(new SsManifestParser(),
                                getStreamKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParser(new FilteringManifestParser(new HlsPlaylistParser(),
                                getStreamKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                // Progressive files such as MP4 go to the extractor source, which also serves any
                // unknown type below.
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    private List<?> getStreamKeys(Uri uri) {
        return ExoVirtualApplication.getInstance().getDownloadTracker().getOfflineStreamKeys(uri);
    }

    private void stopAndRelease(){
        // Hides the player view's parent, which bindView makes visible again for the next item.
        if(playerView!=null&&playerView.getParent() instanceof ViewGroup){
            ((ViewGroup)playerView.getParent()).setVisibility(View.GONE);
        }

        // Clearing currentKey means the next playBestItem never matches the released item as
        // already playing.
        videoUrl=null;
        coverUrl=null;
        width = 0;
        height =0;
        ratio=1f;
        currentKey=null;

        // Parameters and position must be read before release, since the released player is
        // discarded.
        if(player!=null){
            saveTrackParameters();
            savePlayerState();

            player.release();

            player=null;
            mediaSource=null;
            trackSelector=null;
            // ready is reset so the next player shows its thumbnail until its own first READY;
            // views and loadControl are kept.
            ready=false;
        }
    }

    private void saveTrackParameters(){
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void savePlayerState(){
        if (player != null) {
            // needsReset is folded in so a pending request to play carries over to the next
            // player.
            soundEnabled=soundEnabled||needsReset;
            resumeWindowIndex=player.getCurrentWindowIndex();
            resumePosition = Math.max(0, player.getCurrentPosition());
        }
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks the whole cause chain, because the live-window exception may be wrapped.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void resetPlaybackPosition(){
        soundEnabled=soundEnabled||needsReset;
        // INDEX_UNSET makes startPlayback prepare from the default position instead of seeking.
        resumeWindowIndex = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * 设置是否播放
     */
    public void setPlaybackEnabled(boolean enabled){
        if(player!=null){
            // Plays only when both soundEnabled and enabled are true; soundEnabled false keeps the
            // player paused.
            player.setPlayWhenReady(soundEnabled&&enabled);
            loadControl.setPlaying(soundEnabled&&enabled);
        }
    }

    @Override
    public void preparePlayback() {
        startPlayback();
    }

    private void loadThumbnail() {
        // The ratio comes from the info's visibleRatio and the image URL from its videoTitle
        // field.
        thumbnailView.setRatio(ratio);

        GlideImageLoader.getInstance().loadImage(
                context,
                thumbnailView,
                coverUrl,
                0,
                0,
                true,
                false,
                false,
                true,
                null,
                null
        );
    }

    private void onPlaybackStateChanged(boolean playWhenReady,int playbackState){

        if(playbackState==Player.STATE_READY&&duration==0&&player!=null&&player.getDuration()>0){
            duration=player.getDuration();
        }

        // Once ready latches, later buffering no longer brings the thumbnail back.
        ready=ready||playbackState==Player.STATE_READY;

        if(!ready){
            // Before the first READY the thumbnail covers idle, buffering and ended states and
            // hides only in READY; afterwards only ENDED shows it.
            thumbnailView.setVisibility(playbackState==Player.STATE_IDLE||playbackState==Player.STATE_BUFFERING||playbackState==Player.STATE_IDLE||playbackState==Player.STATE_ENDED?View.VISIBLE:View.GONE);
        }else{
            thumbnailView.setVisibility(playbackState==Player.STATE_ENDED?View.VISIBLE:View.GONE);
        }

        if(loadControl!=null&&player!=null){
            // Keeps buffering in step with playWhenReady changes made elsewhere.
            loadControl.setPlaying(player.getPlayWhenReady());
        }
    }


    public String resolveUrl(String url){

        // Only a URL starting with http and ending in .mp4 goes through the cache proxy; streams
        // such as .m3u8 play directly.
        if(url.startsWith("http")&&url.endsWith(".mp4")){
            return VideoCacheMgr.getInstance(context).getProxyUrl(url);
        }else{
            return url;
        }
    }

    //////////////////////////////////////////////////////////////////////////////内部类//////////////////////////////////////////////////////////////////////////////

    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            // Generic text unless a renderer failed to initialise a decoder; with no decoder name
            // the reason is a decoder query failure, a missing secure decoder or no decoder for
            // the MIME type, otherwise instantiating the named decoder failed.
            String errorString = context.getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = context.getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    context.getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    context.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                context.getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.decoderName);
                    }
                }
            }
            // Only the string is used; the first element is 0.
            return Pair.create(0, errorString);
        }
    }

    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            onPlaybackStateChanged(playWhenReady,playbackState);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

            // Keeps the saved position current while a playback error is pending.
            if (player != null && player.getPlaybackError() != null) {
                savePlayerState();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Falling behind a live window resets to the default position and prepares the
            // existing player again; other errors keep the position for a later retry.
            if (isBehindLiveWindow(e)) {
                resetPlaybackPosition();
                startPlayback();
            } else {
                savePlayerState();
            }

            // Offline while meant to play: hides the controller and shows the error view, whose
            // tap retries.
            if(player!=null&&player.getPlayWhenReady()&&!NetworkUtil.isNetworkAvailable(context)){
                playerView.setControllerAutoShow(false);
                playerView.hideController();
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////内部类//////////////////////////////////////////////////////////////////////////////
}
