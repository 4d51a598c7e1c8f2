package org.ixritra.engine.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import androidx.recyclerview.widget.RecyclerView;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.ReportProblemActivity;
import org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService;
import org.ixritra.engine.databinding.PlayerOverlayBinding;
import org.ixritra.engine.debug.DebugHandler;
import org.ixritra.engine.utils.EngineLog;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.PlayerSelection;
import org.ixritra.sdk.RemoteMessage;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.controller.api.response.AdConfig;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.interfaces.ConnectionCallbacks;
import org.ixritra.sdk.utils.AppLogger;
import org.ixritra.sdk.utils.DeviceFeatures;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.AndroidUtil;

public class VideoPlayerActivity extends BaseActivity
		implements PlayerControls, AdsWaterfall.Listener, AdErrorEvent.AdErrorListener,
		IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, View.OnClickListener,
		ConnectionCallbacks, Playlist.PlaylistListener {

	private static final String TAG = "AS/Player";

	private ArrayList<String> pendingUrls = null;
	private int debugLevel = 0;
	private boolean adsEnabled2 = false;
	private boolean closeAdPending = false;
	private boolean adsRequested2 = false;
	protected DebugHandler apiClient = null;
	private VastTag[] vastTags = null;
	private int currentAdIndex = -1;
	protected boolean adsShowing = false;
	protected boolean adsFinished = false;
	protected boolean remotePlaybackStarted = false;
	protected IxriTraDiscoveryServerService.ClientRegistryHolder discoveryServer = null;
	protected String remoteClientId = null;
	protected long adStartedAt = 0L;
	protected long adEndedAt = 0L;
	protected PlaybackStatus.LiveRange liveRange = null;

	// Playback management
	protected PlaybackManager playbackManager = null;
	protected boolean inPictureInPicture = false;

	private MediaMetadataStore settings;
	private Playlist playlist;

	protected boolean isLive;
	protected boolean adsEnabled = false;
	protected boolean autoPlay2 = true;
	protected boolean buffering = false;
	protected boolean progressUpdates = true;
	protected boolean started = false;
	protected boolean inBackground = true;

	protected PlayerOverlayBinding binding;
	MediaPlayer adMediaPlayer;
	TextView status;
	private MediaPlayer mediaPlayer;
	private View videoContainer;

	// Playlist
	private RecyclerView playlistView;
	private ImageView playlistToggle;
	private PlaylistMenu trackAdapter;
	private boolean playlistVisible;

	private MediaPlayer.TrackDescription[] subtitleTracks;
	private AlertDialog activeDialog;
	private View.OnLayoutChangeListener layoutChangeListener;

	// Wakelock
	private PowerManager.WakeLock wakeLock;
	private AudioManager audioManager;
	private int savedOrientation;

	private boolean aspectLocked = true;
	protected List<AdsManager> adsManagers;
	private GestureDetectorCompat gestureDetector = null;
	private int flags = 0;
	private boolean downloading = false;
	private boolean adPlaybackFlag = false;
	private boolean controlsLocked = false;
	private boolean adRequested = false;
	private int lockedOrientation = 99;
	private long lastSeekTime = 0L;
	private boolean screenLocked = false;
	boolean wasPaused = false;
	private boolean hwAccelerated = false;
	private int savedVolume = -1;
	private int gestureMode = 0;
	private float lastTouchY = -1.0f;
	private float lastTouchX = -1.0f;
	private float lastScale;
	private float initialVolume;
	private boolean invertGestures;
	private boolean gestureInProgress = false;
	private boolean adsLoaded = false;
	private boolean adsRequested = false;
	private AdsWaterfall adsWaterfall;
	private boolean overlayShown;
	private boolean initialized;
	private int layoutMode;

	private long lastAdsTime = -1L;
	private long seekTarget = -1L;
	private long lastMediaTime = -1L;
	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	private int videoWidth, videoHeight;
	private int visibleWidth, visibleHeight;
	private int sarNum, sarDen;
	private int displayHeight;
	private int maxVolume;

	private Runnable periodicStatusTask = new Runnable() {
		@Override
		public void run() {
			refreshStatus();
			// Reschedules itself every 2.5 s. Only handler.removeCallbacks ends the chain.
			handler.postDelayed(this, 2500L);
		}
	};

	private Runnable delayedStopRunnable = new Runnable() {
		@Override
		public void run() {
			EngineLog.debug(TAG, "run delayed internal stop");
			internalStop();
		}
	};

	protected ObservableInt seekProgress = new ObservableInt(0);
	protected ObservableLong seekMax = new ObservableLong(0L);

	protected IVLCVout.Callback dummyVoutCallback = new IVLCVout.Callback() {
		@Override
		public void onSurfacesCreated(IVLCVout vlcVout) {}

		@Override
		public void onSurfacesDestroyed(IVLCVout vlcVout) {}
	};

	private Runnable adPlaybackTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			AppLogger.debug(TAG, "ads:player: got playback timeout");
			onAdPlaybackFailed();
		}
	};

	public enum AdSource {
		IMA_SDK,
		INTERSTITIAL_AD,
		REWARDED_VIDEO,
		CUSTOM_ADS
	}

	public static class AdSettings {
		// max ads per period
		public int maxAds = 2;

		public int handlerDelay = 250;

		public void applyConfig(AdConfig config) {
			// Both defaults are replaced by the config values.
			maxAds = config.max_ads;
			handlerDelay = config.ima_sdk_handler_delay;
		}
	}

	public interface TrackSelectedListener {
		void onTrackSelected(int trackId);
	}

	private class AdPlayerEventListener implements MediaPlayer.EventListener {
		@Override
		public void onEvent(MediaPlayer.Event event) {
			switch (event.type) {
				case MediaPlayer.Event.Opening:
					EngineLog.debug(TAG, "ads:player:event:Opening");
					break;
				case MediaPlayer.Event.Playing:
					if (adMediaPlayer != null) {
						EngineLog.debug(TAG, "ads:player:event:Playing: volume=" + adMediaPlayer.getVolume());
						// The ad player is forced to full volume each time playback starts.
						adMediaPlayer.setVolume(100);
					}
					break;
				case MediaPlayer.Event.Paused:
					EngineLog.debug(TAG, "ads:player:event:Paused");
					updateAdPlaybackState();
					break;
				case MediaPlayer.Event.Stopped:
					EngineLog.debug(TAG, "ads:player:event:Stopped");
					updateAdPlaybackState();
					break;
				case MediaPlayer.Event.EndReached:
					EngineLog.debug(TAG, "ads:player:event:EndReached");
					// State is refreshed before the completion or failure callback runs.
					updateAdPlaybackState();
					onAdPlaybackCompleted();
					break;
				case MediaPlayer.Event.EncounteredError:
					EngineLog.debug(TAG, "ads:player:event:EncounteredError");
					updateAdPlaybackState();
					onAdPlaybackFailed();
					break;
				case MediaPlayer.Event.TimeChanged:
					onAdTimeChanged();
					break;
				default:
					break;
			}
		}
	}

	/***********************
	 *                     *
	 *      Lifecycle      *
	 *                     *
	 ***********************/
	@Override
	protected void onNewIntent(Intent intent) {
		EngineLog.debug(TAG, "onNewIntent: started=" + started + " action=" + intent.getAction());
		// Only start_player intents that carry a playlist are handled. Before the first start, the
		// intent is just stored for later.
		if(TextUtils.equals(intent.getAction(), "org.ixritra.action.start_player")
				&& intent.hasExtra("playlist")) {
			setIntent(intent);
			readIntentExtras();

			if(started) {
				// For the same playlist only the position changes. A different playlist forces a
				// full stop and re-init.
				if(playlist.matches(intent.getStringExtra("playlist"))) {
					int pos = intent.getIntExtra("playlist_position", 0);
					if(pos != playlist.getPosition()) {
						EngineLog.debug(TAG, "onNewIntent: change pos in current playlist: newpos=" + pos);
						playlist.setPosition(pos);
					}
				} else {
					if(playbackManager != null) {
						EngineLog.debug(TAG, "onNewIntent: load new playlist");
						stopPlayback(true);
						initPlayback();
					} else {
						// The new playlist is picked up once the playback manager connects.
						EngineLog.debug(TAG, "onNewIntent: wait pm");
					}
				}
			}
		}
	}

	@Override
	public void onNewVideoLayout(IVLCVout vlcVout, int width, int height,
								 int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		videoWidth = width;
		videoHeight = height;
		this.visibleWidth = visibleWidth;
		this.visibleHeight = visibleHeight;
		this.sarNum = sarNum;
		this.sarDen = sarDen;
		resetAspectRatio();
	}

	// Playback is stopped in onStop. When ads are active the stop is delayed,
	// so that onStart can cancel the pending stop and resume the ads.

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		Log.v(TAG, "onPause: finishing=" + isFinishing());
		if (isFinishing())
			overridePendingTransition(0, 0);
		else {
			hideControls(true);
		}
		super.onPause();
		setSeekListenerEnabled(false);
		// In PiP the activity stays paused but visible, so listeners and status tasks are kept
		// running.
		if (!isInPictureInPictureMode()) {
			// Stops when finishing, or on Nougat before O where visible-behind is supported but
			// refused.
			if (isFinishing()
					|| (AndroidUtil.isNougatOrLater
						&& !AndroidUtil.isOOrLater
						&& DeviceFeatures.getInstance(this).supportsVisibleBehind()
						&& !requestVisibleBehind(true))) {
				stopPlayback(true);
			}

			inBackground = true;
			if(playbackManager != null) {
				playbackManager.removeEngineStatusListener(engineStatusListener);
				playbackManager.removeCallback(this);
			}
			this.discoveryServer.removeListener(discoveryListener);
			this.discoveryServer.pauseRemoteClients();
			handler.removeCallbacks(statusReportTask);
			handler.removeCallbacks(periodicStatusTask);
		}
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode);
		Log.v(TAG, "onPictureInPictureModeChanged: is_pip=" + isInPictureInPictureMode);
		inPictureInPicture = isInPictureInPictureMode;
		resetAspectRatio();
	}

	// PlaylistListener

	@Override
	public void onPlaylistUpdated() {
		if(trackAdapter == null) {
			setupPlaylist();
		} else {
			// Playlist, next and prev controls show only when there is more than one item.
			playlistVisible = playlist.size() > 1;
			playlistToggle.setVisibility(playlistVisible ? View.VISIBLE : View.GONE);

			if(binding != null) {
				binding.nextButton
						.setVisibility(playlistVisible ? View.VISIBLE : View.GONE);
				binding.prevButton.setVisibility(playlistVisible ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onRestartPlayer() {
		if(mediaPlayer == null) {
			Log.d(TAG, "onRestartPlayer: no media player");
			return;
		}

		Log.d(TAG, "onRestartPlayer");

		// Marked as buffering before stop. ensurePlayingTask checks again after 5 s.
		buffering = true;
		mediaPlayer.stop();
		handler.postDelayed(ensurePlayingTask, 5000L);
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");

		overridePendingTransition(0, 0);
		super.onResume();
		setSeekListenerEnabled(true);
		// Restores the saved orientation only while lockedOrientation still holds its initial
		// value 99.
		if (screenLocked && lockedOrientation == 99)
			setRequestedOrientation(savedOrientation);

		inBackground = false;
		if (playbackManager != null) {
			onResumeConnected();
		}

		this.discoveryServer.addListener(discoveryListener);
		Intent intent = getIntent();
		String remoteIntentClientId = intent.getStringExtra("remote_client_id");
		if(remoteIntentClientId != null) {
			Log.v(TAG, "onResume: got remote client id from intent: " + remoteIntentClientId);
			setRemoteClientId(remoteIntentClientId);
		}

		if(remoteClientId != null) {
			// Starts status reports right away. onPause removes this task again.
			handler.postDelayed(statusReportTask, 0L);
			discoveryServer.resumeRemoteClients();
		}
		if(progressUpdates) {
			// Starts the self-rescheduling status refresh. It runs until onPause removes it.
			handler.postDelayed(this.periodicStatusTask, 0L);
		}

		// A deferred ad request is consumed once here.
		if(adsRequested2) {
			EngineLog.debug(TAG, "onResume: request ads");
			adsRequested2 = false;
			requestAds();
		}

		if(closeAdPending) {
			// closeAdPending is not cleared here. newPlayback resets it.
			handler.postDelayed(this::closeAdIfActive, 5000L);
		}
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart: started=" + started + " wasPaused=" + wasPaused + " ads=" + adsShowing);
		super.onStart();

		// Cancels the delayed stop scheduled by onStop, so paused ads and player can resume.
		handler.removeCallbacks(delayedStopRunnable);

		// Undoes the mute override set in onStop.
		setAdsMuteOverride(false);
		if(adsEnabled2) {
			for(AdsManager manager : adsManagers) {
				manager.resume();
			}
		}

		// The first start goes through internalStart. Later starts reattach the detached views.
		// The main player resumes only if no ad is showing and it was not paused at stop.
		if(!started) {
			internalStart();
		} else {
			attachVideoViews();
			attachAdPlayerViews();

			if(!adsShowing) {
				if(!wasPaused) {
					mediaPlayer.play();
				} else {
					showOverlay();
				}
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onStop() {
		// This is taken before super.onStop(). Once ads are loaded it counts as attached without
		// asking the video output.
		boolean viewsAttached =
				adsLoaded
						? true
						: isVideoViewAttached();

		Log.v(TAG, "onStop: finishing=" + isFinishing() + " pip=" + inPictureInPicture
				+ " ads=" + adsShowing + " playing=" + viewsAttached);
		super.onStop();

		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		if(adsEnabled2) {
			for(AdsManager manager : adsManagers) {
				manager.pause();
			}
		}

		// When a PiP window is stopped without finishing, the activity is finished.
		if (!isFinishing() && inPictureInPicture) {
			finishIfActive();
		}

		setAdsMuteOverride(true);

		// wasPaused is only updated while the video view is attached. onStart then either resumes
		// play or just shows the overlay.
		if(isVideoViewAttached()) {
			wasPaused = !mediaPlayer.isPlaying();
		}

		EngineLog.debug(TAG, "onStop: mWasPaused=" + wasPaused);

		// Works on a local copy of activeDialog.
		Dialog dialog = activeDialog;
		if(dialog != null && dialog.isShowing()) {
			activeDialog.dismiss();
		}
		releaseTouchControls();

		// A positive delay keeps the player alive while ads are active or finished; zero stops at
		// once. The 120000 ms delay is 2 minutes for onStart to cancel it.
		int delay = 0;
		if((adsShowing || adsFinished) && mediaPlayer != null && viewsAttached) {
			// do not release player as we will resume ads
			IVLCVout vout = mediaPlayer.getVLCVout();
			if(vout.areViewsAttached()) {
				EngineLog.debug(TAG, "onStop: got ads, view are attached, detach now");
				vout.detachViews();
			} else {
				EngineLog.debug(TAG, "onStop: got ads, view are not attached");
			}
			mediaPlayer.pause();

			delay = 120000; // wait 2 minutes
		}

		if(delay > 0) {
			EngineLog.debug(TAG, "schedule delayed internal stop in " + delay + " ms");

			if(adMediaPlayer != null) {
				IVLCVout vout = adMediaPlayer.getVLCVout();
				if(vout.areViewsAttached()) {
					EngineLog.debug(TAG, "onStop: ad player views are attached, detach now");
					vout.detachViews();
				} else {
					EngineLog.debug(TAG, "onStop: ad player views are not attached");
				}
			}

			handler.postDelayed(delayedStopRunnable, delay);
		} else {
			internalStop();
		}
	}

	@Override
	public void onSurfacesCreated(IVLCVout ivlcVout) {}
	@Override
	public void onSurfacesDestroyed(IVLCVout ivlcVout) {}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed and ignored while there is no media player.
		if(mediaPlayer == null)
			return true;

		if (gestureDetector == null) {
			gestureDetector = new GestureDetectorCompat(this, gestureListener);
			gestureDetector.setOnDoubleTapListener(gestureListener);
		}
		if (playlistView.getVisibility() == View.VISIBLE) {
			gestureInProgress = true;
			toggleTrackList();
			return true;
		}
		// After the playlist is closed by a touch, the rest of that gesture is swallowed until the
		// next ACTION_DOWN.
		if (gestureInProgress && event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}

		// With no gesture flags, or with the screen locked, only a tap is handled: ACTION_UP
		// toggles the overlay.
		if(flags == 0 || screenLocked) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(!overlayShown) {
					showOverlay();
				} else {
					hideControls(true);
				}
			}
			return false;
		}

		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			return true;
		}

		float deltaX = 0f;
		float deltaY = 0f;
		if (lastTouchX != -1.0f && lastTouchY != -1.0f) {
			deltaX = event.getRawX() - lastTouchX;
		}
		// vertical distance is only measured when there is a horizontal one
		if (deltaX != 0f) {
			deltaY = event.getRawY() - lastTouchY;
		}
		// When deltaX is 0, deltaY is also 0, so this is 0/0 = NaN. NaN > 2.0f is false, so a
		// touch with no horizontal travel takes the seek branch below.
		float sensitivity = Math.abs(deltaY / deltaX);
		// Horizontal travel in centimetres. For example, 160 px at xdpi 320 is 0.5 in, or 1.27 cm.
		float horizontalCm = deltaX / displayMetrics.xdpi * 2.54f;
		// Seek step multiplier, never below 1. With no vertical travel: (0 + 0.5) * 2 = 1. With
		// 320 px vertical at xdpi 320: (1 + 0.5) * 2 = 3.
		float delta = Math.max(1.0f, (Math.abs(lastScale - event.getRawY()) / displayMetrics.xdpi + 0.5f) * 2.0f);

		int x = Math.round(event.getRawX());
		int y = Math.round(event.getRawY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			gestureInProgress = false;
			lastScale = event.getRawY();
			lastTouchY = lastScale;
			if (mediaPlayer.getVolume() <= 100) {
				initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			} else {
				// Above 100% the player volume is mapped onto the stream scale. For example,
				// volume 150 with maxVolume 15 gives 22.5.
				initialVolume = (float) mediaPlayer.getVolume() * maxVolume / 100.0f;
			}
			gestureMode = 0;
			lastTouchX = event.getRawX();
			onTouchAction(MotionEvent.ACTION_DOWN, x, y);
			break;
			case MotionEvent.ACTION_UP:
			onTouchAction(MotionEvent.ACTION_UP, x, y);
			if(gestureMode == 4) {
				seekByGesture(Math.round(delta), invertGestures ? -horizontalCm : horizontalCm, true);
			}
			lastTouchX = -1.0f;
			lastTouchY = -1.0f;
			break;
			case MotionEvent.ACTION_MOVE:
			onTouchAction(MotionEvent.ACTION_MOVE, x, y);
			// Seeks when gestureMode is already 4, or when the move is no steeper than 2:1
			// vertical to horizontal. Steeper moves go to onScrollGesture.
			if (!(gestureMode != 4 && sensitivity > 2.0f)) {
				seekByGesture(Math.round(delta), invertGestures ? -horizontalCm : horizontalCm, false);
			} else {
				// Vertical moves under 5% of displayHeight are ignored. The last touch position is
				// not updated, so small moves add up until they pass the threshold.
				if (Math.abs(deltaY / displayHeight) < 0.05)
					return false;

				lastTouchY = event.getRawY();
				lastTouchX = event.getRawX();
				onScrollGesture(deltaY);
			}
			break;
		}

		// The event is reported as consumed only when a gesture mode has been set.
		return gestureMode != 0;
	}

	@Override
	public void onVisibleBehindCanceled() {
		super.onVisibleBehindCanceled();
		// When visible-behind is cancelled, playback stops and the activity finishes.
		stopPlayback(true);
		finishIfActive();
	}

	@Override
	public boolean hasPlaylist() {
		return playlist.size() > 1;
	}

	public void showSubtitleTracks() {
		prepareTrackDialog();
		showTrackSelectionDialog(subtitleTracks, mediaPlayer.getSpuTrack(), R.string.track_text, new TrackSelectedListener() {
			@Override
			public void onTrackSelected(int trackId) {
				// -1 is accepted and saved like any other id. Ids below -1 are ignored.
				if (trackId >= -1 && mediaPlayer != null) {
					mediaPlayer.setSpuTrack(trackId);
					settings.saveSetting(getCurrentMediaFile(), "subtitle_track", trackId);
				}
			}
		});
	}

	@Override
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		if (videoContainer != null) {
			videoContainer.setKeepScreenOn(false);
		}
	}

	@Override
	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.play();
		}
		if (videoContainer != null) {
			videoContainer.setKeepScreenOn(true);
		}
	}

	@Override
	public float getRate() {
		return mediaPlayer.getRate();
	}

	protected void newPlayback() {
		// Captured before the reset. initPlayback runs only when the video views are not attached.
		boolean viewsAttached = isVideoViewAttached();
		Log.v(TAG, "newPlayback: viewsAttached=" + viewsAttached);
		autoPlay2 = true;
		adRequested = false;
		closeAdPending = false;
		resetPlaybackState();
		resetTracks();
		lastMediaTime = -1L;
		seekTarget = -1L;
		refreshControls();
		prepareNewPlayback();
		if (!viewsAttached) {
			initPlayback();
		}
	}

	@SuppressLint("NewApi")
	public void switchToPopup() {
		EngineLog.debug(TAG, "switchToPopup");
		if (DeviceFeatures.getInstance(this).supportsPictureInPicture()) {
			try {
				if (AndroidUtil.isOOrLater) {
					try {
						// For example, 1920x800 gives min(1920, 1912) = 1912, so the aspect ratio
						// becomes 1912:800.
						int height = videoHeight;
						// clamp to the widest aspect ratio allowed for PiP
						int width = Math.min(videoWidth, (int) (height * 2.39f));
						enterPictureInPictureMode(new PictureInPictureParams.Builder()
								.setAspectRatio(new Rational(width, height)).build());
					} catch (IllegalArgumentException e) {
						enterPictureInPictureMode();
					}
				} else {
					enterPictureInPictureMode();
				}
			} catch (IllegalStateException e) {
				AppLogger.error(TAG, "Failed to enter pip", e);
				IxriTra.toast("Failed to enter PiP");
			}
		}
	}

	public void shufflePlaylist() {
		if (playlist != null) {
			playlist.shuffle();
		}
	}

	public void showReportProblemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Write description");
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String description = input.getText().toString();
				IxriTra.toast("Sending report...");
				ReportProblemActivity.sendReport("from_player", description, true);
				if (binding != null) {
					binding.reportProblemButton.setEnabled(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (binding != null) {
								binding.reportProblemButton.setEnabled(true);
							}
						}
					}, 5000L);
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	public void cycleDebugLevel() {
		// Cycles through debug levels 0, 1, 2.
		debugLevel = (debugLevel + 1) % 3;
		IxriTra.toast("Debug level " + debugLevel);
		if (apiClient != null) {
			apiClient.setDebugLevel(debugLevel, null);
		}
	}

	@Override
	public void stop() {
		finishIfActive();
	}

	public boolean isLive() {
		return isLive;
	}

	public void toggleDownloading() {
		downloading ^= true;
		updateControls();
	}

	@Override
	public void onDateSelected(Calendar calendar) {
		if (IxriTraEngineBaseApplication.useVlcBridge()) {
			seekToDate(calendar);
		}
	}

	public void toggleLock() {
		if (screenLocked) {
			unlockScreen();
		} else {
			lockScreen();
		}
	}

	@Override
	public boolean isShuffling() {
		return playlist.isShuffling();
	}

	protected void sendRemotePlaybackStarted() {
		if (remoteClientId != null) {
			Log.v(TAG, "sendRemotePlaybackStarted");
			RemoteMessage message = new RemoteMessage("playbackStarted");
			message.put("selectedPlayer", PlayerSelection.getInstance().getSelectedPlayer());
			discoveryServer.sendMessage(remoteClientId, message);
			remotePlaybackStarted = true;
		}
	}

	public boolean toggleRepeatMode(View view) {
		if (playlist == null) {
			return false;
		}
		// Toggles between repeat types 1 and 0. Any other value becomes 1.
		if (playlist.getRepeatType() == 1) {
			showInfo(getString(R.string.repeat), 1000);
			playlist.setRepeatType(0);
		} else {
			playlist.setRepeatType(1);
			showInfo(getString(R.string.repeat_single), 1000);
		}
		return true;
	}

	@Override
	public void setAudioDelay(long delay) {
		mediaPlayer.setAudioDelay(delay);
	}

	protected void setControlsLocked(boolean locked) {
		controlsLocked = locked;
		updateControls();
	}

	@Override
	public void onAdsFinished() {
		adsRequested = false;
		lastAdsTime = System.currentTimeMillis();
	}

	public void goLive() {
		Log.d(TAG, "goLive");
		// Only acts when a live range is known and playback is behind live. liveSeek(-1) jumps to
		// the live edge.
		if (liveRange != null && !liveRange.isLive) {
			if (playbackManager != null) {
				playbackManager.liveSeek(-1);
			}
			if (binding != null) {
				ViewHelper.setBackground(binding.liveStatusButton, R.drawable.button_live_blue);
				binding.liveStatusButton.setTextColor(getResources().getColor(R.color.live_status_yes));
			}
			// The long max is cast to int for the progress value.
			seekProgress.set((int) seekMax.get());
			// Both ad timestamps are set to the same current time.
			adStartedAt = new Date().getTime();
			adEndedAt = new Date().getTime();
		}
	}
}
