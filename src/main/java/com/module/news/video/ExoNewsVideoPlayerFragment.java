/*
 * Plays one video in an ExoPlayer view inside a fragment and reports how much of it was watched.
 * onCreateView reads an ExoVideoInfo from the arguments, binds the views and calls
 * initializePlayer, which takes the player, load control and track selector from
 * SimpleExoPlayerGlobe.getInstance and prepares a media source built from the video URL. Player
 * callbacks go through PlayerEventListener into handlePlayerState, which switches the cover image,
 * the orientation and keep-screen-on. windowIndex, playbackPosition, autoPlay and forceAutoPlay
 * carry the resume point and play intent across pauses, saved state and retries. maxProgress and
 * contentDuration feed the duration and progress figures sent to AnalysisProxy in onPause.
 */
package com.module.news.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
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
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.exoplayer.ExoVirtualApplication;
import com.alnedex.exoplayer.cache.VideoCacheMgr;
import com.alnedex.exoplayer.player.bean.ExoVideoInfo;
import com.module.base.application.BaseFragment;
import com.alnedex.exoplayer.view.ILoadControl;
import com.alnedex.exoplayer.view.IPlayerView2;
import com.module.news.R;
import com.module.news.video.player.SimpleExoPlayerGlobe;
import com.open.widget.IRatioImageView;

import java.util.List;

/**
 * Acts as the player view's PlaybackPreparer, so a retry from the controller reaches
 * preparePlayback and then initializePlayer.
 */
