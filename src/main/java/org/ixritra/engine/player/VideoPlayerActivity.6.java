package org.ixritra.engine.player;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.ads.AdManager;
import org.ixritra.engine.databinding.VideoPlayerBinding;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.ExternalPlayerLauncher;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.MemoryInfo;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.controller.api.response.MediaFilesResponse;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.interfaces.ConnectionCallbacks;
import org.ixritra.sdk.preferences.AdPreferences;
import org.ixritra.sdk.utils.AppLogger;
import org.ixritra.sdk.utils.DeviceCapabilities;
import org.ixritra.sdk.utils.NetworkTypes;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.AndroidUtil;

public class VideoPlayerActivity extends BaseActivity implements
        PlayerControls,
        AdsWaterfall.Listener,
        AdErrorEvent.AdErrorListener,
        IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener,
        View.OnClickListener,
        ConnectionCallbacks,
        Playlist.Listener {

    public static final String SLEEP_INTENT_ACTION =
            ButtonStyler.actionName("SleepIntent");

    private ArrayList<String> pendingUrls = null;
    private int adRequestCount = 0;

    private final List<Runnable> pendingActions = new ArrayList<>();

    private boolean closeAdPending = false;

    private VastTag[] vastTags = null;
    /**
     * -1 means no VAST tag has been requested yet.
     */
    private int currentAdIndex = -1;
    private int adsCount = 0;

    protected int adRequestsFailed = 0;
    protected boolean adsShowing = false;
    protected long adStartedAt = 0L;
    protected long adEndedAt = 0L;

    private MediaPlayer mediaPlayer;
    protected VideoPlayerBinding binding;

    private MediaPlayer.TrackDescription[] audioTracks;
    private MediaPlayer.TrackDescription[] subtitleTracks2;
    private Playlist playlist;

    protected boolean adsEnabled = false;

    protected PlaybackManager playbackManager = null;
    private boolean adOverlayShown = false;
    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    private MediaMetadataStore settings;

    private float playbackSpeed;
    protected PlaybackStatus.LiveRange liveRange = null;

    private TextView messageText;
    private View seekBarLeftPane;
    private View seekBarRightPane;
    private View progressContainer;
    private View infoOverlay;
    protected TextView debugInfoText;
    private androidx.appcompat.app.d_2 activeDialog;

    protected boolean isLive;

    private boolean invertVolumeGesture;
    private boolean aspectLocked = true;

    AdSettings adLimits = new AdSettings();

    private boolean adsActive;

    private int flags = 0;
    private int maxVolume;
    protected boolean started = false;
    protected boolean inBackground = true;

    private int displayHeight;
    private int displayWidth;

    private boolean adRequested = false;

    private VideoAdPlayer adPlayer;
    private long lastSeekTime = 0L;

    private int orientationState = -2;
    private int overlayTimeout = 0;

    private boolean hwAccelerated = false;
    /**
     * -1 means no saved volume to restore.
     */
    private int savedVolume = -1;

    private int gestureMode = 0;
    private float lastTouchX = -1.0f;

    private boolean autoResume = true;

    // IMA
    private boolean adsLoaded = false;

    private boolean adsRequested = false;

    private ViewGroup adContainer2;

    protected ImaSdkFactory imaSdkFactory;
    protected AdsLoader adsLoader;

    private AdManager am;
    private AdsWaterfall adsWaterfall;

    private long lastDoubleTapTime = -1L;
    private long seekTarget = -1L;

    private long lastMediaTime = -1L;

    private PlaybackManager.Client playbackCallbacks = new PlaybackManager.Client(this, playbackConnectionListener);

    protected ObservableInt adsPosition = new ObservableInt(0);
    protected ObservableInt adsTotal = new ObservableInt(0);
    protected ObservableLong liveDuration = new ObservableLong(0L);

    protected IVLCVout.Callback vlcCallback = new IVLCVout.Callback() {
        @Override
        public void onSurfacesCreated(IVLCVout ivlcVout) {
        }
        @Override
        public void onSurfacesDestroyed(IVLCVout ivlcVout) {
        }
    };

    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.info("AS/Player", "ads:player: got playback timeout");
            // Reaching the playback timeout is reported as an IMA SDK error.
            notifyImaSdkError();
        }
    };

    protected Runnable adsHideRunnable = new Runnable() {
        @Override
        public void run() {
            if(started) {
                VideoPlayerActivity.this.adsFinished = false;
            }
        }
    };
    private View.OnLayoutChangeListener layoutChangeListener;

    private void applyEngineStatus(PlaybackStatus status) {
        StringBuilder builder = new StringBuilder(100);
        if(status == null) {
            builder.append("status: null");
        }
        else {
            builder.append("status: ");
            builder.append(status.status);

            builder.append("\npeers: ");
            builder.append(status.peers);

            builder.append("\ndl: ");
            builder.append(status.downloadRate);

            builder.append("\nul: ");
            builder.append(status.uploadRate);

            builder.append("\nlive: ");
            builder.append(status.live);

            builder.append("\noutput: ");
            builder.append(status.output);

            builder.append("\ndebug: ");
            builder.append(status.debugLevel);

            // Network details are shown only at debug level above zero.
            if(status.debugLevel > 0) {
                builder.append("\ninet: ");
                builder.append(status.inet);
            }

            builder.append("\nauth: ");
            builder.append(getAuthStatus());

            if (status.range != null) {
                builder.append("\npos: ");
                builder.append(status.range.position);

                builder.append("/");
                builder.append(status.range.last);
            }

            MemoryInfo memory = status.memory;
            // Falls back to the device's own memory info when the engine status carries none.
            if (memory == null) {
                memory = NetworkTypes.getMemoryInfo(this);
            }
            if (memory != null) {
                // A zero total RAM yields -1 instead of dividing by zero. Example: 1.5 GB used of
                // 4 GB gives 38.
                long ramUsagePercent = memory.totalRam != 0
                        ? Math.round((double) memory.usedRam / memory.totalRam * 100)
                        : -1;

                builder.append("\nram: ");
                builder.append(ramUsagePercent);
                builder.append("%");
            }
        }
        debugInfoText.setText(builder.toString());
    }

    private void hideOverlay() {
        // Only a visible overlay is faded out, so a hidden one is not animated.
        if(infoOverlay != null && infoOverlay.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            infoOverlay.startAnimation(animation);
            ButtonStyler.setViewVisibility(infoOverlay, View.INVISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAdViewActive(boolean active) {
        if (!active && !adOverlayShown) {
            hideActionBarIfNeeded();
        }
        else {
            hideDialog();
        }
        int navbar = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Fullscreen is kept while an ad is active or the ad overlay is shown.
        if (!active && !adOverlayShown) {
            hideActionBarIfNeeded();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            navbar |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            // Devices without a touch screen also hide the navigation bar, made immersive on
            // KitKat and later. Navigation flags are applied only when a navigation bar exists.
            if (!DeviceCapabilities.from(this).hasTouchScreen()) {
                navbar |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (AndroidUtil.isKitKatOrLater) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        }
        if (DeviceCapabilities.from(this).hasNavigationBar()) {
            visibility |= navbar;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    private void resetTracks(int type) {
        switch (type) {
            case IMedia.Track.Type.Audio:
                // Only audio and text caches are cleared; other types just refresh the buttons.
                audioTracks = null;
                break;
            case IMedia.Track.Type.Text:
                subtitleTracks2 = null;
                break;
        }
        updateTrackButtons();
    }

    private boolean requestNextAds() {
        return requestAds(false, false, false, false);
    }

    private void showAspectMessage(int messageId, int duration) {
        initOverlayViews();

        ButtonStyler.setViewVisibility(progressContainer, View.GONE);
        ButtonStyler.setViewVisibility(infoOverlay, View.VISIBLE);

        messageText.setText(messageId);
        // message 3 hides the info overlay after the given duration
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, duration);
    }

    private void cancelPlaybackTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
    }

    private boolean hasActivePlayback() {
        return playlist != null &&
                playlist.getCurrentItem() != null &&
                playlist.getCurrentItem().isActive();
    }

    private boolean requestAds(boolean isLoop, boolean forceVast, boolean skipLogging, boolean isPlaylist) {
        if(!canInitAds()) {
            return false;
        }
        if(adsWaterfall == null) {
            Log.w("AS/Player", "requestNextAds: missing waterfall");
            return false;
        }

        boolean hasNoAds = canPlayAudio();
        boolean showAds = true;

        // A preroll waterfall with two or more entries is restricted to VAST.
        if(TextUtils.equals(adsWaterfall.getType(), "preroll")
                && adsWaterfall.getCount() >= 2) {
            AppLogger.info("AS/Player", "requestNextAds: force only vast");
            forceVast = true;
        }

        // Per-type user preferences are consulted only when hasNoAds holds. Types other than
        // preroll, pause, unpause and close are never skipped here.
        if(hasNoAds) {
            if (TextUtils.equals(adsWaterfall.getType(), "preroll")) {
                if(!AdPreferences.isPrerollEnabled(this)) {
                    EngineLog.info("AS/Player", "requestNextAds: skip preroll");
                    showAds = false;
                }
            }
            else if (TextUtils.equals(adsWaterfall.getType(), "pause")
                    || TextUtils.equals(adsWaterfall.getType(), "unpause")) {
                if(!AdPreferences.isPauseEnabled(this)) {
                    EngineLog.info("AS/Player", "requestNextAds: skip pause");
                    showAds = false;
                }
            } else if (TextUtils.equals(adsWaterfall.getType(), "close")) {
                if(!AdPreferences.isCloseEnabled(this)) {
                    EngineLog.info("AS/Player", "requestNextAds: skip close");
                    showAds = false;
                }
            }
        }

        Bundle logParams = new Bundle();
        try {
            if(!showAds) {
                logParams.putBoolean("show_ads", false);
                logParams.putString("skip_reason", "noads");
                return false;
            }

            logParams.putBoolean("show_ads", true);
            return adsWaterfall.requestAds(isLoop, forceVast, isPlaylist);
        }
        catch(AdsWaterfall.FrequencyCapError e) {
            logParams.putBoolean("show_ads", false);
            logParams.putString("skip_reason", "frequency_cap");
            return false;
        }
        finally {
            logParams.putBoolean("has_noads", hasNoAds);
            if(!skipLogging) {
                IxriTraEngineBaseApplication.getInstance().logAdRequest(adsWaterfall.getType(), logParams);
            }
        }
    }

    private void showAspectText(String text, int duration) {
        initOverlayViews();

        ButtonStyler.setViewVisibility(progressContainer, View.GONE);
        ButtonStyler.setViewVisibility(infoOverlay, View.VISIBLE);

        messageText.setText(text);
        // message 3 hides the info overlay after the given duration
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, duration);
    }

    // gesture mode 2: brightness
    private void onBrightnessGesture(float delta) {
        if(gestureMode != 0 && gestureMode != 2) {
            return;
        }
        // Brightness is saved only when autoResume is set. Like volume, the change is relative to
        // screen height.
        if(autoResume)
            saveScreenBrightness();
        gestureMode = 2;
        adjustBrightness(-delta / displayHeight);
    }

    private boolean requestNextAdManager() {
        if(vastTags == null) {
            Log.v("AS/Player", "ads:event:requestVastAds: no tags");
            return false;
        }

        // currentAdIndex starts at -1, so the first call uses tag 0. The index moves forward only
        // after the range and max-ads checks pass.
        int count = currentAdIndex + 1;
        if(count >= vastTags.length) {
            Log.v("AS/Player", "ads:event:requestVastAds: index out of range: index=" + count + " count=" + vastTags.length);
            return false;
        }

        if(adsCount >= adLimits.maxAds) {
            Log.v("AS/Player", "ads:event:requestVastAds: max ads: count=" + adsCount);
            return false;
        }

        currentAdIndex = count;
        VastTag vastTag = vastTags[currentAdIndex];

        final String adTagUrl = vastTag.url;
        // Tags whose target player is not "ima_sdk" are played through the custom adPlayer;
        // "ima_sdk" tags use the SDK's own player.
        aspectLocked = !TextUtils.equals("ima_sdk", vastTag.targetPlayer);

        Log.v("AS/Player", "ads:event:requestVastAds: index=" + currentAdIndex
                + " customPlayer=" + aspectLocked
                + " tag=" + adTagUrl);

        // The index has already moved forward, so if loader creation fails, the next request tries
        // the following tag.
        try {
            initAds2();
        } catch (Throwable e) {
            Log.e("AS/Player", "Failed to create ads loader", e);
            return false;
        }

        AdDisplayContainer adDisplayContainer =
                imaSdkFactory.createAdDisplayContainer();

        adDisplayContainer.setAdContainer(adContainer2);

        if (aspectLocked) {
            initAdPlayer();
            // Play the ads with our own player
            adDisplayContainer.setPlayer(adPlayer);
        }

        AdsRequest request = imaSdkFactory.createAdsRequest();
        // Populate the ad tag URL.
        request.setAdTagUrl(adTagUrl);
        // Set the container for ad rendering.
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Content progress is reported as not ready while an ad shows or content is not
                // playing.
                if(adsShowing || mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    EngineLog.debug("AS/Player", "ads:event:progress: n/a");
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                long length = mediaPlayer.getLength();
                EngineLog.debug("AS/Player", "ads:event:progress: time="+mediaPlayer.getTime()+" duration="+length);
                return new VideoProgressUpdate(mediaPlayer.getTime(), length);
            }
        });
        // Request ads.
        adsLoader.requestAds(request);
        return true;
    }

    private void showVolumeOverlay(String message, int duration, int currentVolume, int maxVolume) {
        showAspectText(message, duration);
        if(seekBarLeftPane == null) {
            return;
        }
        // Pane weights are percentages of maxVolume, in integer math, so maxVolume must be
        // nonzero. Above 100 the left pane is fixed at the 100 mark and the right pane shows the
        // excess. Example: maxVolume 200, volume 150 gives left 50 and right 25.
        if(currentVolume <= 100) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) seekBarLeftPane.getLayoutParams();
            params.weight = 100 * currentVolume / maxVolume;
            seekBarLeftPane.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) seekBarRightPane.getLayoutParams();
            params.weight = 0;
            seekBarRightPane.setLayoutParams(params);
        }
        else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) seekBarLeftPane.getLayoutParams();
            params.weight = 10000 / maxVolume;
            seekBarLeftPane.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) seekBarRightPane.getLayoutParams();
            params.weight = 100 * (currentVolume-100) / maxVolume;
            seekBarRightPane.setLayoutParams(params);
        }
        progressContainer.setVisibility(View.VISIBLE);
    }

    private boolean isSeekAllowed() {
        return true;
    }

    private void resetZoom() {
        resetZoom(false);
    }

    private void doSeek(int value) {
        Log.v("AS/Player", "doSeek: live=" + isLive + " seekTo=" + value + " length=" + liveDuration.get());

        // A zero live duration means no known range, so nothing seeks.
        if(liveDuration.get() == 0L) {
            return;
        }

        if (isLive) {
            if(liveRange == null) {
                return;
            }

            int last = liveRange.last;
            // Live seeks are in broadcast timestamps: the seek bar value is an offset from
            // liveRange.first. If the broadcast size is zero or negative, neither 5% check runs
            // and the seek goes straight to that timestamp.
            int broadcastSize = last - liveRange.first;
            boolean smallSeek = false;
            int targetTs = value + liveRange.first;

            if(broadcastSize > 0) {
                float seekPercent = (float) Math.abs(targetTs - liveRange.position) / broadcastSize;
                float endPercent = (float) Math.abs(targetTs - liveRange.last) / broadcastSize;
                // Targets within 5% of the current position are dropped with no seek at all.
                // Targets within 5% of the end become -1, which means follow live. Example:
                // first=1000, last=2000, pos=1500, value=960 gives target 1960 and endPercent
                // 0.04, so it seeks to live.
                if(seekPercent < 0.05) {
                    smallSeek = true;
                }
                else if(endPercent < 0.05) {
                    // close to the end: jump to live
                    targetTs = -1;
                }
            }
            if(!smallSeek) {
                Log.d("AS/Player", "progress:live: seek to: " + targetTs + " (value=" + value + " first=" + liveRange.first + " last=" + last + " pos=" + liveRange.position + ")");
                if(playbackManager != null) {
                    playbackManager.seekLive(targetTs);
                }
                if(binding != null) {
                    if(targetTs == -1) {
                        ButtonStyler.setDrawableRes(binding.liveButton, R.drawable.button_live_blue);
                        binding.liveButton.setTextColor(getResources().getColor(R.color.live_status_yes));
                    }
                    else {
                        ButtonStyler.setDrawableRes(binding.liveButton, R.drawable.button_live_yellow);
                        binding.liveButton.setTextColor(getResources().getColor(R.color.live_status_no));
                    }
                }
                adStartedAt = new Date().getTime();
                adEndedAt = new Date().getTime();
            }
        } else {
            Log.d("AS/Player", "progress:vod: seek to: " + value);
            updateTimeFromLength(value);
        }
    }

    private void resetZoom(boolean ignoreCache) {
        // Clearing overlayTimeout first makes showOverlay(0) start without the cached timeout.
        if(ignoreCache)
            overlayTimeout = 0;
        showOverlay(0);
    }

    // gesture mode 4: seek
    private void seekByGesture(int sign, float delta, boolean is_smooth) {
        if(sign == 0)
            sign = 1;
        if (Math.abs(delta) < 1)
            return;
        if (!canSeek())
            return;
        // A gesture mode holds once it is set. Seek runs only while no gesture is active or seek
        // already owns it.
        if (gestureMode == 0 || gestureMode == 4) {
            gestureMode = 4;
            final long length = mediaPlayer.getLength();
            long time = getCurrentPosition();
            double position_sign = Math.signum(delta);
            // The seek step grows with the fourth power of the swipe distance. delta=1 gives about
            // 3146 ms, delta=8 gives 603000 ms, and |delta|<1 is ignored above. A larger sign
            // shrinks the step, and the label then shows the x-factor.
            double current_manipulate_seek = 3000 + 600 * 1000 * Math.pow((delta / 8), 4);
            int   final_value = (int) (position_sign * current_manipulate_seek / sign);
            // The offset is clamped so that time+offset stays within [0, length].
            if (final_value > 0 && final_value + time > length)
                final_value = (int) (length - time);
            if (final_value < 0 && final_value + time < 0)
                final_value = (int) (-time);
            // The player only moves on smooth gestures; otherwise only the text preview is shown.
            if(is_smooth && length > 0)
                setPositionFromTime(time + final_value, length);
            if (length > 0)
                showAspectText(String.format("%s%s (%s)%s",
                                final_value >= 0 ? "+" : "",
                                NetworkTypes.formatTime(final_value),
                                NetworkTypes.formatTime(final_value + time),
                                sign > 1 ? String.format(" x%.1g", 1.0 / sign) : ""),
                        50);
            else
                showAspectMessage(R.string.unseekable_stream, 1000);
        }
    }

    private boolean canPlayNext() {
        if(playbackManager == null) {
            return false;
        }
        // Next is possible only with a non-empty queue.
        return playbackManager.getQueueSize() > 0;
    }

    private void restoreVolume() {
        // Volume is left alone in the background, before start, without a player, or while ads
        // show.
        if(inBackground || !started || mediaPlayer == null || adsShowing) {
            return;
        }

        int state = mediaPlayer.getPlayerState();
        int volume = mediaPlayer.getVolume();

        // The saved volume is reapplied only with software decoding, only in an opening, paused or
        // playing state, and only when the current volume differs.
        if((state == IMedia.State.Opening || state == IMedia.State.Paused || state == IMedia.State.Playing)
                && !hwAccelerated
                && savedVolume != -1
                && volume != savedVolume) {
            AppLogger.info("AS/Player", "restoreVolume: state=" + state + " vol=" + volume + " want=" + savedVolume);
            mediaPlayer.setVolume(savedVolume);
        }
    }

    private void onScrollGesture(float distanceY) {
        float touchX = lastTouchX;
        int mBarWidth = displayMetrics.widthPixels;
        boolean right, left;
        // The screen is split into sevenths. Touches in the middle seventh do nothing. Example:
        // width 700 gives left below 300 and right above 400.
        right = (int) touchX > mBarWidth * 4 / 7.0f;
        left = !right && (int) touchX < mBarWidth * 3 / 7.0f;

        if (!left && !right) {
            return;
        }

        // bit 1 enables the volume gesture, bit 2 the brightness gesture
        boolean volumeEnabled = (flags & 1) != 0;
        boolean brightnessEnabled = (flags & 2) != 0;
        if (!volumeEnabled && !brightnessEnabled) {
            return;
        }

        // By default the right side controls volume and the left side brightness;
        // invertVolumeGesture swaps them. If the preferred gesture is disabled, the other one is
        // used.
        if(invertVolumeGesture ^ right) {
            if(volumeEnabled) {
                onVolumeGesture(distanceY);
            }
            else {
                onBrightnessGesture(distanceY);
            }
        }
        else if(brightnessEnabled) {
            onBrightnessGesture(distanceY);
        }
        else {
            onVolumeGesture(distanceY);
        }
        hideControls(true);
    }

    private void showInterstitialAds(boolean showPause, boolean showClose) {
        // adsWaterfall must be non-null whenever either flag is set.
        if(showPause && adsWaterfall.isInterstitialAllowed("pause", "admob_interstitial_pause")) {
            loadInterstitialAdPause();
        }
        if(showClose && adsWaterfall.isInterstitialAllowed("close", "admob_interstitial_close")) {
            loadInterstitialAdClose();
        }
    }

    /**
     * Without a playback manager the action is queued in pendingActions. post=true defers it to
     * the handler instead of running it now.
     */
    private void runOnPlayer(Runnable r, boolean post) {
        if(playbackManager != null) {
            if(post) {
                handler.post(r);
            }
            else {
                r.run();
            }
        }
        else {
            pendingActions.add(r);
        }
    }

    private void openExternalPlayer(MediaFilesResponse.MediaFile mediaFile) {
        ExternalPlayerLauncher launcher = new ExternalPlayerLauncher(
                this,
                mediaFile.transport_type,
                mediaFile.infohash,
                mediaFile.type,
                mediaFile.mime);
        launcher.setForceChooser(false);
        startActivityForResult(launcher.buildIntent(), 1);
    }

    // gesture mode 1: volume
    private void onVolumeGesture(float delta) {
        if(gestureMode != 0 && gestureMode != 1) {
            return;
        }
        // An upward swipe (negative distance) raises the level. A full screen-height swipe changes
        // it by maxVolume. Example: height 1000, maxVolume 100, distanceY -50 gives +5.
        float value = -(delta / displayMetrics.heightPixels * maxVolume);
        playbackSpeed += value;
        // fix lower bound and upper bound
        int volume = (int) Math.min(Math.max(playbackSpeed, 0.f), maxVolume);
        int delta_sign = value < 0.f ? -1 : value == 0.f ? 0 : 1;
        if (value != 0.f && volume <= maxVolume) {
            adjustVolume(volume);
        }
    }

    private void onPlaylistItemChanged(MediaItem item) {
        if(item == null) {
            return;
        }

        long pos = getCurrentPosition();
        // reset playback time if it's close to the end, else go 2s back
        saveMediaTime(item, mediaPlayer.getLength() - pos < 5000 ? 0 : pos - 2000);
    }

    private void showPlaybackError() {
        if(isFinishing()) {
            return;
        }

        // No error toast while the playlist is ready to continue.
        if(playlist.isReady()) {
            return;
        }

        IxriTraEngineBaseApplication.toast(R.string.playback_error);
    }

    private void closeAdIfActive() {
        if(!started) {
            return;
        }
        AppLogger.info("AS/Player", "Close because of active close ad");
        // The pending flag is cleared before finishing, and only once started.
        closeAdPending = false;
        finishIfActive();
    }

    private void saveMediaTime(MediaItem mediaItem, long time) {
        if(mediaItem == null) {
            return;
        }

        EngineLog.info("AS/Player", "saveMediaTime: time=" + time + " media=" + mediaItem);
        // The position is set on the item and persisted under "saved_time" before the item is
        // re-applied.
        mediaItem.setPosition(time);

        settings.putLong2(mediaItem, "saved_time", time);

        applyPlaybackItem(mediaItem);
    }

    private void onPlaybackEnded() {
        if(isFinishing()) {
            return;
        }

        // Playlist status 1 rewinds to the start instead of closing. A ready playlist stays open,
        // and only otherwise does the activity finish.
        if(playlist.getStatus() == 1) {
            updateTimeFromLength(0);
            return;
        }

        if(playlist.isReady()) {
            return;
        }

        finishIfActive();
    }

    private boolean isReadyState() {
        return adsActive;
    }

    private void loadInterstitialAdClose() {
        // An ad manager is required. A ready close ad is shown now; otherwise one is loaded.
        if(am == null)
            throw new IllegalStateException("missing ad manager");
        AppLogger.info("AS/Player", "loadInterstitialAdClose");
        if(am.isAdReady("close")) {
            adsWaterfall.showInterstitial("admob_interstitial_close");
        }
        else {
            adsWaterfall.loadInterstitial("admob_interstitial_close");
        }
    }

    private void setPositionFromTime(long time, long length) {
        // The target and the pre-seek time are recorded before the player moves.
        seekTarget = time;
        lastMediaTime = mediaPlayer.getTime();
        if(length > 0) {
            // With a known length the seek is a fraction: 30000 of 120000 gives 0.25. Otherwise it
            // seeks by absolute time.
            mediaPlayer.setPosition((float) time / length);
        }
        else {
            mediaPlayer.setTime(time);
        }
        // The int casts truncate times beyond Integer.MAX_VALUE milliseconds.
        adsPosition.set((int)time);
        adsTotal.set((int)time);
    }

    private void stopPlayback() {
        playlist.reset();
        releaseMediaPlayer();
        releaseLibVlc();
    }

    private void loadInterstitialAdPause() {
        // An ad manager is required. A ready pause ad is shown now; otherwise one is loaded.
        if(am == null)
            throw new IllegalStateException("missing ad manager");
        AppLogger.info("AS/Player", "loadInterstitialAdPause");
        if(am.isAdReady("pause")) {
            adsWaterfall.showInterstitial("admob_interstitial_pause");
        }
        else {
            adsWaterfall.loadInterstitial("admob_interstitial_pause");
        }
    }

    private void seekRelative(int direction) {
        long length = mediaPlayer.getLength();
        if(length <= 0 || !canSeek())
            return;
        long currentPosition = getCurrentPosition();
        // direction is in milliseconds, and a negative result is clamped to 0. The label truncates
        // to whole seconds: 10000 shows "+10s", -1500 shows "-1s".
        long newPosition = currentPosition + direction;
        updateTimeFromLength(newPosition >= 0 ? newPosition : 0);
        StringBuilder sb = new StringBuilder();
        if (direction > 0)
            sb.append('+');
        sb.append((int)((float) direction / 1000.f)).append("s")
                .append(" (").append(NetworkTypes.formatTime(mediaPlayer.getTime())).append(')');

        showAspectText(sb.toString(), 1000);
    }
}
