package org.ixritra.engine.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import org.ixritra.engine.BasePlaybackManager;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.databinding.PlayerHudBinding;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.connection.ConnectionCallbacks;
import org.ixritra.sdk.controller.api.response.AdConfig;
import org.ixritra.sdk.controller.api.response.MediaFilesResponse;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.utils.AppLogger;
import org.ixritra.sdk.utils.Checks;
import org.ixritra.sdk.utils.TimeUtils;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VideoPlayerActivity extends BaseActivity implements PlayerControls, AdsWaterfall.Listener, AdErrorEvent.AdErrorListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, View.OnClickListener, ConnectionCallbacks, Playlist.PlaylistListener {
    public static final String SLEEP_INTENT_ACTION = PlayerIntents.action("SleepIntent");
    private static final String TAG = "AS/Player";

    public enum AdSource {
        IMA_SDK,
        INTERSTITIAL_AD,
        REWARDED_VIDEO,
        CUSTOM_ADS,
    }

    private VideoAdPlayer adPlayer;
    private int videoWidth;
    private int videoVisibleHeight;
    private LinearLayout customAdsLayout;
    private int videoVisibleWidth;
    private ViewGroup adContainer;
    private int sarNum;
    private int sarDen;
    private boolean adsLoaded;
    private boolean adsRequested;
    private Playlist playlist;
    protected boolean isLive;
    private int restoredPosition;
    private MediaPlayer.TrackDescription[] audioTracks;
    private androidx.appcompat.app.a actionBar;
    private MediaPlayer.TrackDescription[] videoTracks;
    private MediaPlayer.TrackDescription[] subtitleTracks;
    private boolean controlsVisible;
    private boolean screenLocked;
    private boolean pendingStart;
    private boolean pendingStop;
    private int startPosition;
    private String intentAction;
    private MediaMetadataStore settings;
    private MediaPlayer mediaPlayer;
    private FrameLayout playerContainer;
    private RelativeLayout playerLayout;
    private ProgressBar progressBar;
    private FrameLayout adPlayerContainer;
    private RelativeLayout adLayout;
    private int savedOrientation;
    private SurfaceView adSurfaceView;
    MediaPlayer adMediaPlayer;
    TextView adSkipText;
    private int videoHeight;
    protected PlayerHudBinding binding;
    private LibVLC libVlc = null;
    private ArrayList<String> pendingUrls = null;
    private int retryCount = 0;
    private boolean adsInitialized = false;
    private VastTag[] vastTags = null;
    protected boolean adsShowing = false;
    protected boolean adsFinished = false;
    protected AdSource adSource = null;
    protected PlaybackStatus currentStatus = null;
    protected boolean showPlayPauseButton = true;
    protected PlaybackStatus.LiveRange liveRange = null;
    protected PlaybackManager playbackManager = null;
    protected boolean stoppingOnDeviceDisconnect = false;
    protected boolean exitOnStop = true;
    protected boolean restarting = false;
    protected boolean started = false;
    protected boolean inBackground = true;
    protected boolean pausedByUser = false;
    private boolean useCustomAdPlayer = true;
    protected MediaSessionCompat mediaSession = null;
    private boolean infoTextShown = false;
    private boolean trackBuffering = false;
    /**
     * 99 is the starting mode. unlockScreen skips restoring the saved orientation only when the
     * mode is 100.
     */
    private int orientationMode = 99;
    private boolean controlsLocked = false;
    /**
     * -2 means nothing is pending. Any value from -1 up is applied once by applyPendingTracks.
     */
    private int pendingAudioTrack = -2;
    private int pendingSubtitleTrack = -2;
    private boolean lockHintExpired = false;
    private boolean muted = false;
    /**
     * -1 means the volume has not been captured yet. It is set on the first Playing event.
     */
    private int savedVolume = -1;
    private float savedRate = -1.0F;
    private boolean rateChanged = false;
    private long seekTarget = -1L;
    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Reposts itself every 2500 ms, so it keeps running until it is removed from the handler.
     */
    private Runnable periodicStatusTask = new Runnable() {
        @Override
        public void run() {
            restoreVolume();
            handler.postDelayed(VideoPlayerActivity.this.periodicStatusTask, 2500L);
        }
    };

    /**
     * Defaults apply until applyConfig replaces them with server values.
     */
    static public class AdSettings {
        public int handlerDelay = 250;
        public int maxAds = 2;

        public void applyConfig(AdConfig config) {
            maxAds = config.max_ads;
            handlerDelay = config.ima_sdk_handler_delay;
        }
    }

    private MediaPlayer.EventListener vlcEventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(final MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.TimeChanged:
                    // Live streams skip time and length updates. Their position comes from
                    // liveRange.
                    if (!isLive) {
                        // The seek bar is not moved while controls are visible or the bar has
                        // focus, so playback time does not fight a drag in progress.
                        if (!controlsVisible && !(binding != null && binding.seekBar.hasFocus())) {
                            seekBarPosition.set((int) event.getTimeChanged());
                        }
                        currentTime.set((int) event.getTimeChanged());
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    EngineLog.info(TAG, "vlc:event:EndReached: exitOnStop=" + exitOnStop);
                    if (exitOnStop) {
                        onPlaybackEnded();
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    showPlaybackError();
                    break;
                case MediaPlayer.Event.Playing:
                    EngineLog.info(TAG, "vlc:event: playing");
                    setSeekLocked(false);
                    onPlaybackStarted();

                    // -1 means the volume has not been captured yet. Only the first Playing event
                    // records it.
                    if (mediaPlayer != null && savedVolume == -1) {
                        savedVolume = mediaPlayer.getVolume();
                        AppLogger.verbose(TAG, "vlc:event: playing: init volume: " + savedVolume);
                        // A zero or negative starting volume is stored as 100, so unmuting later
                        // never restores silence.
                        if (savedVolume <= 0) {
                            savedVolume = 100;
                        }
                    }

                    // Content began while ads are up. The decision waits one second, and the state
                    // is checked again when the delay ends.
                    if (adsShowing) {
                        // Content started while ads are displayed: drop the ads or pause the content.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Interstitial and rewarded ads are dropped once the app is in the
                                // foreground. IMA and custom ads keep showing, and non-live
                                // content is paused instead.
                                if (adsShowing && !inBackground && adSource != null && adSource != AdSource.IMA_SDK && adSource != AdSource.CUSTOM_ADS) {
                                    EngineLog.info(TAG, "Force ads hide because player is resumed: source=" + adSource);
                                    hideAds(adSource);
                                }
                                else {
                                    EngineLog.info(TAG, "Pause on play because ads are displayed: isLive=" + isLive);
                                    if (!isLive) {
                                        pause();
                                    }
                                }
                            }
                        }, 1000L);
                    }
                    break;
                case MediaPlayer.Event.Paused:
                    EngineLog.info(TAG, "vlc:event: paused");
                    updatePlayButton();
                    updatePlaybackStatePaused();
                    break;
                case MediaPlayer.Event.Stopped:
                    updatePlaybackStateStopped();
                    EngineLog.info(TAG, "vlc:event: stopped");
                    EngineLog.info(TAG, "vlc:event:Stopped: restarting=" + restarting + " exitOnStop=" + exitOnStop);
                    // The flag is cleared before play(), so the Stopped event of a later stop does
                    // not start playback again.
                    if (restarting) {
                        restarting = false;
                        mediaPlayer.play();
                    }
                    break;
                case MediaPlayer.Event.LengthChanged:
                    if (!isLive) {
                        mediaLength.set(event.getLengthChanged());
                    }
                    break;
                case MediaPlayer.Event.PausableChanged:
                    updatePausable(event.getPausable());
                    break;
                case MediaPlayer.Event.Buffering:
                    // Seeking stays locked while buffering is tracked and below 100 percent.
                    if (trackBuffering) {
                        if (event.getBuffering() == 100.0f) {
                            setSeekLocked(false);
                        }
                        else {
                            setSeekLocked(true);
                        }
                    }
                    break;
                case MediaPlayer.Event.Opening:
                    EngineLog.info(TAG, "vlc:event: opening");
                    // The content opens muted while ads play. hideAds unmutes it.
                    if (adsShowing) {
                        Log.v(TAG, "ads:event:vlc:opening: mute because ads are displayed");
                        setMuted(true);
                    }
                    break;
                case MediaPlayer.Event.SeekableChanged:
                    if (!isLive) {
                        updateSeekable(event.getSeekable());
                    }
                    break;
                case MediaPlayer.Event.ESAdded:
                    if (event.getEsChangedType() == IMedia.Track.Type.Audio) {
                        cacheTracks();
                        // restore audio track
                        int audioTrack = settings.getInt(currentMediaItem(), "audio_track", 0);
                        if (audioTrack != 0) {
                            mediaPlayer.setAudioTrack(audioTrack);
                        }
                    }
                    else if (event.getEsChangedType() == IMedia.Track.Type.Text) {
                        cacheTracks();
                        // restore subtitle track
                        int subtitleTrack = settings.getInt(currentMediaItem(), "subtitle_track", 0);
                        if (subtitleTrack != 0) {
                            mediaPlayer.setSpuTrack(subtitleTrack);
                        }
                    }
                    // fall through
                case MediaPlayer.Event.ESDeleted:
                    resetTracks(event.getEsChangedType());
                    break;
                case MediaPlayer.Event.ESSelected:
                    if (event.getEsChangedType() == IMedia.Track.Type.Video) {
                        resetAspectRatio();
                    }
                    break;
            }
        }
    };

    private IMedia.EventListener mediaEventListener = new IMedia.EventListener() {
        @Override
        public void onEvent(IMedia.Event event) {
        }
    };

    private Runnable internalStopTask = new Runnable() {
        @Override
        public void run() {
            EngineLog.info(TAG, "run delayed internal stop");
            internalStop();
        }
    };

    /**
     * Runs on the main looper, so messages may touch views. Codes 1 and 10 both hide the controls,
     * with a different argument.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideControls(false);
                    break;
                case 10:
                    hideControls(true);
                    break;
                case 9:
                    resetZoom();
                    break;
                case 6:
                    lockHintExpired = true;
                    break;
                case 4:
                    initPlayback();
                    break;
                case 3:
                    hideOverlay();
                    break;
            }
            return true;
        }
    });

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Last progress the bar reported, seeked to when the drag ends. It stays -1 until the
        // first change.
        int lastProgress = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            lastProgress = progress;
            if (fromUser) {
                resetZoom();
            }
            // Only user drags on seekable media of known length show the time hint. Programmatic
            // progress updates only record lastProgress.
            if (!isFinishing() && fromUser && canSeek() && mediaLength.get() > 0L) {
                if (isLive) {
                    // Map the seek bar position onto the live range
                    if (liveRange != null) {
                        int rangeDuration = liveRange.endTime - liveRange.startTime;
                        int positionRange = liveRange.end - liveRange.start;
                        // Guards against dividing by zero or by a negative span when the range is
                        // empty or reversed.
                        if (rangeDuration > 0 && positionRange > 0) {
                            // Worked example: length 100, lastProgress 80, live range 600 s over
                            // 100 positions gives 20 * 6 * 1000 = 120000 ms, shown as two minutes
                            // behind the live edge.
                            progress = Math.round((mediaLength.get() - lastProgress) * ((float) rangeDuration / positionRange) * 1000.0F);
                        }
                        else {
                            progress = 0;
                        }
                    }
                    else {
                        progress = 0;
                    }
                }
                showAspectText(TimeUtils.formatMillis(progress), 1000);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            controlsVisible = true;
            showOverlay(-1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing this lets TimeChanged events move the seek bar again.
            controlsVisible = false;
            resetZoomState(true);
            // A failed seek is logged, not thrown, so the drag always ends cleanly.
            try {
                EngineLog.debug(TAG, "onStopTrackingTouch: live=" + isLive + " length=" + mediaLength.get());
                doSeek(lastProgress);
            } catch (Exception e) {
                Log.e(TAG, "progress seek error", e);
            }
        }
    };

    protected ObservableInt seekBarPosition = new ObservableInt(0);
    protected ObservableInt currentTime = new ObservableInt(0);
    protected ObservableLong mediaLength = new ObservableLong(0L);
    protected ObservableField<String> currentTitle = new ObservableField<>();

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EngineLog.info(TAG, "receiver: action=" + action);
            if (TextUtils.equals(action, "org.ixritra.broadcast.app_in_background")) {
                int pid = intent.getIntExtra("pid", -1);
                // The broadcast is honoured only for this process. The default of -1 never equals
                // a real pid.
                if (pid == android.os.Process.myPid()) {
                    // Tells the stop path whether the exit came from a device disconnect.
                    stoppingOnDeviceDisconnect = intent.getBooleanExtra("org.ixritra.extra.stop_after_device_disconnect", false);
                    EngineLog.info(TAG, "receiver: exit player: stoppingOnDeviceDisconnect=" + stoppingOnDeviceDisconnect);
                    finishIfActive();
                }

            }
            else if (TextUtils.equals(action, SLEEP_INTENT_ACTION)) {
                finishIfActive();
            }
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

    protected IVLCVout.OnNewVideoLayoutListener layoutListener = new IVLCVout.OnNewVideoLayoutListener() {
        @Override
        public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
            videoWidth = width;
            videoHeight = height;
            videoVisibleWidth = visibleWidth;
            videoVisibleHeight = visibleHeight;
            VideoPlayerActivity.this.sarNum = sarNum;
            VideoPlayerActivity.this.sarDen = sarDen;
            updateVideoLayout();
        }
    };

    /**
     * If ad playback does not start in time, this is reported as an IMA SDK error.
     */
    private Runnable playbackTimeoutTask = new Runnable() {
        @Override
        public void run() {
            AppLogger.verbose(TAG, "ads:player: got playback timeout");
            notifyImaSdkError();
        }
    };

    protected Runnable adsHideRunnable = new Runnable() {
        @Override
        public void run() {
            // adsFinished is reset only after playback has started.
            if (started) {
                adsFinished = false;
            }
        }
    };

    private void broadcastPlaybackStarted(MediaItem item) {
        if (intentAction != null && item != null) {
            Intent intent = new Intent(intentAction);
            intent.putExtra("event", "playback_started");
            // item.getUri() is dereferenced here, so every broadcast item needs a URI.
            intent.putExtra("media_uri", item.getUri().toString());
            intent.putExtra("media_id", item.getId());
            intent.putExtra("media_time", item.getTime());
            intent.putExtra("media_duration", item.getDuration());
            MediaFilesResponse.MediaFile file = item.getMediaFile();
            if (file != null) {
                intent.putExtra("media_file", file.toJson());
            }
            sendBroadcast(intent);
        }
    }

    private void unlockScreen() {
        // Mode 100 keeps the current orientation. Other modes return to the one saved when the
        // screen was locked.
        if (orientationMode != 100) {
            setRequestedOrientation(savedOrientation);
        }
        showAspectMessage(R.string.unlocked, 1000);
        if (binding != null) {
            binding.lockButton.setImageResource(R.drawable.rci_lock_open_selector);
            binding.timeView.setEnabled(true);
            // The seek bar is re-enabled only if the media can be seeked. The other controls are
            // always re-enabled.
            binding.seekBar.setEnabled(canSeek());
            binding.lengthView.setEnabled(true);
            binding.sizeButton.setEnabled(true);
            binding.previousButton.setEnabled(true);
            binding.nextButton.setEnabled(true);
        }
        screenLocked = false;
        controlsLocked = false;
        resetZoom();
        updateTrackButtons();
        lockHintExpired = false;
    }

    private boolean isOptionSet() {
        BasePlaybackManager manager = playbackManager;
        if (manager == null) {
            return false;
        }
        // Without a playback manager, the option counts as unset.
        return Checks.isTrue(manager.getOption());
    }

    private void broadcastPlayerStarted() {
        if (intentAction == null) {
            return;
        }
        Intent intent = new Intent(intentAction);
        intent.putExtra("event", "player_started");
        sendBroadcast(intent);
    }

    private void cacheTracks() {
        // Each list is fetched once, and only when tracks exist. An empty result stays null, so a
        // later call tries again.
        if (audioTracks == null && mediaPlayer.getAudioTracksCount() > 0) {
            audioTracks = mediaPlayer.getAudioTracks();
        }
        if (subtitleTracks == null && mediaPlayer.getSpuTracksCount() > 0) {
            subtitleTracks = mediaPlayer.getSpuTracks();
        }
        if (videoTracks == null && mediaPlayer.getVideoTracksCount() > 0) {
            videoTracks = mediaPlayer.getVideoTracks();
        }
    }

    private void updateMediaMetadata() {
        if (mediaSession != null) {
            MediaItem item = playlist.getCurrentItem();
            if (item != null) {
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                builder.putString("android.media.metadata.TITLE", item.getTitle());
                builder.putString("android.media.metadata.DISPLAY_TITLE", item.getTitle());
                MediaMetadataCompat metadata = builder.build();
                mediaSession.setMetadata(metadata);
            }
        }
    }

    private void hideActionBar() {
        actionBar.l();
    }

    private void broadcastPlayerStopped() {
        if (intentAction == null) {
            return;
        }
        Intent intent = new Intent(intentAction);
        intent.putExtra("event", "player_stopped");
        sendBroadcast(intent);
    }

    private void applyPendingTracks() {
        // Resetting to -2 after applying ensures each pending choice is applied only once.
        if (pendingAudioTrack >= -1) {
            mediaPlayer.setAudioTrack(pendingAudioTrack);
            pendingAudioTrack = -2;
        }
        if (pendingSubtitleTrack >= -1) {
            mediaPlayer.setSpuTrack(pendingSubtitleTrack);
            pendingSubtitleTrack = -2;
        }
    }

    private void toggleMute() {
        // Mute is driven by ad state while ads play, so the user toggle is ignored.
        if (adsShowing) {
            return;
        }
        setMuted(!muted);
        showAspectMessage(muted ? R.string.sound_off : R.string.sound_on, 1000);
    }

    private void hideAdPlayer() {
        EngineLog.info(TAG, "ads:hideAdPlayer");
        // The timeout is cancelled first, so it cannot report an error after the ad player is
        // gone.
        cancelPlaybackTimeout();
        adPlayerContainer.setVisibility(View.GONE);
        adLayout.setVisibility(View.GONE);
        adSurfaceView.setVisibility(View.GONE);
        playerLayout.setVisibility(View.VISIBLE);
        if (adMediaPlayer != null) {
            // Views are detached before stop and release. The field is then nulled so the released
            // player is never reused.
            adMediaPlayer.getVLCVout().detachViews();
            adMediaPlayer.stop();
            adMediaPlayer.release();
            adMediaPlayer = null;
        }
        adPlayer = null;
    }

    private void broadcastSaveMetadata(MediaItem item) {
        if (intentAction != null && item != null) {
            Intent intent = new Intent(intentAction);
            intent.putExtra("event", "save_metadata");
            // Unlike the playback-started broadcast, this one carries the playlist position.
            intent.putExtra("playlist_position", playlist.getPosition());
            intent.putExtra("media_uri", item.getUri().toString());
            intent.putExtra("media_id", item.getId());
            intent.putExtra("media_time", item.getTime());
            intent.putExtra("media_duration", item.getDuration());
            sendBroadcast(intent);
        }
    }

    private void updatePlayButton() {
        if (binding == null) {
            return;
        }
        // The icon changes only when seeking is allowed. Focus is not taken while ads are showing.
        if (isSeekAllowed()) {
            binding.playPauseButton.setImageResource(mediaPlayer != null && mediaPlayer.isPlaying()
                    ? R.drawable.rci_pause_selector
                    : R.drawable.rci_play_selector);
        }
        if (!adsShowing) {
            binding.playPauseButton.requestFocus();
        }
    }

    private void hideAds(AdSource source) {
        Log.v(TAG, "hideAds");
        // Ad state is cleared before any teardown, so later Playing events see no ads.
        adsShowing = false;
        adSource = null;
        adsFinished = false;
        // Only IMA ads own the ad container and the padding on the player container.
        if (source == AdSource.IMA_SDK) {
            if (useCustomAdPlayer) {
                hideAdPlayer();
            }
            else {
                adContainer.setVisibility(View.GONE);
            }
            playerContainer.setPadding(0, 0, 0, 0);
        }
        // Unmuting needs a live content player, because setMuted uses it to restore savedVolume.
        if (muted && mediaPlayer != null) {
            Log.v(TAG, "hideAds: restore volume: " + savedVolume);
            setMuted(false);
        }
    }

    private void broadcastRepeatType(int repeatType) {
        if (intentAction == null) {
            return;
        }
        Intent intent = new Intent(intentAction);
        intent.putExtra("event", "set_repeat_type");
        intent.putExtra("repeat_type", repeatType);
        sendBroadcast(intent);
    }

    private void setPausedByUser(boolean paused) {
        pausedByUser = paused;
    }

    private void updatePlayPauseVisibility() {
        PlaybackStatus status = currentStatus;
        if (status != null) {
            String format = status.streamFormat;
            if (format != null) {
                int liveState = status.liveState;
                // A liveState of -1 leaves the button as it is.
                if (liveState != -1) {
                    // Live HLS streams can't be paused
                    if (!isLive && liveState != 1 || !TextUtils.equals(format, "hls")) {
                        showPlayPauseButton = true;
                    }
                    else {
                        showPlayPauseButton = false;
                    }
                    if (binding != null) {
                        // A hidden button is GONE. A locked one is INVISIBLE, so it keeps its
                        // place in the layout.
                        int visibility = View.VISIBLE;
                        if (!showPlayPauseButton) {
                            visibility = View.GONE;
                        }
                        else if (controlsLocked) {
                            visibility = View.INVISIBLE;
                        }
                        binding.playPauseButton.setVisibility(visibility);
                    }
                }
            }
        }
    }

    private void hideCustomAds(boolean resumeContent) {
        customAdsLayout.setVisibility(View.GONE);
        // Content resumes only when asked. Otherwise only the layout is hidden.
        if (resumeContent) {
            onContentResumeRequested(AdSource.CUSTOM_ADS);
        }
    }

    private void broadcastShuffle(boolean shuffle) {
        if (intentAction == null) {
            return;
        }
        Intent intent = new Intent(intentAction);
        intent.putExtra("event", "set_shuffle");
        intent.putExtra("shuffle", shuffle);
        sendBroadcast(intent);
    }

    private void setSeekBarListenerEnabled(boolean enabled) {
        if (binding != null) {
            // With the listener detached, progress set by code neither updates lastProgress nor
            // shows the time hint.
            binding.seekBar.setOnSeekBarChangeListener(enabled ? seekBarListener : null);
        }
    }

    private void updatePausable(boolean pausable) {
        EngineLog.debug(TAG, "updatePausable: pausable=" + pausable);
        if (binding == null) {
            return;
        }
        binding.playPauseButton.setEnabled(pausable);
    }

    private void hideInfoText() {
        infoTextShown = false;
        setInfoText(false, null);
    }
}