public class ExoNewsVideoPlayerFragment extends BaseFragment implements
		PlaybackPreparer, PlayerControlView.VisibilityListener {
	// view
	private ExoVideoInfo videoInfo;
	private IPlayerView2 playerView;
	private ImageView leftButton, rightButton;
	private RelativeLayout contentView;
	private IRatioImageView thumbnail;
	private ProgressBar bufferingProgress;
	private TextView networkErrorView;
	/**
	 * Right-button taps are forwarded here only when it is non-null; a null value makes the tap do
	 * nothing.
	 */
	private View.OnClickListener rightClickListener;
	private Handler handler = new Handler();

	// player
	private DefaultTrackSelector trackSelector;
	private DefaultTrackSelector.Parameters trackSelectorParameters;
	private SimpleExoPlayer player;
	private final PlayerEventListener playerEventListener = new PlayerEventListener();
	private ILoadControl loadControl;
	private boolean infoRestored = false;

	/**
	 * Becomes true on the first READY state and never goes back; it picks which cover-image rule
	 * handlePlayerState uses.
	 */
	private boolean playbackStarted = false;
	/**
	 * Restored from saved state; playback starts on prepare only if this or forceAutoPlay is true.
	 */
	private boolean autoPlay;
	/**
	 * One-shot request: initializePlayer applies it and then clears it. savePlaybackState and
	 * resetPlaybackPosition first fold it into autoPlay so it is not lost.
	 */
	private boolean forceAutoPlay = false;

	private DataSource.Factory dataSourceFactory;
	private MediaSource mediaSource;

	private SimpleExoPlayerGlobe playerGlobe;
	/**
	 * C.INDEX_UNSET means there is no resume point, and prepare then resets to the default
	 * position.
	 */
	private int windowIndex;
	/**
	 * Resume position in milliseconds; it is C.TIME_UNSET after a reset and at least 0 after
	 * savePlaybackState.
	 */
	private long playbackPosition;

	/**
	 * Highest watched percentage, from 0 to 100; a period transition sets it to 100.
	 */
	int maxProgress = 0;

	/**
	 * Duration in milliseconds; it stays 0 until the player reports a positive duration while
	 * READY, and 0 makes the reported progress 0.
	 */
	private long contentDuration;

	/**
	 * Static, so every instance shares one meter; it is passed only when buildDataSourceFactory is
	 * called with true.
	 */
	private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

	/* ------------------------------------------------------------------------ */
	/* Life cycle. */
	/* ------------------------------------------------------------------------ */

	@Override
	@Nullable
	// 返回fragment布局
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated only once per fragment instance, so the setup below runs once and
		// later calls return the same view.
		if (contentView == null) {
			contentView = (RelativeLayout) inflater.inflate(
					R.layout.news_exo_news_player_fragment, container, false);

			// Log上下文：onCreateView
			LogFactory.createLog("NewsPlayer.onCreateView").i("onCreateView tag:%s", this.getTag());

			// Returns false only when the arguments hold a "data" Intent with no video info, and
			// then the host activity is closed. With no arguments it returns true and
			// initializePlayer returns early because videoInfo is null.
			boolean ok = loadVideoInfo();
			if (ok) {
				bindViews(contentView);
				setupPlaybackViews();
				setupListeners();
				initializePlayer();
			} else {
				getActivity().finish();
			}
		}
		setFragmentViewCreated(true);
		return contentView;
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);

		// Log上下文：onAttachFragment
		LogFactory.createLog("NewsPlayer.onAttachFragment").i("onAttachFragment tag:%s", this.getTag());
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Log上下文：onDetach
		LogFactory.createLog("NewsPlayer.onDetach").i("onDetach tag:%s", this.getTag());
	}

	@Override
	public void onStart() {
		super.onStart();

		// Log上下文：onStart
		LogFactory.createLog("NewsPlayer.onStart").i("onStart tag:%s", this.getTag());

		logSdkVersion();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Log上下文：onResume
		LogFactory.createLog("NewsPlayer.onResume").i("onResume tag:%s", this.getTag());

		resumePlayer();
	}

	@Override
	protected void onPauseInFragment() {
		super.onPauseInFragment();

		LogFactory.createLog("NewsPlayer.onPauseInFragment").i(
				"Fragment#id:%s,#host:%s,#tag:%s,#isVisible:%s", this.getId(),
				this.getHost(), this.getTag(), this.isVisible());
	}

	@Override
	protected void onResumeInFragment() {
		super.onResumeInFragment();

		LogFactory.createLog("NewsPlayer.onPauseInFragment").i(
				"Fragment#id:%s,#host:%s,#tag:%s,#isVisible:%s", this.getId(),
				this.getHost(), this.getTag(), this.isVisible());
	}

	@Override
	public void onPause() {
		super.onPause();

		LogFactory.createLog("NewsPlayer.onPause").i("onPause tag:%s", this.getTag());
		// The order matters: saving the state refreshes playbackPosition, and reportPlayAnalysis
		// then reads that value.
		pausePlayback();
		savePlaybackState();
		reportPlayAnalysis();
	}

	// 时间上报：播放的时间以及进度，退出时
	private void reportPlayAnalysis() {
		// Example: position 30000 ms and duration 120000 ms give progress 25. With maxProgress 100
		// the reported duration is 1.0 × 120000 = 120000 and the reported progress is 100;
		// otherwise they are 30000 and 25.
		if (videoInfo != null && videoInfo.data instanceof FlowNewsinfo) {
			// Also skips C.TIME_UNSET, which is negative, and a position of exactly 0.
			if (this.playbackPosition <= 0) {
				return;
			}
			int progress = 0;
			// This guard keeps the division from running with a zero duration.
			if (contentDuration > 0) {
				progress = (int)(playbackPosition * 100.0f / contentDuration);
			}

			FlowNewsinfo item = (FlowNewsinfo) videoInfo.data;
			int playDuration = (int) (maxProgress > progress
					? maxProgress / 100.0f * contentDuration : playbackPosition); // 有效陈列时长
			AnalysisProxy.reportPlayDuration(item, playDuration);

			// 视频完成率上报
			AnalysisProxy.reportPlayProgress(item, maxProgress > progress ? maxProgress : progress);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		LogFactory.createLog("NewsPlayer.onStop").i("onStop tag:%s", this.getTag());

		stopPlayback();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the listener is removed, so the player no longer calls back into this destroyed
		// fragment.
		if (player != null) {
			player.removeListener(playerEventListener);
		}
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);

		// Takes the track selector's current parameters, so the bundle stores live values; the
		// keys must match those in onRestoreState.
		captureTrackParameters();
		savePlaybackState();
		outState.putParcelable("track_selector_parameters",
				trackSelectorParameters);
		outState.putBoolean("auto_play", autoPlay);
		outState.putInt("window", windowIndex);
		outState.putLong("position", playbackPosition);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// A non-null trackSelectorParameters here makes initializePlayer skip
		// resetPlaybackPosition, so the restored window and position are used for the seek.
		trackSelectorParameters = savedInstanceState
				.getParcelable("track_selector_parameters");
		autoPlay = savedInstanceState.getBoolean("auto_play");
		windowIndex = savedInstanceState.getInt("window");
		playbackPosition = savedInstanceState.getLong("position");

	}

	// 方向变化处理
	@Override
	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);

		// Any non-portrait orientation stretches the player to fill its parent in both directions;
		// portrait puts the stored ratio back.
		if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView
					.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			playerView.resetDefaultRatio();
		} else {
			playerView.restoreRatio();
		}
	}

	@Override
	protected void onUserVisibleChanged(boolean isVisibleToUser) {
		super.onUserVisibleChanged(isVisibleToUser);
		LogFactory.createLog("").i("mAutoCopy:%s", this.forceAutoPlay);

		// Visibility drives the player: resume when it becomes visible, pause when it becomes
		// hidden.
		if (isVisibleToUser) {
			resumePlayer();
		} else {
			pausePlayback();
		}
	}

	/* ------------------------------------------------------------------------ */
	/* Private. */
	/* ------------------------------------------------------------------------ */

	private boolean loadVideoInfo() {
		// An existing videoInfo means the fragment instance is being reused, so nothing is read
		// again.
		if (videoInfo == null) {
			Bundle args = getArguments();
			if (args != null) {
				boolean pass = readVideoInfo(args
						.getParcelable("data"));
				if (!pass) {
					return false;
				}
			}
		} else {
			infoRestored = true;
		}
		return true;
	}
	// 读取视频内容
	public boolean readVideoInfo(Intent intent) {
		boolean pass = false;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The class loader is set before getParcelable so the bundle can unmarshal the
				// ExoVideoInfo class. The method passes whenever videoInfo ends up non-null,
				// including a value set earlier.
				bundle.setClassLoader(this.getClass().getClassLoader());
				videoInfo = bundle.getParcelable("mExoVideoInfo");
			}
			if (videoInfo != null) {
				pass = true;
			}
		}
		return pass;
	}

	private void bindViews(ViewGroup contentView) {
		// 绑定view
		playerView = (IPlayerView2) contentView.findViewById(R.id.player_view);
		// The controller starts hidden.
		playerView.hideController();

		// These three views are looked up inside the player view, not inside the fragment layout.
		thumbnail = playerView.findViewById(R.id.thumbnail);
		bufferingProgress = playerView.findViewById(R.id.exo_buffering);
		networkErrorView = playerView.findViewById(R.id.net_work_error);

		leftButton = (ImageView) contentView.findViewById(R.id.left_btn);
		rightButton = (ImageView) contentView.findViewById(R.id.right_btn);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightClickListener != null) {
					rightClickListener.onClick(v);
				}
			}
		});

		networkErrorView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Undoes onPlayerError's changes: it turns auto-show back on and hides the tip. It
				// then rebuilds and prepares the source at the saved position; playback resumes
				// only if autoPlay is set.
				playerView.setControllerAutoShow(true);
				playerView.showController();
				networkErrorView.setVisibility(View.GONE);  //友好提示隐藏
				setPlaybackActive(true);
				preparePlayback();
			}

		});

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a requested landscape orientation is turned back to portrait; otherwise the
				// tap closes the activity.
				if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					getActivity().finish();
				}
			}
		});

		AspectRatioFrameLayout playerViewContent = contentView
				.findViewById(R.id.exo_content_frame);
		playerViewContent.setAspectRatio(1.777f);

	}

	public void logSdkVersion() {
		int apiLevel = Util.SDK_INT;
	}

	public void resumePlayer() {
		if (Util.SDK_INT > 23) {
			SimpleExoPlayer current = player;
		}
	}

	private void initializePlayer() {
		if (videoInfo == null) {
			return;
		}

		String vid = videoInfo.getUrl();
		// Only http URLs ending in .mp4 are routed through the cache proxy; an empty result ends
		// initialization without building a player.
		vid = getCachedUrl(vid);

		if (TextUtils.isEmpty(vid)) {
			return;
		}

		// The player is obtained only once. Later calls, from a retry or a behind-live-window
		// error, reuse it and only rebuild the media source.
		if (player == null) {

			// Null means the parameters were neither restored nor set up before, so the resume
			// point is cleared and playback starts from the default position.
			if (trackSelectorParameters == null) {
				// First initialization of playerService.
				trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder()
						.build();
				resetPlaybackPosition();
			}

			// 播放器错误监听
			playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
			playerView.setControllerVisibilityListener(this);
			playerView.requestFocus();

			bindVideoInfo(videoInfo);

			playerGlobe = SimpleExoPlayerGlobe.getInstance(getActivity());
			player = playerGlobe.getPlayer();
		}

		// The shared load control, track selector and parameters replace any local or restored
		// values, including the parameters built just above.
		loadControl = playerGlobe.loadControl;
		trackSelector = playerGlobe.trackSelector;
		trackSelectorParameters = playerGlobe.trackSelectorParameters;

		player.addListener(playerEventListener);
		player.setRepeatMode(2);
		player.setPlayWhenReady(this.autoPlay || this.forceAutoPlay);
		LogFactory.createLog("NewsPlayer.initializePlayer").i("player init: %s", player.hashCode());

		this.forceAutoPlay = false;

		playerView.setPlayer(player);
		playerView.setPlaybackPreparer(this);

		dataSourceFactory = buildDataSourceFactory(true);
		mediaSource = buildMediaSource(Uri.parse(vid));
		// Example: after a reset windowIndex is INDEX_UNSET, so there is no seek and prepare
		// resets the position. After a save at window 0 and 30000 ms, the player seeks first and
		// prepare is told not to reset, so the seek is kept.
		boolean haveStartPosition = windowIndex != C.INDEX_UNSET;
		if (haveStartPosition) {
			player.seekTo(windowIndex, playbackPosition);
		}

		player.prepare(mediaSource, !haveStartPosition, false);
	}

	// 设置dataSourceFactory
	private DataSource.Factory buildDataSourceFactory(boolean useMeter) {
		// True passes the shared bandwidth meter for media chunks; false passes null, which is
		// used for the DASH and SmoothStreaming manifest loaders.
		return ExoVirtualApplication.getInstance().buildDataSourceFactory(
				useMeter ? bandwidthMeter : null);
	}

	// 设置数据源
	private MediaSource buildMediaSource(Uri uri) {
		return buildMediaSourceForType(uri, null);
	}

	@SuppressWarnings("unchecked")
	private MediaSource buildMediaSourceForType(Uri uri,
			@Nullable String overrideExtension) {
		// The type is inferred from the URI with no override extension. The DASH, SmoothStreaming
		// and HLS parsers are filtered to the stream keys the download tracker has for this URI;
		// any other type plays as a progressive stream.
		switch (Util.inferContentType(uri, overrideExtension)) {
		case C.TYPE_DASH:
			DashChunkSource.Factory factory = new DefaultDashChunkSource.Factory(
					dataSourceFactory);
			return new DashMediaSource.Factory(factory, buildDataSourceFactory(false))
					.setManifestParser(new FilteringManifestParser(new DashManifestParser(), getStreamKeys(uri)))
					.createMediaSource(uri);
		case C.TYPE_SS:
			SsChunkSource.Factory factory2 = new DefaultSsChunkSource.Factory(
					dataSourceFactory);
			return new SsMediaSource.Factory(factory2, buildDataSourceFactory(false))
					.setManifestParser(new FilteringManifestParser(new SsManifestParser(),getStreamKeys(uri)))
					.createMediaSource(uri);
		case C.TYPE_HLS:
			return new HlsMediaSource.Factory(dataSourceFactory)
					.setPlaylistParser(
							new FilteringManifestParser(new HlsPlaylistParser(),
									getStreamKeys(uri))).createMediaSource(uri);
		case C.TYPE_OTHER:
			return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
		default:
			return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
		}
	}

	@SuppressWarnings("unchecked")
	private List<?> getStreamKeys(Uri uri) {
		return ExoVirtualApplication.getInstance().getDownloadTracker().getOfflineStreamKeys(uri);
	}

	private void captureTrackParameters() {
		if (trackSelector != null) {
			trackSelectorParameters = trackSelector.getParameters();
		}
	}

	private void savePlaybackState() {
		if (player != null) {
			// Does nothing without a player. The position is clamped at 0, so a later resume never
			// seeks to a negative time.
			autoPlay = autoPlay ||this.forceAutoPlay;
			windowIndex = player.getCurrentWindowIndex();
			playbackPosition = Math.max(0, player.getCurrentPosition());
		}
	}

	private static boolean isBehindLiveWindow(ExoPlaybackException e) {
		// Only source errors are checked, by walking the whole cause chain of the source
		// exception.
		if (e.type != ExoPlaybackException.TYPE_SOURCE) {
			return false;
		}
		Throwable cause = e.getSourceException();
		while (cause != null) {
			if (cause instanceof BehindLiveWindowException) {
				return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	private void resetPlaybackPosition() {
		autoPlay |= this.forceAutoPlay;
		windowIndex = C.INDEX_UNSET;
		playbackPosition = C.TIME_UNSET;
	}

	public void setPlaybackActive(boolean active) {
		if (player != null) {
			// Both the player and the load control follow autoPlay && active, so active=true does
			// not start playback while autoPlay is false.
			player.setPlayWhenReady(autoPlay && active);
			loadControl.setPlaying(autoPlay && active);
		}
	}

	public void pausePlayback() {
	}

	public void stopPlayback() {
	}

	@Override
	public void preparePlayback() {
		initializePlayer();
	}

	@Override
	public void onVisibilityChange(int visibility) {
	}

	private void setupListeners() {
	}

	private void setupPlaybackViews() {
	}

	/* ------------------------------------------------------------------------ */
	/* Private: views and info. */
	/* ------------------------------------------------------------------------ */

	private void bindVideoInfo(ExoVideoInfo videoInfo) {
		float ratio = 0;
		// The video dimensions are preferred, then the generic width and height. For example,
		// 720×1280 gives 0.5625; if neither pair is positive, the ratio 0 is passed unchanged.
		if (videoInfo.getVideoWidth() > 0 && videoInfo.getVideoHeight() > 0) {
			ratio = videoInfo.getVideoWidth() * 1.0f / videoInfo.getVideoHeight();
		} else if (videoInfo.getWidth() > 0 && videoInfo.getHeight() > 0) {
			ratio = videoInfo.getWidth() * 1.0f / videoInfo.getHeight();
		}
		thumbnail.setRatio(ratio);
		GlideImageLoader.getInstance().loadImage(getContext(), thumbnail,
				videoInfo.getCoverUrl(), 0, 0, false, false, false, false, null, null);
	}

	private void handlePlayerState(boolean playWhenReady, int playbackState) {

		// contentDuration is latched once, on the first READY state where player.getDuration() is positive.
		// Later values do not replace it.
		if (contentDuration == 0 && player != null && playbackState == Player.STATE_READY
				&& player.getDuration() > 0) {
			contentDuration = player.getDuration();
		}

		// Set before the branch below, so a READY state always takes the "started" branch.
		playbackStarted = playbackStarted || playbackState == Player.STATE_READY;
		if (!playbackStarted) {
			// 开始播放前，空闲、缓冲、结束时显示封面
			int first=View.VISIBLE;
			if(playbackState !=  Player.STATE_IDLE && playbackState !=  Player.STATE_BUFFERING && playbackState !=  Player.STATE_ENDED){
				first= View.GONE;
			}
			this.thumbnail.setVisibility(first);

		}else {
			// After playback has started, the cover comes back only at ENDED.
			int last=View.GONE;
			if(playbackState  ==  Player.STATE_ENDED){
				last=View.VISIBLE;
			}
			this.thumbnail.setVisibility(last);
		}

		// 播放结束时从横屏恢复竖屏
		if (playbackState == Player.STATE_ENDED
				&& getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The load control mirrors the player's play intent on every state change.
		if (loadControl != null && player != null) {
			loadControl.setPlaying(player.getPlayWhenReady());
		}

		// keep the device on while playing
		if (getActivity() != null) {
			// The screen stays on only during BUFFERING or READY while playWhenReady is true;
			// IDLE, ENDED or a pause releases it.
			if (playbackState == Player.STATE_ENDED
					|| playbackState == Player.STATE_IDLE) { // unlock
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				if (!playWhenReady) { // pause
					getActivity().getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else { // lock
					getActivity().getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}

	public String getCachedUrl(String vid) {
		String uri0 = vid;
		// A null vid is returned unchanged.
		if (uri0 != null && uri0.startsWith("http") && uri0
				.endsWith(".mp4")) {
			VideoCacheMgr proxy = VideoCacheMgr.getInstance(this.getActivity());
			return proxy.getProxyUrl(uri0); }
		return vid; }

	private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

		@Override
		public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
			// The generic text is used unless a renderer error was caused by decoder
			// initialization. A null decoderName then selects the query-failure, secure-decoder or
			// no-decoder message; a named decoder selects the instantiation message. The integer
			// in the pair is always 0.
			String errorString = getString(R.string.error_generic);
			if (e.type == ExoPlaybackException.TYPE_RENDERER) {
				Exception cause = e.getRendererException();
				if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
					// Special case for decoder initialization failures.
					MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
					if (decoderInitializationException.decoderName == null) {
						if (decoderInitializationException
								.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
							errorString = getString(R.string.error_querying_decoders);
						} else if (decoderInitializationException.secureDecoderRequired) {
							errorString = getString(
									R.string.error_no_secure_decoder,
									decoderInitializationException.mimeType);
						} else {
							errorString = getString(
									R.string.error_no_decoder,
									decoderInitializationException.mimeType);
						}
					} else {
						errorString = getString(
								R.string.error_instantiating_decoder,
								decoderInitializationException.decoderName);
					}
				}
			}
			return Pair.create(0, errorString);
		}

	}

	private class PlayerEventListener extends Player.DefaultEventListener {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

			handlePlayerState(playWhenReady, playbackState);
			// handlePlayerState runs first, then the end-of-playback event is broadcast with no
			// payload.
			if (playbackState == Player.STATE_ENDED) {
				EventEye.notifyObservers("ACTION_PLAYER_END", null, null);
			}

		}

		@Override
		public void onTracksChanged(TrackGroupArray tracks,
									TrackSelectionArray selections) {
		}

		@Override
		public void onPositionDiscontinuity(int reason) {
			// A transition to the next period counts as a full view: progress 100 is reported
			// right away, and maxProgress makes onPause report the full content duration.
			if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
				// 顺序播放,此时播放器报告播放完毕，100%时上报
				if (videoInfo != null && videoInfo.data instanceof FlowNewsinfo) {
					FlowNewsinfo item = (FlowNewsinfo) videoInfo.data;
					AnalysisProxy.reportPlayProgress(item, 100);
					maxProgress = 100;
				}
			}
			// State is saved only while player.getPlaybackError() is non-null.
			if (player != null && player.getPlaybackError() != null) {
				savePlaybackState();
			}
		}

		@Override
		public void onPlayerError(ExoPlaybackException e) {
			// For a stream that fell behind the live window, the resume point is cleared and the
			// source is rebuilt, so prepare starts from the default position. Any other error
			// saves the position so a retry resumes there.
			if (isBehindLiveWindow(e)) {
				// Re-initialize playerService at the current live window position.
				resetPlaybackPosition();
				initializePlayer();
			} else {
				savePlaybackState();
			}
			// The tap-to-retry tip replaces the controller only when player.getPlayWhenReady() holds and no
			// network is available.
			if (player != null
					&& player.getPlayWhenReady()
					&& !NetworkUtil
							.isNetworkAvailable(getActivity())) {
				// Auto-show is turned off so the controller does not cover the tip; tapping the
				// tip turns auto-show back on.
				playerView.setControllerAutoShow(false);
				playerView.hideController();
				networkErrorView.setVisibility(View.VISIBLE);  //友好提示
			}
		}
	}

}
