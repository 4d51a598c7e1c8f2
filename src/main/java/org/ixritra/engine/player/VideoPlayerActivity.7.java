package org.ixritra.engine.player;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.ArrayList;
import java.util.List;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.EnginePlaylist;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService;
import org.ixritra.engine.ads.AdManager;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.IxriTraSettings;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.RemoteMessage;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.callback.ResultCallback;
import org.ixritra.sdk.connection.ConnectionCallbacks;
import org.ixritra.sdk.controller.api.TransportFileDescriptor;
import org.ixritra.sdk.controller.api.response.MediaFilesResponse;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.errors.TransportFileParsingException;
import org.ixritra.sdk.utils.AppLogger;
import org.ixritra.sdk.utils.PrefsUtils;
import org.ixritra.sdk.utils.VlcUtils;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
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
    public interface IntValueListener {
        void onIntValue(int value);
    }

    private static final String TAG = "AS/Player";

    private LibVLC libVlc = null;

    private ArrayList<String> pendingUrls = null;
    protected org.ixritra.engine.databinding.PlayerControls binding;

    private int adRequestCount = 0;
    private boolean adsRequested2 = false;

    private FrameLayout adsFrame;
    private FrameLayout surfaceFrame;
    private AdManager adManager;
    // Ad waterfall
    private AdsWaterfall adsWaterfall;
    private ProgressBar progressBar;
    private VideoPlayerHelper playerHelper;
    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * A main ad that is active always hides the custom ads. Otherwise a new request is made, and
     * the custom ads are hidden only if requestAds returns false.
     */
    private void skipBonusAds() {
        Log.v(TAG, "skipBonusAds");
        this.hideCustomAds(!(!isMainAdActive() ? requestAds(true, false, true, false) : false));
    }

    /**
     * Time is in milliseconds from currentTimeMillis.
     */
    private void recordAdShown(long interval) {
        adLastShownAt = System.currentTimeMillis();
        adMinInterval = interval;
    }

    /**
     * Requires adManager and adsWaterfall. The waterfall is told about the preroll placement in
     * both cases, either loaded or skipped.
     */
    private void loadInterstitialPreroll() {
        if(adManager == null) {
            throw new IllegalStateException("missing ad manager");
        }

        AppLogger.v(TAG, "loadInterstitialAdPreroll");

        if(adManager.isPlacementEnabled("preroll")) {
            this.adsWaterfall.loadPlacement("admob_interstitial_preroll");
        }
        else {
            this.adsWaterfall.skipPlacement("admob_interstitial_preroll");
        }
    }

    /**
     * -1 means there is no playback manager, not an empty playlist.
     */
    private int getCurrentPlaylistIndex() {
        if(playbackManager == null) {
            return -1;
        }

        return playbackManager.getPlaylistPosition();
    }

    /**
     * locked2 makes show and hide idempotent, so visibility changes only on a real transition.
     */
    private void showProgressIndicator() {
        if(this.locked2)
            return;
        this.locked2 = true;
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressIndicator() {
        if(!this.locked2)
            return;
        this.locked2 = false;
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    private boolean bonusAdsEnabled;
    private boolean adsPaused2;
    private boolean locked2;

    private void onResumeConnected() {
        Log.v(TAG, "onResumeConnected");
        playbackManager.addEngineStatusListener(engineStatusListener);
        playbackManager.addCallback(this);
    }

    private TransportFileDescriptor transportDescriptor = null;

    /**
     * hwAccelerated holds the muted state set here, not a decoder setting. The player volume is
     * saved only when muting, and unmuting restores it.
     */
    private void setMuted(boolean mute) {
        if (mediaPlayer == null)
            return;

        int state = mediaPlayer.getPlayerState();
        AppLogger.v(TAG, "mute: want=" + mute + " current=" + hwAccelerated + " state=" + state);
        // Returns before checking the state, so repeated calls with the same value never touch the
        // saved volume.
        if(hwAccelerated == mute)
            return;

        // Can't mute in these states
        if (state == 0
                || state == 5
                || state == 6
                || state == 7)
            return;

        hwAccelerated = mute;
        if(mute)
            savedVolume = mediaPlayer.getVolume();

        // A saved volume of zero or below would unmute into silence, so it falls back to 100. For
        // example, muting at volume 0 and then unmuting sets the volume to 100.
        if(savedVolume <= 0)
            savedVolume = 100;
        mediaPlayer.setVolume(hwAccelerated ? 0 : savedVolume);
    }

    /**
     * Requires mediaPlayer and playlist to be set; both are used without a null check. stop() and
     * playlist.reset() run even when adsLoaded is false.
     */
    private void stopPlayback(boolean stopPlaybackSession) {
        Log.v(TAG, "stopPlayback: started=" + adsLoaded
                + " stopEngineSession=" + stopPlaybackSession
                + " switchingToAnotherPlayer=" + launchedExternal
                + " switchingToAnotherRenderer=" + switchingToAnotherRenderer
                + " stoppingOnDeviceDisconnect=" + adsEnabled
        );

        // Read before playlist.reset() at the end, so the discovery server can still be told about
        // the media that was playing.
        MediaItem currentMedia = this.playlist.getCurrentMedia();

        this.setTunnelingActive(false);

        // launchedExternal and adsEnabled each skip the engine stop once. Each is cleared here, so
        // the next stopPlayback stops the session again.
        if(stopPlaybackSession) {
            if(launchedExternal) {
                launchedExternal = false;
                Log.v(TAG, "stopPlayback: skip stop engine session, switching to another player");
            }
            else if(adsEnabled) {
                adsEnabled = false;
                Log.v(TAG, "stopPlayback: skip stop engine session, stopping after device disconnect");
            }
            else {
                if(playbackManager == null) {
                    Log.v(TAG, "stopPlayback: skip stop engine session, no PM");
                }
                else {
                    Log.v(TAG, "stopPlayback: stop engine session");
                    playbackManager.stopEngineSession(true);
                }
            }
        }

        if (adsLoaded) {
            if (hwAccelerated) {
                setMuted(false);
            }
            adsLoaded = false;

            mediaPlayer.setVideoTrackEnabled(false);
            mediaPlayer.setEventListener(null);

            // Cancel all pending handler events (if any).
            handler.removeCallbacksAndMessages(null);

            // Detach the vout
            IVLCVout vout = mediaPlayer.getVLCVout();
            // The callback is removed before detaching, so the detach does not call back into this
            // activity.
            vout.removeCallback(this);
            if (vout.areViewsAttached()) {
                EngineLog.log(TAG, "stopPlayback: view are attached, detach now");
                vout.detachViews();
            }
            else {
                EngineLog.log(TAG, "stopPlayback: view are not attached");
            }

            if (canSeek()) {
                notifyDiscoveryServer(currentMedia);
            }
        }

        this.mediaPlayer.stop();

        this.playlist.reset();
    }

    private long lastSeekTime = 0;
    private boolean adOverlayShown = false;
    private int savedOrientation;
    private int orientation;
    private int orientationState = -2;
    private int hwDecoderMode;
    private int overlayTimeout = 0;
    private AlertDialog activeDialog;
    private boolean backPressArmed = false;
    private boolean hwAccelerated = false;
    private MediaPlayer.TrackDescription[] subtitleTracks2;
    private int savedVolume = -1;

    private float aspectRatio = -1;

    private boolean adsLoaded = false;

    private View.OnLayoutChangeListener layoutChangeListener;
    private boolean adsRequested = false;

    /**
     * The playlist view is hidden and zoom reset before the new item starts playing.
     */
    private void onNewItemSelected() {
        EngineLog.d(TAG, "newItemSelected");

        if (playlistView.getVisibility() == View.VISIBLE) {
            playlistView.setVisibility(View.GONE);
        }
        resetZoom();

        playSelectedItem();
    }

    /**
     * A null listener throws even when tracks is null. A null tracks array returns without showing
     * anything.
     */
    private void showTrackSelectionDialog(
            final MediaPlayer.TrackDescription[] tracks,
            int active,
            int titleRes,
            final IntValueListener listener)
    {
        if(listener == null)
            throw new IllegalArgumentException("listener must not be null");

        if(tracks == null) {
            return;
        }

        // Stays 0 when no track id matches active, so the first entry is preselected. If ids
        // repeat, the last matching entry is preselected. For example, ids [-1, 3, 7] with active
        // 7 give currentIndex 2.
        int currentIndex = 0;
        final int[] ids = new int[tracks.length];
        String[] names = new String[tracks.length];
        
        int i = 0;
        for (MediaPlayer.TrackDescription track : tracks) {
            ids[i] = track.id;
            
            if (track.id == active) {
                currentIndex = i;
            }
            names[i++] = track.name;
        }

        // Checked before building the dialog so that no window is shown for an activity that is
        // finishing.
        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleRes);
        builder.setSingleChoiceItems(names, currentIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the track id of the chosen row, or -1 if no id matches. The ids array is
                // captured when the dialog is built.
                int listIndex = -1;
                
                for(int i = 0; i < tracks.length; i++) {
                    if(ids[which] == tracks[i].id) {
                        listIndex = i;
                        break;
                    }
                }
                
                listener.onIntValue(listIndex == -1 ? -1 : tracks[listIndex].id);
                dialog.dismiss();
            }
        });
        
        // Only the most recent dialog is kept in activeDialog.
        activeDialog = builder.create();
        activeDialog.setCanceledOnTouchOutside(true);
        activeDialog.setOwnerActivity(this);
        activeDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setLayoutListenerEnabled(boolean enabled) {
        if (adsFrame == null)
            return;

        // layoutChangeListener being non-null is the enabled flag, so the call does nothing unless
        // the state actually changes. With no adsFrame the state never changes.
        if (enabled != (layoutChangeListener != null)) {
            if (enabled) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable relayoutTask = new Runnable() {
                        @Override
                        public void run() {
                            resetAspectRatio();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            // Removing before posting folds a burst of layout changes into a
                            // single resetAspectRatio run.
                            handler.removeCallbacks(relayoutTask);
                            handler.post(relayoutTask);
                        }
                    }
                };
                adsFrame.addOnLayoutChangeListener(layoutChangeListener);
                // Applied at once on enable, since no layout change may follow.
                resetAspectRatio();
            } else {
                adsFrame.removeOnLayoutChangeListener(layoutChangeListener);
                layoutChangeListener = null;
            }
        }
    }

    private VastTag[] vastTags = null;
    private MediaItem getCurrentMedia() {
        return playlist.getCurrentMedia();
    }

    /**
     * currentAdIndex is -1 when no ad is selected. Any out-of-range index gives null instead of
     * throwing.
     */
    final VastTag getCurrentVastTag() {
        if (vastTags != null && vastTags.length > 0 && this.currentAdIndex >= 0 && this.currentAdIndex < vastTags.length) {
            return vastTags[currentAdIndex];
        }
        return null;
    }

    /**
     * All bottom controls move focus up to the go-live button while it is shown, and to the
     * seekbar otherwise. The end margin of lengthText leaves room for the button.
     */
    private void showLiveContainer(boolean show) {
        if(this.binding == null)
            return;

        int marginEnd;
        int rightButtonId;

        if (show) {
            this.binding.liveContainer.setVisibility(View.VISIBLE);
            marginEnd = getResources().getDimensionPixelSize(R.dimen.time_margin_with_live_button);
            rightButtonId = R.id.go_live_button;
        } else {
            this.binding.liveContainer.setVisibility(View.GONE);
            marginEnd = getResources().getDimensionPixelSize(R.dimen.time_margin_sides);
            rightButtonId = R.id.player_overlay_seekbar;
        }

        this.binding.lockButton.setNextFocusUpId(rightButtonId);
        this.binding.playPauseButton.setNextFocusUpId(rightButtonId);
        this.binding.advancedOptionsButton.setNextFocusUpId(rightButtonId);
        this.binding.sizeButton.setNextFocusUpId(rightButtonId);
        this.binding.tracksButton.setNextFocusUpId(rightButtonId);
        this.binding.forwardButton.setNextFocusUpId(rightButtonId);
        this.binding.rewindButton.setNextFocusUpId(rightButtonId);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) this.binding.lengthText.getLayoutParams();
        layoutParams.setMargins(0, 0, marginEnd, 0);
        this.binding.lengthText.setLayoutParams(layoutParams);
    }

    /**
     * With lockedOrientation at 100 the requested orientation is left alone. Otherwise the
     * previous request is kept in savedOrientation before locking.
     */
    private void lockOrientation() {
        if (lockedOrientation != 100) {
            savedOrientation = getRequestedOrientation();
            // SCREEN_ORIENTATION_LOCKED exists only from API 18. Older versions get a fixed
            // orientation from resolveOrientation instead.
            if(android.os.Build.VERSION.SDK_INT >= 18) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            else {
                setRequestedOrientation(resolveOrientation(100));
            }
        }

        showAspectMessage(R.string.locked, 1000);
        if(binding != null) {
            binding.lockButton.setImageResource(R.drawable.rci_lock_selector);
            binding.timeText.setEnabled(false);
            binding.seekbar.setEnabled(false);
            binding.lengthText.setEnabled(false);
            binding.rewindButton.setEnabled(false);
            binding.forwardButton.setEnabled(false);
            binding.sizeButton.setEnabled(false);
            binding.advancedOptionsButton.setVisibility(View.GONE);
        }

        hideControls(true);

        // Both flags are set after the controls are hidden, whether or not the orientation was
        // locked.
        backPressArmed = true;
        adOverlayShown = true;
    }

    private RecyclerView playlistView;
    private Playlist playlist;

    private long seekTarget = -1;

    /**
     * Does nothing without a player. The button argument is always 0.
     */
    private void sendMouseEvent(int action, int x, int y) {
        if(mediaPlayer == null)
            return;

        IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.sendMouseEvent(action, 0, x, y);
    }

    private PlaybackManager.Client playbackCallbacks = new PlaybackManager.Client(this, playbackConnectionListener);

    /**
     * Reposts itself every 2500 ms until handler callbacks are removed.
     */
    private Runnable periodicStatusTask = new Runnable() {
        @Override
        public void run() {
            VideoPlayerActivity.this.restoreVolume();
            handler.postDelayed(periodicStatusTask, 2500);
        }
    };

    /**
     * Only P2P items can be handed to an external player. Each early return leaves the current
     * screen as it is.
     */
    private void showResolver() {
        Log.d(TAG, "showResolver");

        hideAdOverlay();
        if(playlist == null) {
            EngineLog.log(TAG, "showResolver: no service");
            return;
        }

        MediaItem currentMedia = playlist.getCurrentMedia();
        if(currentMedia == null) {
            EngineLog.log(TAG, "showResolver: no current media");
            return;
        }

        if(!currentMedia.isP2PItem()) {
            EngineLog.log(TAG, "showResolver: not p2p item");
            return;
        }

        MediaFilesResponse.MediaFile mediaFile = currentMedia.getMediaFile();
        // Without a cached media file, the file is fetched from the engine asynchronously. The
        // external player opens only on success, and an error only shows a toast.
        if(mediaFile == null) {
            try {
                // Stored in the field because the asynchronous request uses it after this method
                // returns.
                transportDescriptor = currentMedia.getDescriptor();
            }
            catch(TransportFileParsingException e) {
                EngineLog.log(TAG, "showResolver: failed to get descriptor: " + e.getMessage());
                return;
            }

            if(playbackManager == null) {
                EngineLog.log(TAG, "showResolver: missing current media file, no playback manager");
                return;
            }

            EngineLog.log(TAG, "showResolver: missing current media file, get from engine");

            playbackManager.requestMediaFile(transportDescriptor, currentMedia, new ResultCallback<Pair<String, MediaFilesResponse.MediaFile>>() {
                @Override
                public void onSuccess(Pair<String, MediaFilesResponse.MediaFile> pair) {
                    openExternalPlayer(pair.second);
                }

                @Override
                public void onError(String error) {
                    EngineLog.log(TAG, "showResolver: missing current media file, failed to get from engine: " + error);
                    IxriTraEngineBaseApplication.toast(error);
                }
            });

            return;
        }

        openExternalPlayer(mediaFile);
    }

    private void showStreamSelectorContainer(boolean show) {
        if(binding == null)
            return;

        binding.streamSelectorContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        int marginEnd;

        if(show) {
            binding.streamSelectorContainer.setVisibility(View.VISIBLE);
            marginEnd = getResources().getDimensionPixelSize(R.dimen.time_margin_with_stream_selector);
        }
        else {
            binding.streamSelectorContainer.setVisibility(View.GONE);
            marginEnd = getResources().getDimensionPixelSize(R.dimen.time_margin_sides);
        }

        // The start margin of timeText is widened while the stream selector is visible.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) this.binding.timeText.getLayoutParams();
        layoutParams.setMargins(marginEnd, 0, 0, 0);
        this.binding.timeText.setLayoutParams(layoutParams);
    }

    private void switchStream(int streamIndex, int streamType) {
        Log.d(TAG, "switchStream: type=" + streamType + " index=" + streamIndex);

        if(playbackManager == null) {
            Log.e(TAG, "switchStream: missing playback manager");
            return;
        }

        // Type 2 sets the stream index on the playback manager. Type 1 changes the index of the
        // current engine playlist. Any other type is only logged.
        if(streamType == 2) {
            playbackManager.setStreamIndex(streamIndex);
        }
        else if(streamType == 1) {
            EnginePlaylist player = playbackManager.getCurrentPlaylist();
            if(player == null) {
                Log.d(TAG, "switchStream: missing current playlist");
                return;
            }

            Log.d(TAG, "switchStream: current=" + player.getCurrentIndex() + " new=" + streamIndex);

            player.setCurrentIndex(streamIndex);
        }
        else {
            Log.e(TAG, "switchStream: unknown stream type: index=" + streamIndex + " type=" + streamType);
        }
    }

    private void startWaterfall() {
        if(adsWaterfall == null) {
            throw new IllegalStateException("missing waterfall");
        }

        adsWaterfall.start();
    }

    private int currentAdIndex = -1;
    /**
     * Only the first AdsManager is consulted, and adsManagers must be non-null.
     */
    final Ad getCurrentAd() {
        if (adsManagers.size() > 0)
            return adsManagers.get(0).getCurrentAd();
        else
            return null;
    }

    private AdsManager getCurrentAdsManager() {
        // Returns a manager only while it has a current ad, so a finished or idle manager reads as
        // null.
        if (adsManagers.size() > 0 && adsManagers.get(0).getCurrentAd() != null) {
            return adsManagers.get(0);
        }
        return null;
    }

    private void broadcastRendererChange(IxriTraSettings renderer) {
        // Without an intent action there is no broadcast target, so the change is not reported.
        if(intentAction == null)
            return;

        Intent i = new Intent(intentAction);
        i.putExtra("event", "change_renderer");
        i.putExtra("renderer", renderer.toJson());
        sendBroadcast(i);
    }

    protected IxriTraDiscoveryServerService.ClientRegistryHolder discoveryServer = null;
    protected String remoteClientId = null;

    /**
     * Does nothing without a remote client id. When an id is set, discoveryServer must be
     * non-null.
     */
    private void sendRemoteMessage(RemoteMessage message) {
        if(remoteClientId == null)
            return;
        discoveryServer.sendMessage(remoteClientId, message);
    }

    protected long adLastShownAt = 0;
    protected long adMinInterval = 0;

    protected PlaybackManager playbackManager = null;

    protected boolean launchedExternal = false;
    protected boolean switchingToAnotherRenderer = false;
    protected boolean adsEnabled = false;
    protected boolean fixAudioVolume = true;

    private boolean controlsLocked2 = false;

    private int lockedOrientation = 99;
    private boolean progressUpdates = true;

    protected ObservableInt adsTotal = new ObservableInt(0);

    private String intentAction;

    protected IVLCVout.Callback vlcCallback = new IVLCVout.Callback() {
        @Override
        public void onSurfacesCreated(IVLCVout vlcVout) {}

        @Override
        public void onSurfacesDestroyed(IVLCVout vlcVout) {}
    };

    private Runnable delayedStopRunnable = new Runnable() {
        @Override
        public void run() {
            EngineLog.log(TAG, "run delayed internal stop");
            internalStop();
        }
    };

    private IMedia.EventListener mediaEventListener = new IMedia.EventListener() {
        @Override
        public void onEvent(IMedia.Event event) {

        }
    };

    /**
     * Lazily created; initLibVlc is expected to assign libVlc, and null is returned if it does
     * not.
     */
    private LibVLC loadLibVlc() {
        if (this.libVlc == null) {
            initLibVlc();
        }

        return this.libVlc;
    }

    protected List<AdsManager> adsManagers;

    /**
     * The list is built once and cached in pendingUrls. Later calls return the same list even if
     * the intent extras or preferences have changed since.
     */
    private ArrayList<String> getLibVlcOptions() {
        if(pendingUrls != null) {
            return pendingUrls;
        }

        pendingUrls = new ArrayList<>(50);
        Intent intent = getIntent();
        SharedPreferences preferences = IxriTraEngineBaseApplication.getPreferences();
        Bundle extras;
        if(intent != null) {
            extras = intent.getBundleExtra("libvlc_options");
        }
        else {
            extras = null;
        }

        String defaultResampler = VlcUtils.getDefaultResampler();
        AppLogger.v(TAG, "libvlc options: got_extras=" + (extras != null));

        boolean timeStretching;
        String subtitlesEncoding;
        String chroma;
        int deblocking;
        int networkCaching;
        String subtitlesSize;
        boolean subtitlesBold;
        String subtitlesColor;
        int opengl;
        String resampler;
        String deinterlaceMode;
        boolean subtitlesBackground;
        boolean frameSkip;

        // When the intent carries a libvlc_options bundle, every value comes from it and
        // preferences are ignored. The two sources are never merged.
        if(extras != null) {
            // Defaults differ by source: hardware_acceleration falls back to 0 from extras but -1
            // from preferences.
            hwDecoderMode = extras.getInt("hardware_acceleration", 0);
            timeStretching = extras.getBoolean("enable_time_stretching_audio", true);
            subtitlesEncoding = extras.getString("subtitle_text_encoding", "");
            frameSkip = extras.getBoolean("enable_frame_skip", false);
            chroma = extras.getString("chroma_format", "RV16");
            // The extras deblocking value is passed to libVLC as is. The preference value goes
            // through VlcUtils.getDeblocking first.
            deblocking = extras.getInt("deblocking", -1);
            networkCaching = extras.getInt("network_caching_value", 0);
            subtitlesSize = extras.getString("subtitles_size", "16");
            subtitlesBold = extras.getBoolean("subtitles_bold", false);
            subtitlesColor = extras.getString("subtitles_color", "16777215");
            subtitlesBackground = extras.getBoolean("subtitles_background", false);
            // The extras carry opengl as a string. A non-numeric value throws
            // NumberFormatException here.
            opengl = Integer.parseInt(extras.getString("opengl", "-1"));
            resampler = extras.getString("resampler", defaultResampler);
            deinterlaceMode = extras.getString("deinterlace_mode", null);
            fixAudioVolume = extras.getBoolean("fix_audio_volume", true);
        }
        else {
            hwDecoderMode = PrefsUtils.getInt(preferences, "hardware_acceleration", -1);
            timeStretching = preferences.getBoolean("enable_time_stretching_audio", true);
            subtitlesEncoding = preferences.getString("subtitle_text_encoding", "");
            frameSkip = preferences.getBoolean("enable_frame_skip", false);
            chroma = preferences.getString("chroma_format", "RV16");
            deblocking = VlcUtils.getDeblocking(PrefsUtils.getInt(preferences, "deblocking", -1));
            networkCaching = PrefsUtils.getInt(preferences, "network_caching_value", 0);
            subtitlesSize = preferences.getString("subtitles_size", "16");
            subtitlesBold = preferences.getBoolean("subtitles_bold", false);
            subtitlesColor = preferences.getString("subtitles_color", "16777215");
            subtitlesBackground = preferences.getBoolean("subtitles_background", false);
            opengl = PrefsUtils.getInt(preferences, "opengl", -1);
            resampler = preferences.getString("resampler", defaultResampler);
            deinterlaceMode = preferences.getString("deinterlace_mode", null);
            fixAudioVolume = preferences.getBoolean("fix_audio_volume", true);
        }

        // Value-taking flags are added as two entries, the flag followed by its value. Each value
        // must stay directly after its flag.
        pendingUrls.add(timeStretching ? "--audio-time-stretch" : "--no-audio-time-stretch");
        pendingUrls.add("--avcodec-skiploopfilter");
        pendingUrls.add("" + deblocking);
        pendingUrls.add("--avcodec-skip-frame");
        pendingUrls.add(frameSkip ? "2" : "0");
        pendingUrls.add("--avcodec-skip-idct");
        pendingUrls.add(frameSkip ? "2" : "0");
        pendingUrls.add("--subsdec-encoding");
        pendingUrls.add(subtitlesEncoding);
        pendingUrls.add("--stats");
        // Zero or a negative value adds no caching option, leaving the libVLC default in place.
        if(networkCaching > 0) {
            pendingUrls.add("--network-caching=" + networkCaching);
        }
        pendingUrls.add("--android-display-chroma");
        pendingUrls.add(chroma);
        if(!TextUtils.isEmpty(resampler)) {
            pendingUrls.add("--audio-resampler");
            pendingUrls.add(resampler);
        }
        pendingUrls.add(IxriTraEngineBaseApplication.isDebugLoggingEnabled() ? "-vv" : "-v");
        pendingUrls.add("--http-reconnect");
        // A null or empty mode turns deinterlacing off. Any other mode enables it and adds the
        // deinterlace video filter.
        if(TextUtils.isEmpty(deinterlaceMode)) {
            pendingUrls.add("--deinterlace=0");
        }
        else {
            pendingUrls.add("--deinterlace=-1");
            pendingUrls.add("--deinterlace-mode=" + deinterlaceMode);
            pendingUrls.add("--video-filter=deinterlace");
        }
        pendingUrls.add("--freetype-rel-fontsize=" + subtitlesSize);
        if(subtitlesBold) {
            pendingUrls.add("--freetype-bold");
        }
        pendingUrls.add("--freetype-color=" + subtitlesColor);
        if(subtitlesBackground) {
            pendingUrls.add("--freetype-background-opacity=128");
        }
        else {
            pendingUrls.add("--freetype-background-opacity=0");
        }
        // Any opengl value other than 1 or 0, including the -1 default, adds no --vout option.
        if(opengl == 1) {
            pendingUrls.add("--vout=gles2,none");
        }
        else if(opengl == 0) {
            pendingUrls.add("--vout=android_display,none");
        }

        if(AppLogger.isVerbose()) {
            for(String option : pendingUrls) {
                AppLogger.v(TAG, "libvlc options: " + option);
            }
            AppLogger.v(TAG, "libvlc options:hw: " + hwDecoderMode);
        }

        return pendingUrls;
    }
}
