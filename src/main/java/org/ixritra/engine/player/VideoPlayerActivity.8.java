package org.ixritra.engine.player;
import android.annotation.TargetApi;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.RecyclerView;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService;
import org.ixritra.engine.ads.AdManager;
import org.ixritra.engine.databinding.PlayerActivityBinding;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.RemoteMessage;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.controller.api.response.AdConfig;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.logging.AppLogger;
import org.ixritra.sdk.preferences.AdPreferences;
import org.ixritra.sdk.preferences.PlayerPreferences;
import org.ixritra.sdk.session.ConnectionCallbacks;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.AndroidUtil;

public class VideoPlayerActivity extends BaseActivity implements PlayerControls, AdsWaterfall.InventoryHandler, AdErrorEvent.AdErrorListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, View.OnClickListener, ConnectionCallbacks, Playlist.Callback {

    private ViewGroup mRootView;
    protected ImaSdkFactory imaSdkFactory;
    protected AdsLoader adsLoader;
    protected List<AdsManager> adsManagers;
    private AudioManager mAudioManager;
    private int maxVolume;
    private Playlist playlist;
    private float playbackSpeed;
    private RecyclerView playlistView;
    private PlaylistMenu trackAdapter;
    protected int aspectMode;
    private MediaPlayer.TrackDescription[] audioTracks;
    private boolean overlayShown;
    private String audioOutput;
    private MediaPlayer mediaPlayer;
    private SurfaceView adSurfaceView;
    private AdsWaterfall adsWaterfall;
    private AdManager adManager;
    MediaPlayer adPlayer;
    private int touchVolume;
    protected PlayerActivityBinding binding;
    private ArrayList<String> playerOptions = null;
    private boolean closeAdPending = false;
    private VastTag[] vastTags = null;
    protected boolean vastAdsLoaded = false;
    protected boolean adsShowing = false;
    protected boolean adsFinished = false;
    protected AdSource adSource = null;
    protected IxriTraDiscoveryServerService.DiscoveryServer discoveryServer = null;
    protected String remoteClientId = null;
    protected PlaybackStatus currentStatus = null;
    protected long playbackRequestTime = 0L;
    protected long playbackStartTime = 0L;
    protected PlaybackManager playbackManager = null;
    protected boolean playbackStopped = false;
    protected boolean started = false;
    private boolean firstPlayback = true;
    List<VideoAdPlayer.VideoAdPlayerCallback> adPlayerCallbacks = new ArrayList<>(1);
    AdSettings adLimits = new AdSettings();
    private boolean downloading = false;
    private boolean adPlaybackFlag = false;
    private boolean controlsLocked2 = false;
    private boolean adRequested = false;
    private long lastSeekTime = 0L;
    private boolean adOverlayShown = false;
    private boolean hwAccelerated = false;
    private int savedVolume = -1;
    private int gestureMode = 0;
    private float aspectRatio = -1.0F;
    private long seekTarget = -1L;
    private long lastMediaTime = -1L;

    private Runnable internalStopRunnable = new Runnable() {
        @Override
        public void run() {
            EngineLog.log("AS/Player", "run delayed internal stop");
            internalStop();
        }
    };

    protected ObservableInt adProgress = new ObservableInt(0);

    protected IVLCVout.Callback adSurfaceCallback = new IVLCVout.Callback() {
        @Override
        public void onSurfacesCreated(IVLCVout vout) {}

        @Override
        public void onSurfacesDestroyed(IVLCVout vout) {}
    };

