package org.ixritra.engine.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.ViewStubCompat;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.R;
import org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService;
import org.ixritra.engine.ads.AdManager;
import org.ixritra.engine.databinding.PlayerHudBinding;
import org.ixritra.engine.log.EngineLog;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.connection.ConnectionCallbacks;
import org.ixritra.sdk.preferences.AdPreferences;
import org.ixritra.sdk.preferences.PlayerPreferences;
import org.ixritra.sdk.utils.AppLogger;
import org.ixritra.sdk.utils.DeviceCapabilities;
import org.ixritra.sdk.utils.VlcBridge;
import org.ixritra.sdk.utils.VlcLoader;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VideoPlayerActivity extends BaseActivity implements PlayerControls, AdsWaterfall.Listener, AdErrorEvent.AdErrorListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, View.OnClickListener, ConnectionCallbacks, Playlist.PlaylistListener {
    private static final String TAG = "AS/Player";

    public enum AdSource {
        IMA_SDK,
        INTERSTITIAL_AD,
        REWARDED_VIDEO,
        CUSTOM_ADS
    }

    // media width
    private int videoWidth;
    private int videoVisibleHeight;
    private int videoVisibleWidth;
    private ViewGroup adContainer;
    // video sar
    private int sarNum;
    private int sarDen;
    private boolean hasPlaylist;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private Playlist playlist;
    private ImageView playlistToggle;
    protected boolean isLive;
    private int touchAction;
    private RecyclerView playlistView;
    private int maxVolume;
    private PlaylistMenu trackAdapter;
    private float initialTouchY;
    // the current display aspect ratio mode
    protected int aspectMode;
    private androidx.appcompat.app.a actionBar;
    private boolean resumed;
    private MediaPlayer mediaPlayer;
    private FrameLayout adsFrame;
    private FrameLayout adSurfaceFrame;
    private int screenOrientation;
    private SurfaceView surfaceView;
    private AdsWaterfall adsWaterfall;
    private AdManager adManager;
    MediaPlayer adMediaPlayer;
    // media height
    private int videoHeight;
    protected PlayerHudBinding binding;
    private LibVLC libVlc = null;
    private String userAgent = null;
    private ArrayList<String> pendingUrls = null;
    private boolean adsEnabled = false;
    private boolean closeAdPending = false;
    private boolean adsRequested = false;
    protected int admobInterval = 0;
    protected boolean adsShowing = false;
    protected AdSource adSource = null;
    protected IxriTraDiscoveryServerService.ClientRegistryHolder discoveryServer = null;
    protected String remoteClientId = null;
    protected String currentStreamId = null;
    protected boolean finished = false;
    protected boolean started = false;
    private boolean useAdOverlay = true;
    protected long playFromTime = -1;
    protected MediaSessionCompat mediaSession = null;
    private boolean adRequested = false;
    private int gestureMode = 0;
    private boolean screenLocked = false;
    private boolean playlistVisible = false;
    private long lastDoubleTapTime = -1;
    private long lastMediaTime = -1;
    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Reschedules itself every 2500 ms. It keeps running until it is removed from the handler.
     */
    private Runnable periodicStatusTask = new Runnable() {
        @Override
        public void run() {
            restoreVolume();
            handler.postDelayed(periodicStatusTask, 2500);
        }
    };

    private IMedia.EventListener mediaEventListener = new IMedia.EventListener() {
        @Override
        public void onEvent(IMedia.Event event) {
        }
    };

    protected ObservableInt adsPosition = new ObservableInt(0);
    protected ObservableInt adsTotal = new ObservableInt(0);
    protected ObservableLong liveDuration = new ObservableLong(0);
    protected ObservableField<String> currentTitle = new ObservableField<>();

    /**
     * Both the ad manager and the waterfall must exist before this is called, otherwise it throws.
     */
    private void initInterstitialAds() {
        if(adManager == null) {
            throw new IllegalStateException("missing ad manager");
        }
        if(adsWaterfall == null) {
            throw new IllegalStateException("missing waterfall");
        }

        // All three placements default to enabled. The preferences are consulted only when
        // canPlayAudio() is true.
        boolean showPreroll = true;
        boolean showPause = true;
        boolean showClose = true;

        if(canPlayAudio()) {
            showPreroll = AdPreferences.showInterstitialPreroll(this);
            showPause = AdPreferences.showInterstitialPause(this);
            showClose = AdPreferences.showInterstitialClose(this);
        }

        // This flag always suppresses the preroll interstitial, whatever the preferences say.
        if(IxriTra.showOnlyPreloadedInterstitial()) {
            showPreroll = false;
        }

        EngineLog.info(TAG, "ads:initInterstitialAd: preroll=" + showPreroll + " pause=" + showPause + " close=" + showClose);

        if(showPreroll) {
            adManager.initInterstitial(
                    "preroll",
                    IxriTra.getStringAppMetadata("adMobInterstitialPrerollId"),
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            EngineLog.info(TAG, "ads:event:interstitial:preroll:onAdClosed: finishing=" + isFinishing());
                            if(!isFinishing()) {
                                // After the preroll closes, further ads are requested. Content
                                // resumes here only when that request returns false. Nothing
                                // happens while the activity is finishing.
                                if(!requestAds(true, true, true, false)) {
                                    onContentResumeRequested(AdSource.INTERSTITIAL_AD);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            EngineLog.info(TAG, "ads:event:interstitial:preroll:onAdFailedToLoad: errorCode=" + errorCode);
                            // Continue waterfall here
                            adsWaterfall.onFailure("admob_interstitial_preroll");

                            // A failed preroll load is retried after admobInterval milliseconds,
                            // only while started and only when the interval is positive.
                            if(started && admobInterval > 0) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // started is checked again because playback may have
                                        // stopped during the delay.
                                        if (started) {
                                            showPrerollInterstitial();
                                        }
                                    }
                                }, admobInterval);
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            EngineLog.info(TAG, "ads:event:interstitial:preroll:onAdLeftApplication");
                        }

                        @Override
                        public void onAdLoaded() {
                            EngineLog.info(TAG, "ads:event:interstitial:preroll:onAdLoaded");
                            // Stop waterfall here
                            adsWaterfall.onSuccess("admob_interstitial_preroll");
                        }

                        @Override
                        public void onAdOpened() {
                            EngineLog.info(TAG, "ads:event:interstitial:preroll:onAdOpened");
                            onContentPauseRequested(AdSource.INTERSTITIAL_AD);
                            reportAdPoint("interstitial:player:preroll", 0, true);
                            IxriTraEngineBaseApplication.getInstance().logAdImpression("admob", "preroll", "interstitial");
                            IxriTraEngineBaseApplication.getInstance().logAdImpressionPreroll("admob", "interstitial");
                        }
                    });
        }
        else {
            // A disabled preroll is reported as a failure so the waterfall can move on to the next
            // inventory. Pause and close report nothing when disabled.
            adsWaterfall.onFailure("admob_interstitial_preroll");
        }

        if(showPause) {
            adManager.initInterstitial(
                    "pause",
                    IxriTra.getStringAppMetadata("adMobInterstitialPauseId"),
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            EngineLog.info(TAG, "ads:event:interstitial:pause:onAdClosed: finishing=" + isFinishing());

                            if(!isFinishing()) {
                                onContentResumeRequested(AdSource.INTERSTITIAL_AD);
                                // The next pause ad is loaded as soon as this one closes, so one
                                // is ready for the following pause.
                                loadInterstitialAdPause();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            EngineLog.info(TAG, "ads:event:interstitial:pause:onAdFailedToLoad: errorCode=" + errorCode);
                            adsWaterfall.onFailure("admob_interstitial_pause");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            EngineLog.info(TAG, "ads:event:interstitial:pause:onAdLeftApplication");
                        }

                        @Override
                        public void onAdLoaded() {
                            EngineLog.info(TAG, "ads:event:interstitial:pause:onAdLoaded");
                            adsWaterfall.onSuccess("admob_interstitial_pause");
                        }

                        @Override
                        public void onAdOpened() {
                            EngineLog.info(TAG, "ads:event:interstitial:pause:onAdOpened");
                            onContentPauseRequested(AdSource.INTERSTITIAL_AD);
                            reportAdPoint("interstitial:player:pause", 0, true);
                            IxriTraEngineBaseApplication.getInstance().logAdImpression("admob", "pause", "interstitial");
                            IxriTraEngineBaseApplication.getInstance().logAdImpressionPause("admob", "interstitial");
                        }
                    });
        }

        if(showClose) {
            adManager.initInterstitial(
                    "close",
                    IxriTra.getStringAppMetadata("adMobInterstitialCloseId"),
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            EngineLog.info(TAG, "ads:event:interstitial:close:onAdClosed");
                            // Closing the close-placement ad always leaves the player, even while
                            // finishing.
                            exitToMain();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            EngineLog.info(TAG, "ads:event:interstitial:close:onAdFailedToLoad: errorCode=" + errorCode);
                            adsWaterfall.onFailure("admob_interstitial_close");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            EngineLog.info(TAG, "ads:event:interstitial:close:onAdLeftApplication");
                        }

                        @Override
                        public void onAdLoaded() {
                            EngineLog.info(TAG, "ads:event:interstitial:close:onAdLoaded");
                            adsWaterfall.onSuccess("admob_interstitial_close");
                        }

                        @Override
                        public void onAdOpened() {
                            EngineLog.info(TAG, "ads:event:interstitial:close:onAdOpened");
                            onCloseAdOpened();
                            reportAdPoint("interstitial:player:close", 0, true);
                            IxriTraEngineBaseApplication.getInstance().logAdImpression("admob", "close", "interstitial");
                            IxriTraEngineBaseApplication.getInstance().logAdImpressionClose("admob", "interstitial");
                        }
                    });
        }

        // The preroll is shown immediately only when the waterfall selects this inventory for the
        // preroll placement.
        if(showPreroll && adsWaterfall.shouldShow("preroll", "admob_interstitial_preroll")) {
            showPrerollInterstitial();
        }

        // Final copies are needed because the lambda can only capture effectively final locals,
        // and showPause and showClose are reassigned above.
        final boolean finalShowPause = showPause;
        final boolean finalShowClose = showClose;
        // Pause and close interstitials are set up 2000 ms after the preroll decision.
        handler.postDelayed(() -> {
            showInterstitialAds(finalShowPause, finalShowClose);
        }, 2000);
    }

    private void exitToMain() {
        // The pending close-ad flag is cleared before navigation, so it never outlives the
        // activity.
        closeAdPending = false;
        if (IxriTraEngineBaseApplication.useVlcBridge()) {
            VlcBridge.openMainActivity();
        }
        else {
            Intent intent = new Intent(this, IxriTraEngineBaseApplication.getMainActivityClass());
            startActivity(intent);
        }
        finishIfActive();
    }

    private void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);
    }

    private void resetVlcScale(int width, int height) {
        if (adMediaPlayer != null) {
            adMediaPlayer.setAspectRatio(null);
            adMediaPlayer.setScale(0.0f);
        }
    }

    private void initLibVlc() {
        // LibVLC is created only once per activity. When the native libraries fail to load, the
        // error is logged and toasted, then the method throws.
        if(libVlc == null) {
            AppLogger.log(TAG, "initLibVlc: ua=" + userAgent);
            if (!VlcLoader.loadLibraries(this)) {
                Log.e(TAG, VlcLoader.getErrorMessage());
                IxriTra.toast(VlcLoader.getErrorMessage());
                throw new IllegalStateException("LibVLC initialisation failed: " + VlcLoader.getErrorMessage());
            }
            libVlc = new LibVLC(this, getLibVlcOptions());
            if (userAgent != null) {
                // The same user agent string is passed for both arguments.
                libVlc.setUserAgent(userAgent, userAgent);
            }
        }
    }

    private void requestPrerollAds() {
        runOnPlayer(() -> {
            // Preroll is requested only with no active playback and when canInitAds() allows it.
            // The waterfall is reset and "vast" inventory gets priority first.
            if (!hasActivePlayback() && canInitAds()) {
                if (adsEnabled && adsWaterfall != null) {
                    adsWaterfall.resetPlacement("preroll", true);
                    adsWaterfall.setPriorityInventory("vast");
                }

                IxriTraEngineBaseApplication.getInstance().logAdRequestPreroll();

                requestNextAds();
            }
        }, true);
    }

    /**
     * Ads require all of the following: ads enabled, a playlist, a current item, and that item
     * being P2P. Any missing piece returns false.
     */
    private boolean canInitAds() {
        if (!adsEnabled) {
            return false;
        }

        // ads are available only for p2p items
        if (playlist == null) {
            EngineLog.debug(TAG, "shouldShowAds: skip ads: no ps");
            return false;
        }

        MediaItem mi = playlist.getCurrentItem();
        if (mi == null) {
            EngineLog.debug(TAG, "shouldShowAds: skip ads: no current media");
            return false;
        }

        if (mi.isP2P()) {
            EngineLog.debug(TAG, "shouldShowAds: show ads for p2p item");
            return true;
        } else {
            EngineLog.debug(TAG, "shouldShowAds: skip ads for regular item");
            return false;
        }
    }

    // Fits the video into the window, keeping its display aspect ratio.
    private void updateVideoLayout() {
        if (adMediaPlayer == null)
            return;

        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        // Either dimension being zero means the window has not been laid out yet, so there is
        // nothing to size against.
        if (screenWidth * screenHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        adMediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // With an unknown video size, or in picture-in-picture, the surface and frame just fill
        // the parent. VLC scaling is reset only in the unknown-size case.
        if (videoWidth * videoHeight == 0 || isInPictureInPictureMode()) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(lp);
            lp = adSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            adSurfaceFrame.setLayoutParams(lp);
            if (videoWidth * videoHeight == 0)
                resetVlcScale(screenWidth, screenHeight);
            return;
        }

        // When both params are still MATCH_PARENT, VLC is returned to its default aspect and scale
        // before explicit sizes are applied.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            adMediaPlayer.setAspectRatio(null);
            adMediaPlayer.setScale(0);
        }

        double displayWidth = screenWidth, displayHeight = screenHeight;
        boolean isPortrait = screenOrientation == Configuration.ORIENTATION_PORTRAIT;

        // Width and height are swapped when the decor view's shape disagrees with the recorded
        // orientation, so the longer side always follows screenOrientation.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            displayWidth = screenHeight;
            displayHeight = screenWidth;
        }

        // compute the display aspect ratio
        double aspectRatio;

        // The display aspect ratio is the visible width times the sample aspect ratio over the
        // visible height. For example, 720x576 visible with SAR 16:15 gives 720*16/15 = 768, and
        // 768/576 ≈ 1.333.
        if (sarDen == sarNum)
            aspectRatio = videoVisibleWidth / (double) videoVisibleHeight;
        else
            aspectRatio = videoVisibleWidth * (double) sarNum / sarDen / videoVisibleHeight;

        // Letterbox or pillarbox inside the display. For a 1920x1080 display (1.778) and a ratio
        // of 1.333, the width shrinks to 1080*1.333 = 1440, giving a 1440x1080 area.
        if (displayWidth / displayHeight < aspectRatio)
            displayHeight = displayWidth / aspectRatio;
        else
            displayWidth = displayHeight * aspectRatio;

        // set display size
        lp.width = (int) Math.ceil(videoWidth * displayWidth / videoVisibleWidth);
        // The surface is sized from the full decoded size, not the visible one, so the visible
        // region fills the display area. For example, 1088 decoded rows with 1080 visible and
        // displayHeight 1080 give ceil(1088*1080/1080) = 1088. The frame below uses floor of the
        // display size, so it never exceeds the computed area.
        lp.height = (int) Math.ceil(videoHeight * displayHeight / videoVisibleHeight);
        surfaceView.setLayoutParams(lp);

        ViewGroup.LayoutParams lpParent = adSurfaceFrame.getLayoutParams();
        lpParent.width = (int) Math.floor(displayWidth);
        lpParent.height = (int) Math.floor(displayHeight);
        adSurfaceFrame.setLayoutParams(lpParent);

        surfaceView.invalidate();
    }

    @SuppressLint("RestrictedApi")
    @TargetApi(17)
    private void setupHud() {
        PlayerHudBinding binding;
        ViewStubCompat hudStub = (ViewStubCompat) findViewById(R.id.player_hud_stub);
        // The stub is present only until inflated, so the HUD is set up at most once.
        if (hudStub != null) {
            hudStub.inflate();

            binding = PlayerHudBinding.bind(findViewById(R.id.progress_overlay));
            this.binding = binding;
            binding.setActivity(this);

            updateProgressBars();
            binding.setAdsPosition(adsPosition);
            binding.setAdsTotal(adsTotal);
            binding.setTitle(currentTitle);
            binding.setDuration(liveDuration);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) binding.progressContainer.getLayoutParams();
            // Non-TV tablets get a centered progress bar. Every other device gets a full-width
            // bar.
            if (!DeviceCapabilities.get(this).isTv() && DeviceCapabilities.get(this).isTablet()) {
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            } else {
                relativeParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            binding.progressContainer.setLayoutParams(relativeParams);

            if (PlayerPreferences.showDebugInfo(this)) {
                binding.extraInfo.setVisibility(View.VISIBLE);
                binding.extraInfoDivider.setVisibility(View.VISIBLE);
            }

            // Overlay alignment and control state are applied only after the binding exists, since
            // they use its views.
            alignOverlayRules();

            updatePlayButton();
            updateSeekable(canSeek());
            setSeekListenerEnabled(isSeekAllowed());
            setControlsEnabled(true);
            setupPlaylist();
            updateTrackButtons();
            updateBoostVisibility();
        }
    }

    private void updatePlaybackStatePaused() {
        if(mediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, getCurrentPosition(), getSpeed());
            // While paused, the session offers only stop and play.
            stateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    private void hideActionBarIfNeeded() {
        // The action bar stays visible while an ad is showing.
        if (!adsShowing) {
            actionBar.E();
        }
    }

    private void adjustBrightness(float change) {
        // The value is clamped to 0.01..1. The window default screenBrightness is -1 (no
        // override), so the first change, for example -1 + 0.05, clamps to 0.01 and displays as
        // 1%.
        float brightness = Math.min(Math.max(getWindow().getAttributes().screenBrightness + change, 0.01f), 1f);
        setScreenBrightness(brightness);
        float progress = Math.round(brightness * 100);
        showVolumeOverlay(getString(R.string.brightness) + "\n" + (int) progress + "%", 1000, (int) progress, 100);
    }

    private void updatePlaybackStateStopped() {
        if(mediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, getCurrentPosition(), getSpeed());
            // While stopped, play is the only action offered.
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    private void showAds(AdSource source) {
        Log.v(TAG, "ads:event:showAds");
        hideAdOverlay();
        adsShowing = true;
        adSource = source;
        if (source == AdSource.IMA_SDK) {
            // The ad container is shown directly only when the ad overlay is not used.
            if (!useAdOverlay) {
                adContainer.setVisibility(View.VISIBLE);
            }
            adsFrame.setPadding(9999, 0, 0, 0);
        }
    }

    private void applyAspectRatio(int width, int height) {
        switch (aspectMode) {
            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1:
            case 2:
                IMedia.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                // Without a current video track, modes 1 and 2 leave the scale and aspect
                // unchanged.
                if (videoTrack == null) {
                    return;
                }
                // Track orientations 5 and 6 are treated as portrait, so width and height are
                // swapped before any ratio is computed.
                boolean isPortrait = videoTrack.orientation == 5 || videoTrack.orientation == 6;

                if (aspectMode == 1) {
                    int trackWidth = videoTrack.width;
                    int trackHeight = videoTrack.height;

                    if (isPortrait) {
                        int tmp = trackHeight;
                        trackHeight = trackWidth;
                        trackWidth = tmp;
                    }

                    // The product and division are integer arithmetic before conversion to float,
                    // so the result is truncated. For example, 704*12/11 = 768 exactly, but
                    // non-divisible values lose the fraction.
                    float sourceWidth = videoTrack.sarNum != videoTrack.sarDen
                            ? trackWidth * videoTrack.sarNum / videoTrack.sarDen
                            : trackWidth;
                    float sourceHeight = trackHeight;

                    float screenWidth = width;
                    float screenHeight = height;

                    float sourceAR = sourceWidth / sourceHeight;
                    float screenAR = screenWidth / screenHeight;

                    // The larger of the two ratios is chosen so the video covers the whole screen
                    // and the overflow is cropped. For example, source 1440x1080 on 1920x1080:
                    // screenAR 1.778 >= 1.333, so scale = 1920/1440 ≈ 1.333, and the height
                    // becomes 1440.
                    float scale = screenAR >= sourceAR ? screenWidth / sourceWidth : screenHeight / sourceHeight;
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else  {
                    // Mode 2 forces the screen's own ratio, stretching the picture. A portrait
                    // track gets the ratio in reversed order.
                    if (isPortrait) {
                        mediaPlayer.setScale(0);
                        mediaPlayer.setAspectRatio("" + height + ":" + width);
                    }
                    else {
                        mediaPlayer.setScale(0);
                        mediaPlayer.setAspectRatio("" + width + ":" + height);
                    }
                }
                break;
            case 3: //16:9
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4: //4:3
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            // Scale 1 shows the video at its native pixel size. Mode 0 instead lets VLC choose
            // both the aspect and the scale.
            case 5: //Original
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
        }
    }

    private void setupPlaylist() {
        // The playlist UI needs the HUD binding and at least two items. playlist itself must be
        // non-null here.
        if(binding == null)
            return;
        if(playlist.getItemCount() <= 1)
            return;

        hasPlaylist = true;
        trackAdapter = new PlaylistMenu(VideoPlayerActivity.this, playlist, playlistView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playlistView.setLayoutManager(layoutManager);
        playlistView.setHasFixedSize(true);
        playlistToggle.setVisibility(View.VISIBLE);
        binding.playlistContainer.setVisibility(View.VISIBLE);
        binding.playlistDivider.setVisibility(View.VISIBLE);
        playlistToggle.setOnClickListener(this);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            //Called when a user swipes left or right on a ViewHolder
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Swiping an item removes it from the playlist.
                int position = viewHolder.getLayoutPosition();
                trackAdapter.removeItem(position);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Items can be dragged up and down and swiped in either horizontal direction.
                return ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                trackAdapter.moveItem(viewHolder.getLayoutPosition(), target.getLayoutPosition());
                return true;
            }
        });

        itemTouchHelper.attachToRecyclerView(playlistView);
    }

    private void onPlaybackStarted() {
        setTunnelingActive(true);
        applyPlaybackDelays();
        updatePausable();
        updatePlayButton();
        if(mediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, getCurrentPosition(), getSpeed());
            // While playing, the session offers stop and pause.
            stateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
        MediaItem mi = getCurrentMediaItem();
        // The duration is taken from the player only for non-live media. Live media keeps its
        // separately tracked duration.
        if(!isLive) {
            liveDuration.set(mediaPlayer.getLength());
            if (mi != null) {
                mi.setDuration(mediaPlayer.getLength());
            }
        }
        // A requested start position is applied once, then cleared with -1 so later starts do not
        // seek again.
        if(playFromTime != -1) {
            EngineLog.info(TAG, "seek on start: time=" + playFromTime);
            updateTimeFromLength(playFromTime);
            playFromTime = -1;
        }
        handler.sendEmptyMessageDelayed(1, 4000);
        restoreTracks();
        // The preroll request happens only on the first playback start of this activity.
        if (!adRequested) {
            adRequested = true;
            requestPrerollAds();
        }
        if(mi != null) {
            broadcastPlaybackStarted(mi);
        }
    }
}
