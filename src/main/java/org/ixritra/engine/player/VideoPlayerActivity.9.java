package org.ixritra.engine.player;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import androidx.fragment.app.FragmentManager;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.ArrayList;
import java.util.List;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.ads.AdManager;
import org.ixritra.engine.databinding.PlayerBinding;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.IxriTraSettings;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.SessionStarter;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.controller.api.response.AdConfig;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.utils.AppLogger;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.AndroidUtil;

public class VideoPlayerActivity extends BaseActivity implements
        PlayerControls,
        AdsWaterfall.InventoryLoader,
        AdErrorEvent.AdErrorListener,
        IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener,
        View.OnClickListener,
        SessionStarter.Callback,
        Playlist.PlaylistListener {
    private static final String TAG = "AS/Player";
    /**
     * Overlay hide delay in milliseconds. OVERLAY_INFINITE means the overlay never hides on its
     * own.
     */
    private static final int OVERLAY_TIMEOUT = 4000;
    private static final int OVERLAY_INFINITE = -1;

    /**
     * Aspect modes run from SURFACE_BEST_FIT (0) to SURFACE_ORIGINAL (5).
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_ORIGINAL = 5;

    public final static String PREFS_MOBILE_NETWORK_AVAILABLE = "mobile_network_available";

    private boolean askResume = true;
    private boolean playFromStart = true;

    // Playlist
    private Playlist playlist;

    protected PlaybackManager playbackManager = null;

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    private MediaPlayer.TrackDescription[] audioTracks;
    private MediaPlayer.TrackDescription[] subtitleTracks;
    private MediaPlayer.TrackDescription[] subtitleTracks2;

    private String intentAction;

    private boolean overlayShown;
    private boolean lockBackButton;
    private AlertDialog activeDialog;

    private boolean inPictureInPicture;

    protected String productKey = null;

    private MediaMetadataStore settings;

    protected int aspectMode;

    private String audioOutput;
    protected boolean isLive;

    private boolean adPlaybackFlag = false;

    private long lastTouchTime = 0;
    private long lastSeekTime = 0;
    private boolean adOverlayShown = false;
    private int overlayTimeout = 0;
    private int savedVolume = -1;
    private boolean aspectLocked = true;
    private boolean adsLoaded = false;
    private boolean adsRequested = false;
    private long lastDoubleTapTime = -1;

    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    private View.OnLayoutChangeListener layoutChangeListener;

    private ArrayList<String> pendingUrls = null;

    private SurfaceView playerSurface = null;
    private SurfaceView subtitlesSurface = null;

    private PowerManager.WakeLock wakeLock;

    private IMedia.EventListener mediaEventListener = new IMedia.EventListener() {
        @Override
        public void onEvent(IMedia.Event event) {
        }
    };

    protected ObservableInt adsPosition = new ObservableInt(0);
    protected ObservableInt adsTotal = new ObservableInt(0);
    protected ObservableLong liveDuration = new ObservableLong(0);
    protected ObservableField<String> currentTitle = new ObservableField<>();

    protected IVLCVout.Callback surfacesCallback = new IVLCVout.Callback() {
        @Override
        public void onSurfacesCreated(IVLCVout vlcVout) {
        }

        @Override
        public void onSurfacesDestroyed(IVLCVout vlcVout) {
        }
    };

    protected PlayerBinding binding;

    private int hwDecoderMode;

    private final List<Runnable> pendingActions = new ArrayList<>();

    protected List<AdsManager> adsManagers;
    private boolean adsEnabled2 = false;
    private AdsWaterfall adsWaterfall;
    private AdManager adManager;
    private boolean closeAdPending = false;
    private boolean adsRequested2 = false;
    private VastTag[] vastTags = null;
    private int adsCount = 0;

    protected boolean adPlaying = false;
    protected boolean controlsLocked = false;
    protected boolean autoPlay = true;
    protected boolean compactLayout = false;
    protected TextView engineStatusText;
    protected TextView bottomText;

    /**
     * Defaults apply until applyConfig replaces both values from the server config.
     */
    public static class AdSettings {
        public int maxAds = 2;

        public int handlerDelay = 250;

        public void applyConfig(AdConfig config) {
            maxAds = config.max_ads;
            handlerDelay = config.ima_sdk_handler_delay;
        }
    }

    protected boolean adsEnabled = false;

    protected boolean autoPlay2 = true;

    protected boolean started = false;
    protected long playFromTime = -1L;

    public enum AdSource {
        IMA_SDK,
        INTERSTITIAL_AD,
        REWARDED_VIDEO,
        CUSTOM_ADS,
    }

    /**
     * A playback timeout during an ad is handled like an IMA SDK error.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.log(TAG, "ads:player: got playback timeout");
            notifyImaSdkError();
        }
    };

    /**
     * IMA event handler. Managers are kept in request order, and only the manager at index 0 may
     * start playing. An event from a manager no longer in the list gets index -1, so such a
     * manager can never be started from LOADED.
     */
    public void onAdEvent2(AdsManager adsManager, final AdEvent event) {
        int managerIndex = adsManagers.indexOf(adsManager);

        Log.v(TAG, "ads:event: " + event.getType() + " ads_loaded=" + adsCount
                + " manager=" + managerIndex + "/" + adsManagers.size());

        // Without pod info the position stays -1, which turns off the "last ad in pod" check
        // below.
        int adPosition = -1;
        int adTotal = 0;

        Ad ad = event.getAd();
        if(ad != null) {
            AdPodInfo adPodInfo = ad.getAdPodInfo();
            if(adPodInfo != null) {
                adPosition = adPodInfo.getAdPosition();
                adTotal = adPodInfo.getTotalAds();
                EngineLog.debug(TAG, "ads:event:adpod: pos=" + adPodInfo.getAdPosition()
                        + " pod_index=" + adPodInfo.getPodIndex()
                        + " total=" + adPodInfo.getTotalAds());
            }
        }

        switch (event.getType()) {
            case LOG:
                EngineLog.debug(TAG, "ads:ima_sdk_log: " + event.toString());
                break;
            case LOADED:
                if (ad != null) {
                    EngineLog.debug(TAG, "ads:loaded: skippable=" + ad.isSkippable()
                            + " offset=" + ad.getSkipTimeOffset()
                            + " survey=" + ad.getSurveyUrl()
                            + " tp=" + ad.getTraffickingParameters()
                    );
                }

                if (adsWaterfall != null) {
                    adsWaterfall.onInventoryLoaded("vast");
                }

                if (!adPlaying) {
                    hideAdPlayer();
                }

                adsCount++;
                // A later manager that loads while the first is still running waits here.
                // ALL_ADS_COMPLETED starts it once it reaches the head of the list.
                if (!adPlaying && managerIndex == 0) {
                    EngineLog.debug(TAG, "ads: start ad manager");
                    adsManager.start();
                }
                // Position is 1-based. With 2 ads in the pod, loading ad 2 of 2 requests the next
                // manager ahead of time so there is no gap after this pod.
                if (adPosition != -1 && adPosition >= adTotal) {
                    requestNextAdManager();
                }
                break;

            case SKIPPED:
            case COMPLETED:
                // The point label depends only on whether ad playback was already active when the
                // ad ended.
                reportAdPoint(
                        adPlaying ? "vast:player:midroll" : "vast:player:preroll",
                        0,
                        true);

                IxriTraEngineBaseApplication
                        .getInstance()
                        .logAdImpression("vast", "preroll", "vast");

                if(adPlaying) {
                    IxriTraEngineBaseApplication
                            .getInstance()
                            .logAdImpressionUnpause("vast", "vast");
                }
                else {
                    IxriTraEngineBaseApplication
                            .getInstance()
                            .logAdImpressionPreroll("vast", "vast");
                }

                break;

            case CONTENT_PAUSE_REQUESTED:
                onContentPauseRequested(AdSource.IMA_SDK);
                break;
            case CONTENT_RESUME_REQUESTED:
                onContentResumeRequested(AdSource.IMA_SDK);
                break;

            case ALL_ADS_COMPLETED:
                // The manager must be destroyed and removed before index 0 is checked, so the next
                // manager becomes the head.
                adsManager.destroy();
                adsManagers.remove(adsManager);

                if(adsManagers.size() > 0) {
                    // start next manager if it was loaded
                    if(adsManagers.get(0).getCurrentAd() != null) {
                        adsManagers.get(0).start();
                    }
                }

                break;
        }
    }

    /**
     * The startup stage is reported only on the first activation. The adsRequested flag blocks
     * repeats until something clears it.
     */
    protected void setTunnelingActive(boolean active) {
        adPlaybackFlag = active;

        updateStatusText();

        if (IxriTraEngineBaseApplication.collectEngineStats()) {
            if(active) {
                if(!adsRequested) {
                    long time = System.currentTimeMillis();
                    adsRequested = true;
                    lastDoubleTapTime = -1;
                    if (playbackManager != null) {
                        playbackManager.reportStartupStage(0);
                    }
                }
            }
        }
    }

    @Override
    public long getAudioDelay() {
        return mediaPlayer.getAudioDelay();
    }

    protected void reportAdPoint(String point, int position, boolean force) {
        if (playbackManager != null) {
            playbackManager.sendAdPoint(point, position, force);
        }
    }

    @Override
    public void onCurrentItemChanged(int position) {
        // No current item clears the title.
        MediaItem mediaItem = playlist.getCurrentItem();
        Log.v(TAG, "onCurrentItemChanged: position=" + position
                + " item=" + mediaItem
        );
        if(mediaItem != null) {
            currentTitle.set(mediaItem.getTitle());
        }
        else {
            currentTitle.set(null);
        }

        updateMediaSession();
    }

    /**
     * Attaching views that are already attached is avoided by detaching first. The order matters:
     * views and callback must be set before attachViews, and the video track is re-enabled only
     * after attachment.
     */
    protected void attachVideoViews() {
        IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (vlcVout.areViewsAttached()) {
            EngineLog.debug(TAG, "attachViews: already attached, detach before reattaching");
            vlcVout.detachViews();
        }
        else {
            EngineLog.debug(TAG, "attachViews: currently not attached");
        }
        vlcVout.setVideoView(playerSurface);
        vlcVout.setSubtitlesView(subtitlesSurface);
        vlcVout.addCallback(this);
        vlcVout.attachViews(this);

        mediaPlayer.setVideoTrackEnabled(true);
    }

    /**
     * Runs at most once per start. It needs the activity to be started, and adsLoaded marks that
     * playback was already initialised.
     */
    protected void initPlayback() {
        Log.v(TAG, "initPlayback: activityStarted=" + started + " playbackStarted=" + adsLoaded);

        if(!started) {
            return;
        }

        if(adsLoaded) {
            return;
        }

        adsLoaded = true;

        attachVideoViews();

        enableTouchControls();

        // Sources are tried in order: an explicit playlist extra, then a VIEW intent with data,
        // then the stored playlist.
        if(getIntent().hasExtra("playlist")) {
            playlist.loadPlaylist(getIntent(), true);
        }
        else if(TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW) && getIntent().getData() != null) {
            playlist.loadFromUri(getIntent(), true);
        }
        else {
            // A restored playlist resumes at its saved position without asking.
            askResume = false;
            playFromStart = false;
            playlist.restore(true);
        }
    }

    public void showPlayerOptions() {
        FragmentManager fm = getSupportFragmentManager();
        PlayerOptionsFragment optionsFragment = new PlayerOptionsFragment();

        optionsFragment.show(fm, "player_options");
        hideOverlay();
        hideControls(false);
    }

    public void flushPlaylist() {
        if(playlist != null) {
            playlist.flush();
        }
    }

    /**
     * Pauses playback and shows a dialog that cannot be cancelled, so one of the two buttons must
     * be pressed. askResume is cleared first so the playItem call from either button does not open
     * the dialog again.
     */
    public void askResumePosition() {
        if(isFinishing()) {
            return;
        }

        final MediaItem item = playlist.getCurrentItem();
        if(item == null) {
            return;
        }

        askResume = false;
        mediaPlayer.pause();

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this);
        builder.g(R.string.confirm_resume);
        builder.m(R.string.resume_from_position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                playFromStart = false;
                playItem(item);
            }
        });
        builder.i(R.string.play_from_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                playFromStart = true;
                playItem(item);
            }
        });
        activeDialog = builder.a();
        activeDialog.setCancelable(false);
        activeDialog.show();
    }

    /**
     * The offset is added to the current delay and may be negative. For example, a delay of 100000
     * with an offset of -50000 becomes 50000.
     */
    public void adjustAudioDelay(long offset) {
        long delay = mediaPlayer.getAudioDelay();
        delay += offset;
        mediaPlayer.setAudioDelay(delay);
    }

    public void adjustSpuDelay(long offset) {
        long delay = mediaPlayer.getSpuDelay();
        delay += offset;
        mediaPlayer.setSpuDelay(delay);
        lastTouchTime = delay;
    }

    /**
     * Ads are only set up while the activity is started. A null tag array is logged and still
     * passed to resetAds when canInitAds allows it.
     */
    @Override
    public void onVastTagsReceived(VastTag[] tags) {
        if(!started) {
            // we can't show ads while the activity is stopped
            Log.v(TAG, "receiver: p2p session started: activity stopped");
            return;
        }

        resetTimestamps();
        if(tags == null) {
            Log.v(TAG, "receiver: p2p session started: no vast tags");
        }
        else {
            Log.v(TAG, "receiver: p2p session started: vastTags=" + tags.length);
        }

        if (canInitAds()) {
            IxriTraEngineBaseApplication.getInstance().logAdRequestPreroll();
            // Order matters: reset the stored tags, initialise ad state, then issue the first
            // request.
            resetAds(tags);
            initAds();
            requestNextAds();
        }
    }

    /**
     * Always returns false. The result arrives later through onInventoryLoaded or
     * onInventoryFailed, posted to the handler so the waterfall is never called back from inside
     * its own loadInventory call.
     */
    @Override
    public boolean loadInventory(final String inventory) {
        EngineLog.debug(TAG, "ads:loadInventory: inventory=" + inventory);
        // Inventory other than "vast" is refused unless clickable ads are enabled.
        if(!TextUtils.equals(inventory, "vast") && !IxriTra.enableClickableAds()) {
            EngineLog.debug(TAG, "ads:loadInventory: non-vast is disabled: inventory=" + inventory);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adsWaterfall.onInventoryFailed(inventory);
                }
            });
            return false;
        }
        if(TextUtils.equals(inventory, "vast")) {
            // VAST is only requested for the preroll placement. For any other placement nothing is
            // reported here.
            if(TextUtils.equals(adsWaterfall.getPlacement(), "preroll")) {
                adsWaterfall.onInventoryRequested(inventory);

                boolean ok = requestNextAdManager();
                if (!ok) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adsWaterfall.onInventoryFailed(inventory);
                        }
                    });
                }
            }
        }
        else if(TextUtils.equals(inventory, "admob_rv")) {
            if (adManager == null || !adManager.isProviderEnabled("admob")) {
                AppLogger.log(TAG, "ads:loadInventory: admob disabled: inventory=" + inventory);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adsWaterfall.onInventoryFailed(inventory);
                    }
                });
            } else {
                // A rewarded video that is not loaded yet produces no callback from this method.
                if (adManager.isRewardedVideoLoaded()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Loaded state is checked again inside the posted runnable because it
                            // can change before the runnable runs.
                            if(adManager.isRewardedVideoLoaded()) {
                                EngineLog.debug(TAG, "loadInventory: was loaded: inventory=" + inventory);
                                adsWaterfall.onInventoryLoaded(inventory);
                            }
                        }
                    });
                }
            }
        }
        else if(TextUtils.equals(inventory, "admob_interstitial_preroll")) {
            if (adManager == null) {
                Log.e(TAG, "ads:loadInventory: missing ad manager: inventory=" + inventory);
            } else {
                if (adManager.isInterstitialLoaded("preroll")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(adManager.isInterstitialLoaded("preroll")) {
                                EngineLog.debug(TAG, "loadInventory: was loaded: inventory=" + inventory);
                                adsWaterfall.onInventoryLoaded(inventory);
                            }
                        }
                    });
                }
            }
        }
        else if(TextUtils.equals(inventory, "admob_interstitial_pause")) {
            if (adManager == null) {
                Log.e(TAG, "ads:loadInventory: missing ad manager: inventory=" + inventory);
            } else {
                if (adManager.isInterstitialLoaded("pause")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(adManager.isInterstitialLoaded("pause")) {
                                EngineLog.debug(TAG, "loadInventory: was loaded: inventory=" + inventory);
                                adsWaterfall.onInventoryLoaded(inventory);
                            }
                        }
                    });
                }
            }
        }
        else if(TextUtils.equals(inventory, "admob_interstitial_close")) {
            if (adManager == null) {
                Log.e(TAG, "ads:loadInventory: missing ad manager: inventory=" + inventory);
            } else {
                if (adManager.isInterstitialLoaded("close")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(adManager.isInterstitialLoaded("close")) {
                                EngineLog.debug(TAG, "loadInventory: was loaded: inventory=" + inventory);
                                adsWaterfall.onInventoryLoaded(inventory);
                            }
                        }
                    });
                }
            }
        }

        return false;
    }

    /**
     * Play item
     */
    @Override
    public void playItem(MediaItem item) {
        if(!started) {
            AppLogger.log(TAG, "play: activity is stopped");
            return;
        }

        if(item == null) {
            AppLogger.log(TAG, "play: missing item");
            return;
        }

        if(item.getPlaybackUri() == null) {
            AppLogger.log(TAG, "play: missing playback uri");
            return;
        }

        AppLogger.log(TAG, "play: item=" + item + " playbackUri=" + item.getPlaybackUri());
        Media media = new Media(createLibVlc(), item.getPlaybackUri());
        configureHwDecoder(media);
        media.setEventListener(mediaEventListener);
        if(item.getUserAgent() != null) {
            setUserAgent(item.getUserAgent());
        }

        // The title from the item is only a fallback. A title already set from the playlist is
        // kept.
        if(TextUtils.isEmpty(currentTitle.get())) {
            currentTitle.set(item.getTitle());
            updateMediaSession();
        }

        long savedTime = playFromTime;
        // playFromTime of -1 means no explicit start time, so the position saved for this item is
        // used instead.
        if(playFromTime == -1) {
            savedTime = settings.getLong(item, "saved_time", -1);
        }

        EngineLog.debug(TAG, "play: savedTime=" + savedTime
                + " seekOnStart=" + playFromTime
                + " ask=" + askResume
                + " fromStart=" + playFromStart
        );

        // A saved time of 0 or less, or a request to play from the start, always starts from the
        // beginning.
        if (savedTime > 0 && !playFromStart) {
            if (askResume) {
                askResumePosition();
                return;
            }

            playFromTime = savedTime;
            saveMediaTime(item, savedTime);
        }
        else {
            // never jump to saved time
            playFromTime = -1;
        }

        // Always reset playFromStart
        playFromStart = true;

        isLive = item.isLive();
        updateOverlayVisibility();
        updateBoostVisibility();

        // update seekable here
        updateSeekable(canSeek());

        // The listener is detached while the media is swapped, so events from the switch do not
        // reach vlcEventListener.
        mediaPlayer.setEventListener(null);
        mediaPlayer.setMedia(media);
        mediaPlayer.setEventListener(vlcEventListener);
        mediaPlayer.play();
        // Only the local reference is released here. The player keeps its own after setMedia.
        media.release();
    }

    public boolean isMobileNetworkAvailable() {
        return IxriTraEngineBaseApplication.getPreferences().getBoolean(PREFS_MOBILE_NETWORK_AVAILABLE, false);
    }

    /**
     * Ignored when autoPlay is off or seeking is not allowed. When pausing, the overlay stays up
     * with no timeout.
     */
    public void togglePlayPause() {
        if(!autoPlay) {
            return;
        }

        if (!isSeekAllowed()) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            showOverlay(-1);
            pause();
            onContentPaused();
        } else {
            hideControls(true);

            // A true result means ads will be shown on unpause, so content playback is left to the
            // ad flow.
            boolean paused = onContentUnpaused();

            if (!paused) {
                EngineLog.debug(TAG, "doPlayPause: play now");
                play();
            } else {
                EngineLog.debug(TAG, "doPlayPause: skip play because ads are going to be displayed");
            }
        }
    }

    @TargetApi(17)
    public void alignOverlayRules() {
        if(binding == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.overlayProgress.getLayoutParams();
        // In portrait the progress bar spans the full width below the length label. In landscape
        // it sits between the time and length labels.
        int orientation = resolveOrientation(100);
        boolean portrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

        // Every rule is written in both branches, using 0 to clear it, because the same
        // LayoutParams are reused across orientation changes.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, portrait ? 1 : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, portrait ? 1 : 0);
        layoutParams.addRule(RelativeLayout.BELOW, portrait ? R.id.player_overlay_length : R.id.progress_container);
        layoutParams.addRule(RelativeLayout.END_OF, portrait ? 0 : R.id.player_overlay_time);
        layoutParams.addRule(RelativeLayout.START_OF, portrait ? 0 : R.id.player_overlay_length);

        binding.overlayProgress.setLayoutParams(layoutParams);
    }

    /**
     * Live streams always count as seekable, whatever the player reports.
     */
    protected boolean canSeek(){
        if(isLive) {
            return true;
        }
        return mediaPlayer.isSeekable();
    }

    /**
     * Cycles through modes 0 to 5 in order. For example, 3 becomes 4 and 5 wraps to 0. Any value
     * at or above 5 wraps to 0.
     */
    public void cycleAspectRatio() {
        int aspectMode2 = aspectMode;
        if(aspectMode2 < SURFACE_ORIGINAL) {
            aspectMode2++;
        }
        else {
            aspectMode2 = SURFACE_BEST_FIT;
        }
        setAspectMode(aspectMode2);
    }

    /**
     * A timeout of 0 picks one from state: 4000 ms while playing, otherwise no timeout. Any other
     * value, including -1, is used as given. Nothing is shown while finishing or in
     * picture-in-picture.
     */
    protected void showOverlay(int timeout) {
        if(isFinishing()) {
            return;
        }

        if(isInPictureInPictureMode()) {
            return;
        }

        setupHud();

        if (timeout != 0) {
            overlayTimeout = timeout;
        }
        else {
            overlayTimeout = (mediaPlayer != null
                    && mediaPlayer.isPlaying())
                    ? OVERLAY_TIMEOUT : OVERLAY_INFINITE;
        }

        if (!overlayShown) {
            overlayShown = true;
            // While an ad overlay is shown, only the header is made visible instead of the full
            // controls.
            if(!adOverlayShown) {
                setControlsVisible(true);
            }
            else {
                binding.overlayHeader.setVisibility(View.VISIBLE);
            }

            setAdViewActive(false);
            binding.overlayControls.setVisibility(View.VISIBLE);
            updatePlayButton();
        }
        // message 1 hides the overlay
        handler.removeMessages(1);
        if (overlayTimeout != OVERLAY_INFINITE)
            handler.sendMessageDelayed(handler.obtainMessage(1), overlayTimeout);
    }

    /**
     * Can be called from any thread. A null text clears the view.
     */
    protected void setStatusText(final boolean visible, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engineStatusText.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (text == null) {
                    engineStatusText.setText("");
                }
                else {
                    engineStatusText.setText(text);
                }
            }
        });
    }

    protected void setInfoText(final boolean visible, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomText.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (text == null) {
                    bottomText.setText("");
                }
                else {
                    // The text size is only updated when there is text to show.
                    bottomText.setTextSize(compactLayout ? 12.0F : 18.0F);
                    bottomText.setText(text);
                }
            }
        });
    }

    @Override
    public boolean isInPictureInPictureMode() {
        // Picture-in-picture exists only from Android 7.0. Earlier versions always report false.
        if(AndroidUtil.isNougatOrLater) {
            return super.isInPictureInPictureMode();
        }
        else {
            return false;
        }
    }

    /**
     * Resets ad counters, live state and controls before a new stream starts. The VAST inventory
     * is reset for preroll so ads can be requested again.
     */
    @Override
    public void tune() {
        if(!started) {
            Log.v(TAG, "tune: activity stopped");
            return;
        }

        Log.v(TAG, "tune");

        IxriTraEngineBaseApplication.getInstance().logPlayRequest(IxriTraSettings.getPlayerType());

        updatePausable(false);

        adsPosition.set(0);
        adsTotal.set(0);
        liveDuration.set(0);
        isLive = false;
        if(adsEnabled2 && adsWaterfall != null) {
            adsWaterfall.setPlacement("preroll", true);
            adsWaterfall.resetInventory("vast");
        }
        showLiveContainer(false);
        showStreamSelectorContainer(false);
        scheduleStatusTimeout(5000);
        resetControls();
        setEngineStatus(PlaybackStatus.fromString("starting"));
        autoPlay2 = false;

        // Stopping runs off the UI thread. The player is checked for null at run time because it
        // may be gone by then.
        IxriTraEngineBaseApplication.getInstance().runBackground(new Runnable() {
            @Override
            public void run() {
                if(mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        });
    }

    /**
     * The position is computed against the current media length.
     */
    protected void updateTimeFromLength(long time) {
        setPositionFromTime(time, mediaPlayer.getLength());
    }

    @Override
    public String getStreamId() {
        return productKey;
    }

    /**
     * Prevents calling finish a second time while the activity is already finishing.
     */
    protected void finishIfActive() {
        if(isFinishing()) {
            return;
        }
        finish();
    }

    @Override
    public void pause2() {
        playlist.next();
        broadcastRepeatType(getVolume());
    }

    @Override
    public long getSpuDelay() {
        return mediaPlayer.getSpuDelay();
    }

    public void showAudioOutputDialog() {
        if(isFinishing()) {
            return;
        }

        // items and titles are parallel arrays, and which picks from items by the same index.
        final String[] items = new String[] {
                "android_audiotrack",
                "opensles_android"
        };

        final String[] titles = new String[] { "AudioTrack", "OpenSL ES" };
        // No stored output is treated as AudioTrack. An unknown value leaves indexChecked at -1,
        // so no choice is preselected.
        String value = audioOutput;
        if (value == null)
            value = "android_audiotrack";

        int indexChecked = -1;
        for (int i = 0; i < items.length; i++) {
            if (TextUtils.equals(items[i], value)) {
                indexChecked = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.p(R.string.aout);
        builder.setSingleChoiceItems(titles, indexChecked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newValue = items[which];
                setAudioOutput(newValue, true);
                dialog.dismiss();
            }
        });

        activeDialog = builder.a();
        activeDialog.setCanceledOnTouchOutside(true);
        activeDialog.setOwnerActivity(VideoPlayerActivity.this);
        activeDialog.show();
    }
}