    private Runnable adPlaybackTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.error("AS/Player", "ads:player: got playback timeout");
            notifyImaSdkError();
        }
    };

    protected Runnable adsHideRunnable = new Runnable() {
        @Override
        public void run() {
            // adsFinished is cleared only while the activity is started; otherwise it stays set.
            if(started) {
                adsFinished = false;
            }
        }
    };

    public static class AdSettings {
        // maximum number of ads
        public int maxAds = 2;

        // handler delay used with the IMA SDK
        public int handlerDelay = 250;

        public void applyConfig(AdConfig config) {
            // Both config values replace the defaults as they are, with no range check.
            maxAds = config.max_ads;
            handlerDelay = config.ima_sdk_handler_delay;
        }
    }

    public interface IntValueListener {
        void onIntValue(int newValue);
    }

    final void notifyImaSdkEnded() {
        EngineLog.log("AS/Player", "ads:notifyImaSdkEnded: callbacks=" + adPlayerCallbacks.size());
        // The callback list is iterated directly, so a callback must not add or remove entries
        // during dispatch.
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onEnded();
        }
    }

    /**
     * Maps an orientation mode (99, 101, 102 or any other) to a screen orientation value,
     * using the current display rotation for the default case.
     */
    @TargetApi(18)
    private int getScreenOrientation(int mode) {
        switch(mode) {
            case 99:
                return AndroidUtil.isJellyBeanMR2OrLater ? 10 : 4;
            case 101:
                return 6;
            case 102:
                return 7;
        }

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");
        if(windowManager == null) {
            // Without a window manager the result is 0, as it is in getScreenRotation.
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        int rotation = getScreenRotation();
        boolean naturalLandscape = display.getWidth() > display.getHeight();
        // rotations 1 and 3 swap width and height
        if(rotation == 1 || rotation == 3) {
            naturalLandscape = !naturalLandscape;
        }

        // The same rotation maps to different values depending on the natural orientation, so the
        // two tables must change together.
        if(naturalLandscape) {
            switch(rotation) {
                case 1:
                    return 1;
                case 2:
                    return 8;
                case 3:
                    return 9;
                default:
                    return 0;
            }
        }

        switch(rotation) {
            case 0:
                return 1;
            case 2:
                return 9;
            case 3:
                return 8;
            default:
                return 0;
        }
    }

    private void notifyImaSdkError() {
        EngineLog.log("AS/Player", "ads:notifyImaSdkError: callbacks=" + adPlayerCallbacks.size());
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onError();
        }
    }

    private void setAudioOutput(final String audioOutput, boolean delayed) {
        // The delayed path pauses now and re-enters with delayed=false after 500 ms. That second
        // call ends in play(), which resumes playback.
        if(delayed) {
            EngineLog.log("AS/Player", "setAudioOutput: set pause");
            mediaPlayer.pause();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAudioOutput(audioOutput, false);
                }
            }, 500);
        }
        else {
            // A null output falls back to android_audiotrack. Only that output gets the "encoded"
            // device; any other output keeps its default device.
            final String aout = audioOutput != null ? audioOutput : "android_audiotrack";
            this.audioOutput = aout;
            final String device = TextUtils.equals(this.audioOutput, "android_audiotrack") ? "encoded" : null;

            EngineLog.log("AS/Player", "selectAudioOutput: aout=" + aout + " device=" + device);
            // The device is set only if the output was accepted. The result is only logged, and a
            // failure does not stop the track switch or play().
            boolean result = mediaPlayer.setAudioOutput(aout)
                    && (null == device || mediaPlayer.setAudioOutputDevice(device));
            EngineLog.log("AS/Player", "selectAudioOutput: done: success=" + result);

            // switch to another track and back to apply the new output
            int currentTrack = mediaPlayer.getAudioTrack();
            int audioTracksCount = mediaPlayer.getAudioTracksCount();
            // Picks any other track so that switching there and back re-applies the output.
            // Example: 3 tracks with current 2 gives 0. With 0 or 1 track the result is -1 and the
            // switch is skipped.
            int newTrack = audioTracksCount > 1 ? (currentTrack + 1) % audioTracksCount : -1;

            if(newTrack != -1) {
                EngineLog.log("AS/Player", "selectAudioOutput: set new track: track=" + newTrack);
                mediaPlayer.setAudioTrack(newTrack);
                EngineLog.log("AS/Player", "selectAudioOutput: set current track: track=" + currentTrack);
                mediaPlayer.setAudioTrack(currentTrack);
                EngineLog.log("AS/Player", "selectAudioOutput: set track done");
            }

            mediaPlayer.play();
        }
    }

    private void toggleTrackList() {
        if(playlistView.getVisibility() == View.VISIBLE) {
            playlistView.setVisibility(View.GONE);
            playlistView.setOnClickListener(null);
        }
        else {
            // The ad overlay and controls are hidden first so they do not cover the list.
            hideAdOverlay();
            hideControls(true);
            trackAdapter.refresh();
            playlistView.setVisibility(View.VISIBLE);
            playlistView.setAdapter(trackAdapter);
            // The list opens scrolled to the selected item.
            playlistView.scrollToPosition(playlist.getSelectedIndex());
        }
    }

    private int getScreenRotation() {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");
        if(windowManager == null) {
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        try {
            // Rotation is read by reflection. Any failure yields 0.
            return (Integer) display.getClass().getDeclaredMethod("getRotation").invoke(display);
        } catch(Exception e) {
            return 0;
        }
    }

    final void notifyImaSdkLoaded() {
        EngineLog.log("AS/Player", "ads:notifyImaSdkLoaded: callbacks=" + adPlayerCallbacks.size());
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onLoaded();
        }
    }

    private void adjustVolume(int delta) {
        // Volume changes are ignored while ads are showing.
        if(adsShowing) {
            return;
        }

        if(AndroidUtil.isNougatOrLater) {
            if(delta <= 0 ^ hwAccelerated) {
                setMuted(!hwAccelerated);
                return;
            }
        }

        int vol;
        // Within the stream range the system stream volume is changed and the player stays at
        // 100%. Above it the player volume itself is raised. Example: maxVolume 15 and delta 20
        // give 20*100/15 = 133%.
        if(delta <= maxVolume) {
            mediaPlayer.setVolume(100);
            savedVolume = 100;
            if(delta != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                // A SecurityException from setStreamVolume is swallowed, and the volume overlay is
                // still shown.
                try {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, delta, 0);
                    // If the first silent set did not take effect, it is retried with the system
                    // volume UI shown.
                    if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != delta)
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, delta, AudioManager.FLAG_SHOW_UI);
                } catch(SecurityException e) {
                }
            }
            vol = Math.round(delta * 100 / maxVolume);
        } else {
            // volume amplification above the stream maximum
            vol = Math.round(delta * 100 / maxVolume);
            mediaPlayer.setVolume(vol);
            savedVolume = vol;
        }
        gestureMode = 1;
        showVolumeOverlay(getString(R.string.volume) + "\n" + Integer.toString(vol) + "%", 1000, vol, 100);
    }

    /**
     * Returns the pending seek target until the player time has passed it,
     * otherwise the current player time.
     */
    private long getPlayerTime() {
        long time = mediaPlayer.getTime();
        // A pending seek target is returned instead of the player's time so the position does not
        // jump back while the seek settles. It is cleared once the reported time passes the
        // target. Example: target 60000, player reports 59000, so 60000 is returned; player
        // reports 60500, so the target is cleared and 60500 is returned. While lastMediaTime is
        // -1, the target is never cleared here.
        if(seekTarget != -1L && lastMediaTime != -1L) {
            if(lastMediaTime > seekTarget) {
                if(time <= lastMediaTime && time > seekTarget || time > lastMediaTime) {
                    seekTarget = -1L;
                    lastMediaTime = -1L;
                }
            }
            else if(time > seekTarget) {
                seekTarget = -1L;
                lastMediaTime = -1L;
            }
        }
        // -1 in seekTarget means no seek is pending.
        return seekTarget != -1L ? seekTarget : time;
    }

    final void notifyImaSdkPause() {
        EngineLog.log("AS/Player", "ads:notifyImaSdkPause: callbacks=" + adPlayerCallbacks.size());
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onPause();
        }
    }

    private void scheduleAdPlaybackTimeout() {
        // The timeout is restarted rather than stacked. If 8 s pass without removal, every IMA
        // callback gets onError.
        handler.removeCallbacks(adPlaybackTimeoutRunnable);
        handler.postDelayed(adPlaybackTimeoutRunnable, 8000L);
    }

    final void notifyImaSdkPlay() {
        EngineLog.log("AS/Player", "ads:notifyImaSdkPlay: callbacks=" + adPlayerCallbacks.size());
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onPlay();
        }
    }

    private void setCurrentRemoteClient(String client, String clientId) {
        EngineLog.log("AS/Player", "setCurrentRemoteClient: current=" + remoteClientId + " new=" + client);
        // Same client: nothing to do. Carrying on would unregister the listener of the client
        // still in use.
        if(TextUtils.equals(client, remoteClientId)) {
            return;
        }

        // The previous client's listener is removed before switching. discoveryServer must be set
        // whenever remoteClientId is non-null.
        if(remoteClientId != null) {
            discoveryServer.unregister(remoteClientId, discoveryMessageListener);
        }

        this.remoteClientId = client;
        if(playbackManager != null) {
            playbackManager.notifyRemoteClient(client, clientId);
        }

        // Remote inventory is applied even when there is no playback manager to notify.
        applyRemoteInventory(clientId);
    }

    private void resetStatusTimes() {
        playbackRequestTime = 0L;
        playbackStartTime = 0L;
    }

    @Override
    public void onP2PFailed(String error) {
        if(!started) {
            Log.v("AS/Player", "receiver: p2p failed: activity stopped");
            return;
        }

        // Times are reset before the "download stopped" check, so that error clears them but shows
        // no error status.
        resetStatusTimes();
        EngineLog.log("AS/Player", "receiver: p2p failed: " + error);
        if(TextUtils.equals(error, "download stopped")) {
            return;
        }

        setEngineStatus(PlaybackStatus.fromError(error));
        if(remoteClientId != null) {
            RemoteMessage message = new RemoteMessage("playbackStartFailed");
            message.put("error", error);
            discoveryServer.send(remoteClientId, message);
        }

        // The remote client is told of the failure before the player finishes on adblock.
        if(TextUtils.equals(error, "adblock detected")) {
            IxriTraEngineBaseApplication.showAdblockNotification(this);
            finishPlayer();
        }
    }

    protected void onInterstitialShown() {
        // Removing the pending runnable first makes repeated interstitials restart the 5 s window
        // instead of stacking runs.
        adsFinished = true;
        handler.removeCallbacks(adsHideRunnable);
        handler.postDelayed(adsHideRunnable, 5000L);
    }

    protected void setAspectMode(int mode) {
        aspectMode = mode;
        resetAspectRatio();
        // Only modes 0 to 5 show a message. Any other mode still resets the ratio and zoom.
        switch(aspectMode) {
            case 0:
                showAspectMessage(R.string.surface_best_fit, 1000);
                break;
            case 1:
                showAspectMessage(R.string.surface_fit_screen, 1000);
                break;
            case 2:
                showAspectMessage(R.string.surface_fill, 1000);
                break;
            case 3:
                showAspectText("16:9", 1000);
                break;
            case 4:
                showAspectText("4:3", 1000);
                break;
            case 5:
                showAspectMessage(R.string.surface_original, 1000);
                break;
        }

        resetZoom();
    }

    @Override
    public void onPlaylistChanged() {
        playlist.toggleShuffle();
        broadcastShuffle(isPlaying());
    }

    @Override
    public void onPlaylistItemSelected(int index) {
        MediaItem mi = playlist.getCurrent();
        if(mi != null) {
            onPlaylistItemChanged(mi);
            applyPlaybackItem(mi);
        }
    }

    @Override
    public boolean hasPlaylistNext() {
        return canPlayNext();
    }

    public void setEngineStatus(PlaybackStatus status) {
        currentStatus = status;
        updateStatusText();
        refreshStatus();

        if(PlayerPreferences.isStatusSyncEnabled(this)) {
            applyEngineStatus(status);
        }
    }

    @Override
    public PlaybackManager getPlaybackManager() {
        return playbackManager;
    }

    @Override
    public void setSpuDelay(long delay) {
        mediaPlayer.setSpuDelay(delay);
    }

    protected void updateStatusText() {
        final boolean hasInfo = downloading;
        final boolean hasPlayback = hasActivePlayback();
        // A missing status is shown as "starting".
        PlaybackStatus status = currentStatus != null ? currentStatus : PlaybackStatus.fromState("starting");
        String statusText = null;
        String infoText = null;

        if(hasPlayback) {
            switch(status.state) {
                case "engine_failed":
                    statusText = getResources().getString(R.string.start_fail);
                    break;
                case "prebuf":
                    // Prebuffering text is suppressed during ad playback, leaving the ad-specific
                    // handling below.
                    if(!adPlaybackFlag) {
                        statusText = getResources().getString(R.string.status_prebuffering, status.progress, status.peers, status.seeds);
                    }
                    break;
                case "dl":
                    if(hasInfo) {
                        infoText = getResources().getString(R.string.status_info, status.peers, status.seeds, status.speed);
                    }
                    break;
                case "error":
                    statusText = PlaybackStatus.getErrorText(status.errorDetail);
                    break;
                case "loading":
                    statusText = getResources().getString(R.string.loading);
                    break;
                case "engine_unpacking":
                    statusText = getResources().getString(R.string.dialog_unpack);
                    break;
                case "starting":
                    statusText = getResources().getString(R.string.starting);
                    break;
                case "engine_starting":
                    statusText = getResources().getString(R.string.dialog_start);
                    break;
                case "checking":
                    statusText = getResources().getString(R.string.status_checking_short, status.progress);
                    break;
                default:
                    break;
            }
        }

        boolean showProgress = false;
        boolean showStatus = true;
        boolean showInfo = false;

        // A pending ad close overrides everything else: empty status and a progress indicator.
        if(closeAdPending) {
            statusText = "";
            showProgress = true;
        }
        else if(hasPlayback && !isFinishing()) {
            // With no state-specific text during ad playback, the "dl" info line is shown if
            // present. Otherwise progress shows only when controlsLocked2 is set. Outside ads the
            // text falls back to peers, seeds and speed.
            if(TextUtils.isEmpty(statusText)) {
                if(adPlaybackFlag) {
                    showInfo = !TextUtils.isEmpty(infoText);
                    showProgress = !showInfo && controlsLocked2;
                    showStatus = false;
                }
                else {
                    statusText = getResources().getString(R.string.status_info, status.peers, status.seeds, status.speed);
                }
            }
        }
        else {
            // With no active playback, or while finishing, the status line is hidden.
            showStatus = false;
        }

        setStatusText(showStatus, statusText);
        setInfoText(showInfo, infoText);
        if(showProgress) {
            showProgressIndicator();
        }
        else {
            hideProgressIndicator();
        }
    }

    @Override
    public void setSpeed(float value) {
        mediaPlayer.setRate(value);
    }

    protected void hideControls(boolean fade) {
        // With fade=true and the overlay already hidden nothing happens. With fade=false the ad
        // view is reactivated even when no overlay was shown.
        if(overlayShown) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            binding.overlayContainer.setVisibility(View.INVISIBLE);
            setControlsVisible(false);
            overlayShown = false;
            setAdViewActive(true);
        } else if(!fade) {
            setAdViewActive(true);
        }
    }

    public void setMobileNetworkAvailable(boolean available) {
        // The flag is stored before listeners are notified, so they read the new value.
        IxriTraEngineBaseApplication.getPreferences().edit().putBoolean("mobile_network_available", available).apply();
        notifyPreferenceChanged("mobile_network_available", available);
    }

    @Override
    public void onP2PPlaybackStarted(Uri uri) {
        if(!started) {
            Log.v("AS/Player", "receiver: p2p playback started: activity stopped");
            return;
        }

        Log.v("AS/Player", "receiver: p2p playback started: mRemoteClientId=" + remoteClientId);
        // New-playback state is prepared before playback starts.
        prepareNewPlayback();
        startPlayback();
    }

    protected void initAdPlayer() {
        // The ad surface is set up on every call, even when the ad player already exists.
        initAdSurface();
        if(adPlayer != null) {
            EngineLog.log("AS/Player", "ads:player:initAdPlayer: already initialized");
            return;
        }

        EngineLog.log("AS/Player", "ads:player: init");
        // Without a surface adPlayer stays null, so a later call can try again.
        if(adSurfaceView == null) {
            EngineLog.log("AS/Player", "ads:player: init: no surface");
            return;
        }

        adPlayer = new MediaPlayer(getLibVLC());
        adPlayer.setEventListener(new AdPlayerEventListener());
        // The ad player's output is fixed to audiotrack with the pcm device, independent of the
        // main player's selected output.
        adPlayer.setAudioOutput("android_audiotrack");
        adPlayer.setAudioOutputDevice("pcm");
        attachAdSurface();
    }

    @Override
    public boolean showInventory(String placement, String inventory) {
        if(!canShowInventory(placement, inventory)) {
            EngineLog.log("AS/Player", "ads:showInventory: cannot show now: placement=" + placement + " inventory=" + inventory);
            return false;
        }

        EngineLog.log("AS/Player", "ads:showInventory: placement=" + placement + " inventory=" + inventory);
        if(TextUtils.equals(inventory, "vast")) {
            // Vast is shown only for the "unpause" placement, and only after ads have loaded with
            // at least one manager left. The first manager is always the one started.
            if(TextUtils.equals(placement, "unpause") && vastAdsLoaded && adsManagers.size() > 0) {
                adsManagers.get(0).start();
                return true;
            }
        }
        else if(TextUtils.equals(inventory, "admob_interstitial_preroll")) {
            if(adManager != null) {
                if(adManager.showInterstitial("preroll")) {
                    onInterstitialShown();
                    return true;
                }
            }
            else {
                Log.e("AS/Player", "ads:showInventory: missing ad manager: inventory=" + inventory);
            }
        }
        else if(TextUtils.equals(inventory, "admob_interstitial_pause")) {
            if(adManager != null) {
                if(adManager.showInterstitial("pause")) {
                    onInterstitialShown();
                    return true;
                }
            }
            else {
                Log.e("AS/Player", "ads:showInventory: missing ad manager: inventory=" + inventory);
            }
        }
        else if(TextUtils.equals(inventory, "admob_interstitial_close")) {
            if(adManager != null) {
                // Unlike the preroll and pause cases, a close interstitial does not start the 5 s
                // adsFinished window.
                if(adManager.showInterstitial("close")) {
                    return true;
                }
            }
            else {
                Log.e("AS/Player", "ads:showInventory: missing ad manager: inventory=" + inventory);
            }
        }
        else if(TextUtils.equals(inventory, "admob_rv")) {
            // Once a rewarded video is loaded this returns true even if showing it fails.
            // onInterstitialShown runs only on success.
            if(adManager != null && adManager.isRewardedVideoLoaded()) {
                if(adManager.showRewardedVideo()) {
                    onInterstitialShown();
                }
                return true;
            }
        }
        else if(TextUtils.equals(inventory, "custom")) {
            // With the custom waterfall enabled its result is returned, and showCustomAds is not
            // tried as well.
            if(AdPreferences.isCustomAdsWaterfallEnabled(this)) {
                return adsWaterfall.showCustomInventory();
            }
            return showCustomAds();
        }
        else {
            EngineLog.log("AS/Player", "ads:showInventory: unknown inventory: " + inventory);
        }
        return false;
    }

    protected void initAds() {
        if(adsWaterfall != null) {
            EngineLog.debug("AS/Player", "initAds: already initialized");
            return;
        }

        if(!adsAllowed()) {
            EngineLog.debug("AS/Player", "initAds: skip");
            return;
        }

        if(playbackManager == null) {
            Log.w("AS/Player", "initAds: missing pm");
            return;
        }

        AdConfig config = playbackManager.getAdConfig();
        if(config == null) {
            Log.w("AS/Player", "initAds: missing config");
            return;
        }

        // Limits and the waterfall are set up before the test and clickable-ads checks. So the
        // waterfall exists even when those checks stop AdMob, and later calls return at the first
        // check.
        adLimits.applyConfig(config);
        adsWaterfall = new AdsWaterfall(config, handler, this);
        adsWaterfall.setPlacement("preroll");
        onAdsWaterfallCreated();

        if(!IxriTra.adsEnabled()) {
            AppLogger.warn("AS/Player", "initAds: ads are disabled during tests");
            return;
        }

        if(!IxriTra.enableClickableAds()) {
            EngineLog.log("AS/Player", "initAds: non-vast ads are disabled for this device");
            return;
        }

        Log.v("AS/Player", "initAds: auth_level=" + playbackManager.getAuthLevel());
        // AdMob is initialised only when the config enables that provider.
        if(config.isProviderEnabled("admob")) {
            initAdManager();
            loadAdMobAds();
        }
    }

    public void onAdsManagerError(AdsManager manager, AdErrorEvent event) {
        // The index is taken before removal, so it still tells whether the failed manager was the
        // first in the list.
        int index = adsManagers.indexOf(manager);
        Log.e("AS/Player", "ads:event:error: manager=" + index + "/" + adsManagers.size() + " error=" + event.getError().getMessage());
        adsManagers.remove(manager);
        // Once every manager has failed, the vast inventory is reported failed to the waterfall,
        // if one exists.
        if(adsManagers.size() == 0) {
            Log.e("AS/Player", "ads:event:error: all managers failed");
            if(adsWaterfall != null) {
                adsWaterfall.onInventoryFailed("vast");
            }
        }
        else if(index == 0) {
            Log.e("AS/Player", "ads:event:error: request next manager");
            requestNextAd();
        }
    }
}
