package org.ixritra.engine.player;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService;
import org.ixritra.engine.ads.AdManager;
import org.ixritra.engine.databinding.PlayerUiBinding;
import org.ixritra.engine.log.EngineLog;
import org.ixritra.engine.service.DebugHandler;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.interfaces.ConnectionCallbacks;
import org.ixritra.sdk.network.NetworkTypes;
import org.ixritra.sdk.preferences.AdPreferences;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VideoPlayerActivity extends BaseActivity implements
        PlayerControls,
        AdsWaterfall.Listener,
        AdErrorEvent.AdErrorListener,
        IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener,
        View.OnClickListener,
        ConnectionCallbacks,
        Playlist.PlaylistListener
{
	/**
	 * This action is also in the receiver filter registered by internalStart.
	 */
	public static final String SLEEP_INTENT_ACTION = ButtonStyler.buildAction("SleepIntent");

	private LinearLayout adContainer;
	private boolean adBreakActive;
	private CheckBox bonusCheckBox;
	private int videoHeight;
	private boolean bonusAdsEnabled;
	private int videoWidth;
	private int videoVisibleHeight;
	private int videoVisibleWidth;
	private int sarNum;
	protected List<AdsManager> adsManagers;
	private int sarDen;
	private AudioManager audioManager;
	private float initialTouchY;
	private float initialTouchX;
	protected int aspectMode;
	private ViewGroup touchArea;
	private MediaPlayer.TrackDescription[] subtitleTracks;
	private boolean isDragging;
	private boolean showTvUi;
	private View infoOverlay;
	private boolean audioDigitalOutputEnabled;
	private int lockedOrientation;
	private View.OnLayoutChangeListener surfaceLayoutListener;
	private String audioOutput;
	private String registerBroadcastAction;
	private View keepScreenView;
	private MediaPlayer mediaPlayer;
	private FrameLayout surfaceFrame;
	private int orientation;
	private AdsWaterfall adsWaterfall;
	private AdManager adManager;
	private View.OnLayoutChangeListener layoutChangeListener;
	protected PlayerUiBinding binding;
	private LibVLC libVlc = null;
	private ArrayList<String> vlcOptions = null;
	private int lastEngineState = 0;
	private SurfaceView videoSurface = null;
	private SurfaceView subtitlesSurface = null;
	private final List<Runnable> pendingActions = new ArrayList<>();
	private boolean adsEnabled = false;
	private boolean closeAdPending = false;
	protected DebugHandler apiClient = null;
	private VastTag[] vastTags = null;
	private int currentAdIndex = -1;
	private int adsCount = 0;
	protected IxriTraDiscoveryServerService.Client discoveryServer = null;
	protected String remoteClientId = null;
	protected String currentStreamId = null;
	protected boolean autoPlay = true;
	protected long lastGoLiveTime = 0L;
	protected long lastSeekTime = 0L;
	protected PlaybackStatus.LiveRange liveRange = null;
	protected PlaybackManager playbackManager = null;
	protected boolean playbackRequested = false;
	protected boolean firstStart = true;
	protected boolean started = false;
	private boolean controlsEnabled = true;
	protected long playFromTime = -1L;
	private boolean askResume = true;
	private boolean playFromStart = true;
	private e.f.k.c ephemeralKey = null;
	protected String productKey = null;
	protected MediaSessionService.Client mediaSessionBinder = null;
	private int screenOrientation = 99;
	private long lastUpdateTime = 0L;
	private boolean isLocked = false;
	private int lastAudioTrack = -2;
	private float touchY = -1.0F;
	private float touchX = -1.0F;
	private boolean adsShown = false;
	private boolean firstResume = true;
	private boolean adOverlayShown = false;
	private boolean seekInProgress = false;
	private long seekStartTime = -1L;
	private long seekTargetTime = -1L;
	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	private PlaybackManager.Client playbackCallbacks = new PlaybackManager.Client(this, playbackConnectionListener);
	protected ObservableInt adsPosition = new ObservableInt(0);
	protected ObservableInt adsTotal = new ObservableInt(0);
	protected ObservableLong liveDuration = new ObservableLong(0L);
	protected ObservableField<String> currentTitle = new ObservableField<>();

	public enum AdSource {
		IMA_SDK,
		INTERSTITIAL_AD,
		REWARDED_VIDEO,
        CUSTOM_ADS,
	}

	/**
	 * Sizes the video and subtitle surfaces and their frame from the video size, the sample aspect
	 * ratio and aspectMode. For example, a 1920x1080 window with 640x480 visible video at square
	 * pixels in mode 0 gives a 1440x1080 frame.
	 */
	@TargetApi(17)
	private void resetAspectRatio() {
		int maxWidth = getWindow().getDecorView().getWidth();
		int maxHeight = getWindow().getDecorView().getHeight();

		// A zero product means the decor view has not been laid out yet, and nothing is sized.
		if(maxWidth * maxHeight == 0) {
			Log.e("AS/Player", "Invalid surface size");
			return;
		}

		if(mediaPlayer != null) {
			IVLCVout vlcOut = mediaPlayer.getVLCVout();
			vlcOut.setWindowSize(maxWidth, maxHeight);
		}

		SurfaceView surface = this.videoSurface;
		SurfaceView subtitlesSurface = this.subtitlesSurface;
		FrameLayout surfaceFrame = this.surfaceFrame;
		ViewGroup.LayoutParams lp = surface.getLayoutParams();

		// sanity check
		if (videoWidth * videoHeight == 0 || isInPictureInPictureMode()) {
			// With an unknown video size or in picture-in-picture, both the surface and the frame
			// just fill their parent.
			lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			surface.setLayoutParams(lp);
			lp = surfaceFrame.getLayoutParams();
			lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceFrame.setLayoutParams(lp);

			// set our own aspect ratio to full screen
			if(mediaPlayer != null && videoWidth * videoHeight == 0) {
				// This runs only for an unknown video size, not for picture-in-picture, and uses
				// the whole window as the ratio.
				applyAspectRatio(maxWidth, maxHeight);
			}

			return;
		}

		// use libVLC aspect ratio
		if (mediaPlayer != null
                && lp.width == lp.height
                && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			// While the surface still fills its parent, libVLC does the scaling itself: no forced
			// ratio, and scale 0 for best fit.
			mediaPlayer.setAspectRatio(null);
			mediaPlayer.setScale(0);
		}

		// get real surface size
		int width = maxWidth, height = maxHeight;
		// The decor size can disagree with the stored orientation, so width and height are swapped
		// to match it.
		boolean portrait = this.orientation == Configuration.ORIENTATION_PORTRAIT;
		if ((maxWidth > maxHeight && portrait) ||
				(maxWidth < maxHeight && !portrait)) {
			width = maxHeight;
			height = maxWidth;
		}

		double scaledWidth, ar, vw;
		// With non-square pixels the visible width is scaled by sarNum/sarDen first. For example,
		// 720x576 at 16:15 gives scaledWidth 768 and ar 768 / 576 = 1.333.
		if(sarDen == sarNum) {
			scaledWidth = videoVisibleWidth;
			ar = ((double)videoVisibleWidth) / (double)videoVisibleHeight;
		} else {
			scaledWidth = videoVisibleWidth * ((double)sarNum) / (double)sarDen;
			ar = scaledWidth / this.videoVisibleHeight;
		}

		double dw = width, dh = height;

		double dar = dw / dh;

		// Mode 1 fills the screen and crops, mode 4 forces 4:3, mode 3 forces 16:9, mode 5 keeps
		// the video's own size and mode 0 fits inside the screen. Any other value leaves dw and dh
		// at the full surface size, which stretches the picture.
		switch(aspectMode) {
			case 1:
				if (dar < ar)
					dw = dh * ar;
				else
					dh = dw / ar;
				break;
			case 4:
				vw = 4 / 3.0;
				if (dar < vw)
					dh = dw / vw;
				else
					dw = dh * vw;
				break;
			case 3:
				vw = 16 / 9.0;
				if (dar < vw)
					dh = dw / vw;
				else
					dw = dh * vw;
				break;
			case 5:
				dh = videoVisibleHeight;
				dw = scaledWidth;
				break;
			case 0:
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
		}

		// The surface is scaled by full size over visible size, so the cropped borders fall
		// outside the frame. With videoWidth 648, visible 640 and dw 1440, wid = ceil(648 * 1440 /
		// 640) = 1458.
		int wid = (int) Math.ceil(videoWidth * dw / (double)videoVisibleWidth);
		int hei = (int) Math.ceil(videoHeight * dh / (double)videoVisibleHeight);

		// set display size
		lp.width  = wid;
		lp.height = hei;
		surface.setLayoutParams(lp);
		subtitlesSurface.setLayoutParams(lp);

		lp = surfaceFrame.getLayoutParams();
		// The frame is floored while the surface is rounded up, so the surface is never smaller
		// than the frame that clips it.
		lp.width  = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		surfaceFrame.setLayoutParams(lp);

		surface.invalidate();
		subtitlesSurface.invalidate();
	}

	/**
	 * currentStreamId changes only when a remote client is set. playbackManager is told even when
	 * the client id is null.
	 */
	private void initRemoteClient(String deviceId) {
		Log.v("AS/Player", "initRemoteClient: clientId=" + remoteClientId + " deviceId=" + deviceId);
		if(remoteClientId != null) {
			currentStreamId = deviceId;
			discoveryServer.setClientListener(remoteClientId, discoveryMessageListener);
		}

		if(playbackManager != null) {
			playbackManager.setRemoteClient(remoteClientId, deviceId);
		}
	}

	/**
	 * Disconnects from any client other than the current one are ignored.
	 */
	private void onRemoteControlDisconnected(String clientId, String deviceId) {
        Log.d("AS/Player", "remote control disconnected: id=" + clientId + " device_id=" + deviceId + " current=" + remoteClientId);
        if(TextUtils.equals(clientId, remoteClientId)) {
            setCurrentRemoteClient(null, null);
        }
    }

	/**
	 * Bonus shown is recorded only when the checkbox is both visible and checked.
	 */
	private void showBonusAds() {
		Log.v("AS/Player", "showBonusAds");
		if(bonusCheckBox.getVisibility() == View.VISIBLE && bonusCheckBox.isChecked()) {
			AdPreferences.setBonusShown(this, true);
		}

		boolean skipAdPause = !adsWaterfall.isEmpty();

		hideCustomAds(skipAdPause);
	}

	/**
	 * The action runs at once unless a mobile connection is active and mobile use has not been
	 * allowed. Yes stores the permission and runs it. No or cancel stores a refusal and finishes.
	 */
	private void checkMobileNetworkConnection(final Runnable action) {
		boolean connected = NetworkTypes.isMobileConnected(VideoPlayerActivity.this);
		boolean asked = isMobileNetworkAvailable();
		if(connected && !asked) {
			Log.d("AS/Player", "checkMobileNetworkConnection: ask about mobile network: connected=" + connected + " asked=" + asked);
			AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this, R.style.AppCompatAlertDialogStyle);
			builder.setMessage(R.string.allow_mobile_networks);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setMobileNetworkAvailable(true);
					action.run();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setMobileNetworkAvailable(false);
					finishIfActive();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					setMobileNetworkAvailable(false);
					finishIfActive();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			action.run();
		}
	}

	/**
	 * adManager must be set, or this throws. A true return from loadRewardedAd marks the ad loaded
	 * at once. Otherwise it stays pending until a callback reports it loaded or failed.
	 */
	private void loadAdMobBanner() {
		if(adManager == null) {
			throw new IllegalStateException("missing ad manager");
		}

		if(!canPlayNext()) {
			return;
		}
		// When canPlayAudio holds, this loads only if bonus ads are allowed.
		if(canPlayAudio() && !AdPreferences.isBonusAdsAllowed(this)) {
			return;
		}

		if(adManager.loadRewardedAd(this, adManager.getRewardedUnitId(), new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				EngineLog.log("AS/Player", "ads:event:rv:preroll:onRewardedVideoAdLoaded");
				adsWaterfall.markLoaded("admob_rv");
			}

			@Override
			public void onRewardedVideoAdOpened() {
				EngineLog.log("AS/Player", "ads:event:rv:preroll:onRewardedVideoAdOpened");
				onContentPauseRequested(AdSource.REWARDED_VIDEO);
			}

			@Override
			public void onRewardedVideoStarted() {
				Log.v("AS/Player", "ads:event:rv:preroll:onRewardedVideoStarted");
			}

			@Override
			public void onRewardedVideoAdClosed() {
                EngineLog.log("AS/Player", "ads:event:rv:preroll:onRewardedVideoAdClosed: finishing=" + isFinishing());
				if(!isFinishing() && adsWaterfall != null) {
                    boolean resume = true;
					// on preroll placement try to request fullscreen ads before resuming
					if(TextUtils.equals(adsWaterfall.getCurrentPlacement(), "preroll")) {
						// On preroll, fullscreen ads are requested first. If the request starts,
						// resuming content is left to that ad's flow.
						if(requestAds(true, true, true, false)) {
							resume = false;
						}
					}

					if(resume) {
						onContentResumeRequested(AdSource.REWARDED_VIDEO);
					}
				}
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
				EngineLog.log("AS/Player", "ads:event:rv:preroll:onRewardedVideoAdLeftApplication");
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				EngineLog.log("AS/Player", "ads:event:rv:preroll:onRewardedVideoAdFailedToLoad noads=" + canPlayAudio() +
						" finishing=" + isFinishing());
				adsWaterfall.markFailed("admob_rv");
			}

			@Override
			public void onRewardedVideoCompleted() {
				EngineLog.log("AS/Player", "ads:event:rv:preroll:onRewardedVideoCompleted");
			}

			@Override
			public void onRewarded(RewardItem reward) {
				EngineLog.log("AS/Player", "ads:event:rv:preroll:onRewarded: currency: " + reward.getType() + "  amount: " + reward.getAmount());
				reportAdPoint("rv:player:preroll", 0, false);

				Bundle bundle = new Bundle();
				bundle.putString("source", "rv:player:preroll");
				IxriTraEngineBaseApplication.getInstance().logAdImpression("admob", "preroll", "rewarded_video", bundle);
				IxriTraEngineBaseApplication.getInstance().logAdImpressionPreroll("admob", "rewarded_video");
			}
		})) {
			adsWaterfall.markLoaded("admob_rv");
		}
		else {
			adsWaterfall.markPending("admob_rv");
		}
	}

	/**
	 * Without an intent, every field keeps its default. With an intent, playFromStart defaults to
	 * false, not to the field's true.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if(intent == null) {
			return;
		}

		showTvUi = intent.getBooleanExtra("show_tv_ui", false);
		playFromStart = intent.getBooleanExtra("play_from_start", false);
		playFromTime = intent.getLongExtra("play_from_time", -1L);
		registerBroadcastAction = intent.getStringExtra("register_broadcast_action");
		productKey = intent.getStringExtra("product_key");

		// With the VLC bridge these settings come from the intent, otherwise from the shared
		// preferences.
		if(IxriTraEngineBaseApplication.useVlcBridge()) {
			askResume = intent.getBooleanExtra("ask_resume", false);
			audioDigitalOutputEnabled = intent.getBooleanExtra("audio_digital_output_enabled", false);
			audioOutput = intent.getStringExtra("audio_output");
		}
		else {
			SharedPreferences prefs = IxriTraEngineBaseApplication.getPreferences();
			askResume = prefs.getBoolean("dialog_confirm_resume", false);
			audioDigitalOutputEnabled = prefs.getBoolean("audio_digital_output", false);
			audioOutput = prefs.getString("aout", null);
		}

		// An unparsable value falls back to 99, the same as the field's default.
		String orientationExtra = intent.getStringExtra("screen_orientation");
		if(orientationExtra != null) {
			try {
				screenOrientation = Integer.valueOf(orientationExtra);
			}
			catch(NumberFormatException e) {
				screenOrientation = 99;
			}
		}
	}

	@TargetApi(11)
	private void releaseTouchControls() {
		if (keepScreenView != null) {
			keepScreenView.setKeepScreenOn(false);
		}
		if(ephemeralKey != null) {
			ephemeralKey.b(null);
			ephemeralKey = null;
		}
		updateWakeLock(false);
		setLayoutListener(false);
		touchArea.setOnTouchListener(null);
	}

	/**
	 * Every touch is consumed and handled by onTouchEvent. releaseTouchControls undoes each step
	 * here.
	 */
	private void enableTouchControls() {
		touchArea.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				onTouchEvent(motionEvent);
				return true;
			}
		});

		updateWakeLock(true);

		setLayoutListener(true);

		if (keepScreenView != null) {
			keepScreenView.setKeepScreenOn(true);
		}
	}

	/**
	 * This does nothing while a player exists. The audio output is changed only when one was
	 * given.
	 */
	private void createMediaPlayer() {
		if(mediaPlayer != null) {
			return;
		}
		EngineLog.log("AS/Player", "createMediaPlayer: aout=" + audioOutput + " digital=" + audioDigitalOutputEnabled);

		mediaPlayer = new MediaPlayer(getLibVlc());
		mediaPlayer.setEventListener(vlcEventListener);

		mediaPlayer.setAudioDigitalOutputEnabled(audioDigitalOutputEnabled);
		if(audioOutput != null) {
			mediaPlayer.setAudioOutput(audioOutput);
		}
	}

    /**
     * Every AdsManager is destroyed before the list is cleared. currentAdIndex -1 means no ad from
     * the new tags has started.
     */
    private void resetAds(VastTag[] tags) {
        this.adsCount = 0;
        this.vastTags = tags;
        currentAdIndex = -1;

        for (AdsManager adsManager : adsManagers) {
            adsManager.destroy();
        }

        adsManagers.clear();

        initAdsListeners();
    }

    /**
     * Live controls are shown only when a live range exists and the output format is http.
     */
    private void processEngineStatus(final PlaybackStatus status) {
        setEngineStatus(status);
        lastEngineState = status.engineState;

        liveRange = status.liveRange;
        if(liveRange == null) {
            showLiveContainer(false);
        }
        else if (!TextUtils.equals(status.outputFormat, "http")){
            showLiveContainer(false);
        }
        else {
            showLiveContainer(true);

            PlaybackStatus.LiveRange range = status.liveRange;
            // -1 marks an unknown value. The seek bar is updated only when all five are known.
            if (range.first != -1
                    && range.last != -1
                    && range.pos != -1
                    && range.lastTimestamp != -1
                    && range.firstTimestamp != -1) {
                // Example: first=100, last=160, pos=150 give liveLength 60 and livePosition 50.
                // Timestamps 1000..1060 give bufferLength 60, so adsTotal is -60000.
                int bufferLength = range.lastTimestamp - range.firstTimestamp;
                int liveLength = range.last - range.first;
                int livePosition = range.pos - range.first;
                long sinceLastSeek = new Date().getTime() - lastSeekTime;

                boolean seeking = isDragging || (binding != null && binding.liveSeekBar.hasFocus());

                // The bar is not moved while the user drags or focuses it, or within 5000 ms of
                // the last seek, so the thumb does not jump back.
                if(!seeking && sinceLastSeek > 5000) {
                    liveDuration.set(liveLength);
                    adsPosition.set(livePosition);
                    // For some reason need double increment to update progressbar
                    // Otherwise live rewind bar might not update sometimes.
                    if(binding != null && adsPosition.get() != binding.liveSeekBar.getProgress()) {
                        adsPosition.set(livePosition - 1);
                        adsPosition.set(livePosition);
                    }
                    adsTotal.set(-bufferLength * 1000);
                }

                // The live button keeps its look for 5000 ms after going live before the engine
                // state restyles it.
                if(binding != null && new Date().getTime() - lastGoLiveTime > 5000) {
                    if (status.liveRange.isLive) {
                        ButtonStyler.applyIcon(binding.liveButton, R.drawable.button_live_blue);
                        binding.liveButton.setTextColor(getResources().getColor(R.color.live_status_yes));
                    } else {
                        ButtonStyler.applyIcon(binding.liveButton, R.drawable.button_live_yellow);
                        binding.liveButton.setTextColor(getResources().getColor(R.color.live_status_no));
                    }
                }
            }
        }

        if(binding != null) {
            // The stream selector is shown only for http output with an index inside the stream
            // list.
            if(status.streams.size() > 0 && TextUtils.equals(status.outputFormat, "http")) {
                if(status.currentStreamIndex >= 0 && status.currentStreamIndex < status.streams.size()) {
                    showStreamSelectorContainer(true);
                    String title = status.streams.get(status.currentStreamIndex).getName();
                    binding.streamSelectorButton.setText(title);
                    // Titles longer than 6 characters get size 8 instead of 12 so they fit the
                    // button.
                    if(title.length() > 6) {
                        binding.streamSelectorButton.setTextSize(8);
                    }
                    else {
                        binding.streamSelectorButton.setTextSize(12);
                    }
                }
                else {
                    Log.w("AS/Player", "processEngineStatus: bad remote stream index: index=" + status.currentStreamIndex + " streams=" + status.streams.size());
                    showStreamSelectorContainer(false);
                }
            }
            else {
                showStreamSelectorContainer(false);
            }
        }
    }

	/**
	 * Without autoPlay the progress layout is removed entirely. Disabled bonus ads take no space.
	 */
	private void setControlsVisible(boolean visible) {
		if(binding == null) {
			return;
		}

		if(!autoPlay) {
			binding.progressLayout.setVisibility(View.GONE);
		}
		else {
			binding.progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

		binding.bottomPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		binding.bonusAdsButton.setVisibility(bonusAdsEnabled ? visible ? View.VISIBLE : View.INVISIBLE : View.GONE);

		// Ad info and skip controls follow visibility only during an ad break.
		if(adBreakActive) {
			binding.adInfoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			binding.adSkipButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * started is set first so that internalStop will undo this. LibVLC must exist before
	 * createMediaPlayer uses it.
	 */
	private void internalStart() {
		EngineLog.log("AS/Player", "internalStart");

		started = true;

		broadcastPlayerStarted();

		initLibVlc();

		createMediaPlayer();

		playbackCallbacks.start();

        mediaSessionBinder.bind();

		// The receiver is registered here and unregistered only in internalStop.
		IntentFilter intentFilter = new IntentFilter("org.ixritra.broadcast.app_in_background");
		intentFilter.addAction(SLEEP_INTENT_ACTION);
		registerReceiver(stopReceiver, intentFilter);

		ButtonStyler.setVisibilityFlag(infoOverlay, View.INVISIBLE);

		if(adsEnabled) {
			AdManager.start(this);
		}
	}

	/**
	 * The field is cleared after release so repeat calls do nothing.
	 */
	private void releaseLibVlc() {
		EngineLog.log("AS/Player", "releaseLibVlc");
		if (libVlc != null) {
			libVlc.release();
			libVlc = null;
		}
	}

	/**
	 * Showing the legacy ad pauses content first. The bonus checkbox appears only when
	 * canPlayAudio holds.
	 */
	private boolean canShowLegacyAd() {
		if (canShowAds(null, null)) {
			onContentPauseRequested(AdSource.CUSTOM_ADS);

			if (canPlayAudio()) {
				bonusCheckBox.setVisibility(View.VISIBLE);
			} else {
				bonusCheckBox.setVisibility(View.GONE);
			}
			adContainer.setVisibility(View.VISIBLE);

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Only this method unregisters stopReceiver. The started check keeps it from running twice,
	 * which would make unregisterReceiver throw.
	 */
	private void internalStop() {
		boolean finishing = isFinishing();
		EngineLog.log("AS/Player", "internalStop: started=" + started + " isFinishing=" + finishing);

		if (!started) {
			return;
		}

		started = false;
		broadcastPlayerStopped();

		if(adsEnabled) {
			for (AdsManager adsManager : adsManagers) {
				adsManager.destroy();
			}
			adsManagers.clear();
			hideAdPlayer();
			AdManager.stop(this);
		}

		unregisterReceiver(stopReceiver);

		boolean needReleasePlayer = false;

		// The player is released only when the activity is finishing. Otherwise it stays alive and
		// the engine gets an idle timeout of 60.
		if(finishing) {
			needReleasePlayer = true;
		}
		else {
			if (playbackManager != null) {
                playbackManager.setIdleTimeout(60);
            }
		}

		// After an ad overlay the intent is replaced with an empty one, so a later
		// readIntentExtras sees no extras.
		if(adOverlayShown) {
			setIntent(new Intent());
		}
		stopPlayer(needReleasePlayer);

		if (playbackManager != null) {
            playbackManager.setActive(false);
			playbackManager.removeEngineStatusListener(engineStatusListener);
			playbackManager.removePlaybackListener(this);
        }

		if(remoteClientId != null) {
			discoveryServer.setClientActive(remoteClientId, true);
		}

		apiClient = null;

		// The close event is skipped while a close is already pending, so it is not reported
		// twice.
		if(finishing && adsEnabled) {
			if(adManager != null) {
				adManager.reportEvent("preroll");
				adManager.reportEvent("pause");
				if (!closeAdPending) {
					adManager.reportEvent("close");
				}
			}
		}

		stopPlayback();

		discoveryServer.stop();
		playbackConnectionListener.onDisconnected();

		playbackCallbacks.stop();
        mediaSessionBinder.unbind();
	}

	/**
	 * Clearing the field lets createMediaPlayer build a new player later.
	 */
	private void releaseMediaPlayer() {
		EngineLog.log("AS/Player", "releaseMediaPlayer");
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
