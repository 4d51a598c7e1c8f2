package org.ixritra.engine.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.ViewStubCompat;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService;
import org.ixritra.engine.api.DebugHandler;
import org.ixritra.engine.databinding.PlayerControlsBinding;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.EngineSession;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.callbacks.ResponseCallback;
import org.ixritra.sdk.connection.ConnectionCallbacks;
import org.ixritra.sdk.controller.api.response.RequestAdsResponse;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.preferences.AdPreferences;
import org.ixritra.sdk.utils.NetworkTypes;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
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
        Playlist.PlaylistListener {
    public static final String SLEEP_INTENT_ACTION = ButtonStyler.makeAction("SleepIntent");

    private boolean adOverlayShown = false;
    private long lastTouchTime = 0;

    private boolean autoResume = true;
    private boolean aspectLocked = true;
    private long seekTarget = -1;

    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    private VideoAdPlayer adPlayer;

    protected PlayerControlsBinding binding;
    protected ObservableInt adsPosition = new ObservableInt(0);
    protected ObservableInt adsTotal = new ObservableInt(0);
    protected ObservableLong liveDuration = new ObservableLong(0);

    //********************
    // AD SECTION
    //********************

    public enum AdSource {
        IMA_SDK,
        INTERSTITIAL_AD,
        REWARDED_VIDEO,
        CUSTOM_ADS,
    }

    private TextView adClickButton;

    private FrameLayout adSurfaceFrame;
    private SurfaceView surfaceView;
    private SurfaceView adSubtitlesSurface;

    private AdsWaterfall adsWaterfall;

    private View.OnLayoutChangeListener layoutChangeListener2;

    protected ImaSdkFactory imaSdkFactory;
    protected AdsLoader adsLoader;
    protected List<AdsManager> adsManagers;
    private boolean adsActive;
    private boolean adBreakActive;
    protected ImageView overlayImage;
    protected boolean isLive;

    public interface IntValueListener {
        void onIntValue(int value);
    }

    private String intentAction;

    /**
     * Does nothing until intentAction is set. The Calendar travels as a Serializable extra.
     */
    private void sendSleepTimer(Calendar time) {
        if (intentAction == null)
            return;

        Intent intent = new Intent(intentAction);
        intent.putExtra("event", "set_sleep_timer");
        intent.putExtra("sleep_time", time);
        sendBroadcast(intent);
    }

    private void configureHwDecoder(Media m) {
        // Mode 0 turns hardware decoding off and modes 1 and 2 turn it on. Mode 1 also adds the
        // per-media options that disable MediaCodec and OMX IL direct rendering. Any other value
        // leaves the media's decoder settings as libVLC set them.
        if (hwDecoderMode == 0) {
            m.setHWDecoderEnabled(false, false);
        } else if(hwDecoderMode == 2 || hwDecoderMode == 1) {
            m.setHWDecoderEnabled(true, true);
            
            if(hwDecoderMode == 1) {
                m.addOption(":no-mediacodec-dr");
                m.addOption(":no-omxil-dr");
            }
        }
    }

    private void sendPreferenceUpdate(String name, boolean value) {
        if (intentAction == null)
            return;

        Intent intent = new Intent(intentAction);
        intent.putExtra("event", "update_preference");
        intent.putExtra("pref_name", name);
        intent.putExtra("pref_value", value);
        sendBroadcast(intent);
    }

    protected PlaybackManager playbackManager = null;
    protected boolean launchedExternal = false;
    private View infoOverlay;
    private View progressContainer;
    private View seekBarLeftPane;
    private View seekBarRightPane;

    protected boolean adsEnabled = false;
    protected boolean autoPlay2 = true;
    protected boolean started = false;
    protected boolean adsMuteOverride = false;

    /**
     * While the ad overlay is shown, the seek bar's enabled state is left untouched.
     */
    private void updateSeekable(boolean seekable) {
        EngineLog.d("AS/Player", "updateSeekable: seekable=" + seekable);
        if(binding == null)
            return;

        if(!adOverlayShown)
            binding.seekBar.setEnabled(seekable);
    }

    /**
     * The click URL is read from the button's tag. Nothing happens when the tag is null or no
     * browser intent is available.
     */
    private void onAdClick() {
        EngineLog.log("AS/Player", "ads: click");
        String url = (String)adClickButton.getTag();

        if(url != null) {
            Intent intent = IxriTraEngineBaseApplication.getBrowserIntent(this, url, true);

            if(intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IxriTraEngineBaseApplication.startBrowserIntent(this, intent);

                // Every IMA manager is destroyed and the list is emptied before the ads are
                // hidden. This way onContentResumeRequested finds no queued break afterwards.
                for (AdsManager manager : adsManagers) {
                    manager.destroy();
                }

                adsManagers.clear();
                hideAds(AdSource.IMA_SDK);
            }
        }
    }

    /**
     * A stored value of 0 never overrides the player's current delay. The setter runs only when
     * the value differs.
     */
    private void applyPlaybackDelays() {
        if(this.lastSeekTime != 0 && this.lastSeekTime != mediaPlayer.getAudioDelay()) {
            mediaPlayer.setAudioDelay(this.lastSeekTime);
        }
        if(this.lastTouchTime != 0 && this.lastTouchTime != mediaPlayer.getSpuDelay()) {
            mediaPlayer.setSpuDelay(this.lastTouchTime);
        }
    }

    /**
     * A non-null remoteClientId always hides the overlay image; otherwise the image follows
     * hasActivePlayback().
     */
    private void updateOverlayVisibility() {
        boolean shown;
        if(remoteClientId != null) {
            shown = false;
        }
        else {
            shown = hasActivePlayback();
        }
        overlayImage.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when no ads manager is current.
     */
    private void skipAd() {
        AdsManager manager = getCurrentAdsManager();
        if(manager != null) {
            EngineLog.log("AS/Player", "ads: trigger skip");
            manager.skip();
        }
    }

    public static void setTimeText(TextView view, VideoPlayerActivity videoPlayerActivity, long newPosition, int oldPosition) {
        long ad_time = 0;
        if (videoPlayerActivity.hasAds())
            ad_time = 0;
        else
            ad_time = newPosition;
        view.setText(NetworkTypes.formatTime(ad_time));
    }

    private void updateProgressBars() {
        if(!isLive) {
            int position = (int) getCurrentPosition();

            adsPosition.set(position);

            adsTotal.set(position);

            liveDuration.set(mediaPlayer.getLength());
        }
    }

    /**
     * Acts only when the requested state differs from whether a listener is registered, so
     * repeated calls with the same flag do nothing. Without adSurfaceFrame it never registers.
     */
    @TargetApi(11)
    private void setLayoutListener(boolean enabled) {
        if (adSurfaceFrame != null && enabled != (layoutChangeListener2 != null)) {
            if (enabled) {
                layoutChangeListener2 = new View.OnLayoutChangeListener() {

                    private final Runnable relayout = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only real bound changes count. Removing before posting collapses a burst
                        // of layout changes into a single updateVideoLayout().
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            handler.removeCallbacks(relayout);
                            handler.post(relayout);
                        }
                    };

                };
                adSurfaceFrame.addOnLayoutChangeListener(layoutChangeListener2);
                // The listener fires only on later changes, so the layout is applied once right
                // away.
                updateVideoLayout();
            } else {
                adSurfaceFrame.removeOnLayoutChangeListener(layoutChangeListener2);
                layoutChangeListener2 = null;
            }
        }
    }

    private void initAds2() {
        imaSdkFactory = ImaSdkFactory.getInstance();
        final ImaSdkSettings imaSdkSettings = imaSdkFactory.createImaSdkSettings();

        // force ima to auto-start the ad
        imaSdkSettings.setAutoPlayAdBreaks(true);

        imaSdkSettings.setDebugMode(EngineLog.isDebugEnabled());

        final AdsRenderingSettings renderingSettings = imaSdkFactory.createAdsRenderingSettings();
        renderingSettings.setEnablePreloading(false);
        renderingSettings.setFocusSkipButtonWhenAvailable(true);

        adsLoader = imaSdkFactory.createAdsLoader(this, imaSdkSettings);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                Log.v("AS/Player", "ads loaded, create ad manager");
                // Each manager's listeners capture that manager, so errors and events are
                // attributed to the one that raised them. adsManagers must exist before any ads
                // load.
                final AdsManager adsManager = adsManagerLoadedEvent.getAdsManager();
                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        VideoPlayerActivity.this.onAdManagerError(adsManager, adErrorEvent);
                    }
                });
                adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        VideoPlayerActivity.this.onAdEvent2(adsManager, adEvent);
                    }
                });
                adsManager.init(renderingSettings);
                adsManagers.add(adsManager);
            }
        });
    }

    private void updateBoostVisibility() {
        if(binding != null)
            binding.boostButton.setVisibility(hasActivePlayback() ? View.VISIBLE : View.GONE);
    }

    /**
     * screenBrightness of -1 means the window follows the system brightness. In that case 0.6f is
     * used as the starting value, and it also marks "not yet read from the system".
     */
    private void saveScreenBrightness() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        float brightness;
        if (layout.screenBrightness != -1) {
            brightness = layout.screenBrightness;
        } else {
            brightness = 0.6f;
        }
        try {
            // In automatic mode without write-settings permission, the method returns early, so
            // the window brightness and autoResume stay unchanged.
            if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                if (ButtonStyler.canWriteSettings(this)) {
                    android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                } else {
                    return;
                }
            } else if (brightness == 0.6f) {
                brightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        layout.screenBrightness = brightness;
        getWindow().setAttributes(layout);
        autoResume = false;
    }

    /**
     * Ads are shown and content is muted first. Live content keeps running muted; only non-live
     * content is paused.
     */
    private void onContentPauseRequested(AdSource adSourceType) {
        EngineLog.log("AS/Player", "onContentPauseRequested: source=" + adSourceType + " isLive=" + isLive);
        showAds(adSourceType);

        setMuted(true);

        if (!isLive) {
            pause();
        }

        hideControls(false);
    }

    public static void setSeekBarMax(SeekBar seekBar, long newMax) {
        seekBar.setMax((int) newMax);
    }

    /**
     * Audio tracks are hidden during ads and disabled when there are none. Subtitles are shown
     * only when SPU tracks exist.
     */
    private void updateTrackButtons() {
        if (binding != null) {
            binding.audioTracksButton.setVisibility(adOverlayShown ? View.GONE : View.VISIBLE);
            binding.audioTracksButton.setEnabled(mediaPlayer.getAudioTracksCount() > 0);
            binding.subtitlesButton.setVisibility(mediaPlayer.getSpuTracksCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isVideoViewAttached() {
        return mediaPlayer != null &&
                mediaPlayer.getVLCVout().areViewsAttached();
    }

    /**
     * Created once and reused on later calls.
     */
    private void createAdPlayer() {
        if(adPlayer != null)
            return;

        adPlayer = new AdPlayer(this);
    }

    /**
     * The placement is switched to "pause" and unpause VAST inventory is checked before the
     * showAds check, so both happen even when no ads will be shown. showAds stays true unless
     * canPlayAudio() lets AdPreferences decide.
     */
    private void onContentPaused() {
        if (!canInitAds())
            return;

        boolean showAds = true;

        if(canPlayAudio())
            showAds = AdPreferences.shouldShowAds(this);

        EngineLog.log("AS/Player", "onContentPaused: showAds=" + showAds);

        IxriTraEngineBaseApplication.getInstance().logAdRequestPause();

        boolean midrollFetched = false;

        if(adsWaterfall != null) {
            adsWaterfall.setPlacement("pause", true);
            midrollFetched = adsWaterfall.hasInventory("unpause", "vast");
        }

        if(!showAds)
            return;

        requestNextAds();

        // The local isLive shadows the field; -1 means no engine session was available. The
        // infohash stays null in that case.
        if(midrollFetched && apiClient != null) {
            // Start midroll request
            adsWaterfall.startLoading("vast");
            EngineSession session = null;
            String infohash = null;
            int isLive = -1;

            if(playbackManager != null) {
                session = playbackManager.getEngineSession();
                if (session != null) {
                    infohash = session.infohash;
                    isLive = session.isLive;
                }
            }

            apiClient.requestAds(
                    "unpause",
                    infohash,
                    isLive,
                    AdPreferences.shouldShowAds(this),
                    null,
                    new ResponseCallback<RequestAdsResponse>() {
                        @Override
                        public void onSuccess(RequestAdsResponse result) {
                            // A response without tags changes nothing. Errors are only logged, so
                            // the pause ad flow carries on without a midroll.
                            if (result.vast_tags == null) {
                                Log.v("AS/Player", "ads:vast_midroll: missing tags");
                                return;
                            }

                            Log.v("AS/Player", "ads:vast_midroll: got tags: count=" + result.vast_tags.length);
                            adPlaying = true;
                            resetAds(result.vast_tags);
                            requestNextAdManager();
                        }

                        @Override
                        public void onError(String error) {
                            Log.e("AS/Player", "ads:vast_midroll: error: " + error);
                        }
                    });
        }
    }

    /**
     * The text is stored as remoteClientId, so null lets the overlay follow the playback state
     * again.
     */
    private void setOverlayText(String text) {
        remoteClientId = text;
        updateOverlayVisibility();
    }

    private void initAdsListeners() {
        if(adsWaterfall != null) {
            // With no tags, the waterfall is told the count is 0.
            adsWaterfall.setVastTagsCount(vastTags == null? 0 : vastTags.length);
        }
    }

    /**
     * Views are detached first so attachViews always starts from a detached vout. Removing and
     * re-adding vlcCallback keeps exactly one registration across repeated calls.
     */
    private void attachAdPlayerViews() {
        if(adMediaPlayer != null) {
            IVLCVout vlcVout = adMediaPlayer.getVLCVout();
            if (vlcVout.areViewsAttached()) {
                EngineLog.log("AS/Player", "attachAdPlayerViews: ad player views already attached, detach before reattaching");
                vlcVout.detachViews();
            } else {
                EngineLog.log("AS/Player", "attachAdPlayerViews: ad player views currently not attached");
            }
            vlcVout.setVideoView(surfaceView);
            vlcVout.setSubtitlesView(adSubtitlesSurface);
            vlcVout.removeCallback(vlcCallback);
            vlcVout.addCallback(vlcCallback);
            vlcVout.attachViews(layoutListener);
        }
    }

    private void onContentResumeRequested(AdSource adSource) {
        String placement = adsWaterfall == null? null : adsWaterfall.getPlacement();

        EngineLog.log("AS/Player", "onContentResumeRequested: source=" + adSource + " placement=" + placement);

        boolean hide = false;
        // More than one IMA manager means further ad breaks are still queued, so the ads stay up
        // until the last one resumes content.
        if (adSource == AdSource.IMA_SDK) {
            hide = adsManagers.size() > 1 ? false : true;// wait for last ad break
        } else if(adSource == AdSource.REWARDED_VIDEO || adSource == AdSource.INTERSTITIAL_AD || adSource == AdSource.CUSTOM_ADS) {
            hide = true;
        } else {
            throw new IllegalStateException("unknown source: " + adSource);
        }

        if (hide) {
            hideAds(adSource);

            // After a pause ad, playback resumes here only if onContentUnpaused did not start an
            // unpause ad request. Without started content, or with the mute override,
            // adsRequested2 is flagged instead and play() still runs.
            boolean playAfterAd = true;
            if (TextUtils.equals(placement, "pause")) {
                if(started && !adsMuteOverride) {
                    playAfterAd = !onContentUnpaused();
                }
                else {
                    adsRequested2 = true;
                }
            }

            if(playAfterAd)
                play();
        }
    }

    /**
     * Above 100% the VLC volume is converted to stream steps minus one. For example, with
     * maxVolume 15 and volume 150, round(150 * 15 / 100 - 1) = 22, which is clamped to 15 and
     * drops back to the top stream level. Otherwise the stream volume goes down by one and never
     * below 0.
     */
    private void decreaseVolume() {
        int vol;
        if (mediaPlayer.getVolume() > 100) {
            vol = Math.round(mediaPlayer.getVolume() * maxVolume / 100f - 1);
        } else {
            vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
            vol = Math.min(Math.max(vol, 0), maxVolume);
        }
        vol = Math.min(Math.max(vol, 0), maxVolume);
        adjustVolume(vol);
    }

    private LibVLC libVlc = null;
    private String userAgent = null;
    private int exitAction;

    private int maxVolume;
    private int pendingVolume;
    private ArrayList<String> pendingUrls = null;
    private boolean adsRequested2 = false;

    protected DebugHandler apiClient = null;
    private VastTag[] vastTags = null;
    protected boolean adPlaying = false;
    protected AdSource adSource = null;
    protected IxriTraDiscoveryServerService.ClientRegistryHolder discoveryServer = null;
    protected String remoteClientId = null;

    private int orientationBackup;
    private int orientation;
    private int displayHeight;
    private int orientationState = -2;
    private int hwDecoderMode;
    private boolean hwAccelerated = false;

    private long lastSeekTime = 0;

    protected Runnable adsHideRunnable = new Runnable() {
        public void run() {
            if (VideoPlayerActivity.this.started)
                adsFinished = false;
        }
    };

    protected IVLCVout.Callback vlcCallback = new IVLCVout.Callback() {
        @Override
        public void onSurfacesCreated(IVLCVout vlcVout) {
        }

        @Override
        public void onSurfacesDestroyed(IVLCVout vlcVout) {
        }
    };

    /**
     * Apart from VAST on unpause, ads need started content with no mute override.
     */
    private boolean canShowAds(String placement, String adType) {
        EngineLog.log("AS/Player", "canShowAds:" +
                " started=" + started +
                " bg=" + adsMuteOverride +
                " placement=" + placement +
                " inventory=" + adType);

        // vast ads on unpause may be shown regardless of the playback state
        if(TextUtils.equals(adType, "vast")) {
            if(TextUtils.equals(placement, "unpause"))
                return true;
        }

        if(!started || adsMuteOverride)
            return false;

        return true;
    }

    /**
     * Returns true only when a waterfall exists and requestNextAds() reports a request. Callers
     * treat true as "hold content playback".
     */
    private boolean onContentUnpaused() {
        EngineLog.log("AS/Player", "onContentUnpaused");

        if (!canInitAds())
            return false;

        IxriTraEngineBaseApplication.getInstance().logAdRequestUnpause();

        if(adsWaterfall != null) {
            adsWaterfall.changePlacement("unpause");
            return requestNextAds();
        }

        return false;
    }

    /**
     * The user agent is kept for a LibVLC created later. If one already exists, the value is
     * applied now as both the application name and the HTTP user agent.
     */
    private void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        if(libVlc != null) {
            libVlc.setUserAgent(this.userAgent, this.userAgent);
        }
    }

    /**
     * With hwAccelerated set, this toggles mute instead of changing the volume.
     */
    private void increaseVolume() {
        if (hwAccelerated) {
            toggleMute();
        } else {
            int vol;
            // Below the maximum stream volume, the stream goes up one step. At the maximum, the
            // VLC volume is converted to stream steps plus one; for example, 100 with maxVolume 15
            // gives 16, clamped to 15.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < maxVolume) {
                vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
            } else {
                vol = Math.round(mediaPlayer.getVolume() * maxVolume / 100f + 1);
            }
            vol = Math.min(Math.max(vol, 0), maxVolume);
            adjustVolume(vol);
        }
    }

    private AudioManager audioManager;

    private float playbackSpeed;

    /**
     * A ViewStub leaves the hierarchy once inflated, so later calls find null and keep the views
     * bound the first time.
     */
    @SuppressLint("RestrictedApi")
    private void initOverlayViews() {
        ViewStubCompat overlayStub = (ViewStubCompat)findViewById(R.id.player_info_stub);
        if(overlayStub != null) {
            overlayStub.inflate();
            messageText = (TextView) findViewById(R.id.player_overlay_textinfo);
            infoOverlay = findViewById(R.id.player_overlay_info);
            progressContainer = findViewById(R.id.verticalbar);
            seekBarLeftPane = (View) findViewById(R.id.verticalbar_progress);
            seekBarRightPane = (View) findViewById(R.id.verticalbar_boost_progress);
        }
    }

    private TextView messageText;
    private MediaPlayer mediaPlayer;
    MediaPlayer adMediaPlayer;

    private boolean isAudioTrackSelected = false;
    private boolean hasMenu = false;

}
