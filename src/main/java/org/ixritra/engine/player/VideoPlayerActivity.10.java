package org.ixritra.engine.player;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.ContentPlaylist;
import org.ixritra.engine.ContentStartActivity;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService;
import org.ixritra.engine.debug.DebugHandler;
import org.ixritra.engine.helpers.PlayerHelper;
import org.ixritra.engine.hud.PlayerHudBinding;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.IxriTraSettings;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.StreamInfo;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.connection.ConnectionCallbacks;
import org.ixritra.sdk.controller.api.TransportFileDescriptor;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.errors.TransportFileParsingException;
import org.ixritra.sdk.preferences.AppPreferences;
import org.ixritra.sdk.utils.AppLogger;
import org.ixritra.sdk.utils.DeviceCapabilities;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VideoPlayerActivity extends BaseActivity
        implements PlayerControls,
        AdsWaterfall.Listener, AdErrorEvent.AdErrorListener,
        IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener,
        View.OnClickListener,
        ConnectionCallbacks,
        Playlist.PlaylistListener {

    private LinearLayout adContainer;
    private ViewGroup adContainer2;
    private Button showBonusAdsButton;
    private Button skipBonusAdsButton;
    private CheckBox bonusCheckBox;
    private boolean bonusAdsEnabled;
    private int pendingVolume;
    private int hwDecoderMode;
    protected List<AdsManager> adsManagers;
    private boolean invertVolumeGesture;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private int maxVolume;
    private Playlist playlist;
    private ImageView playlistToggle;
    private ImageView pipToggle;
    protected ImageView overlayImage;
    private ImageView lockIcon;
    private int displayHeight;
    private RecyclerView playlistView;
    private int largerScreenSide;
    private PlaylistMenu trackAdapter;
    protected int aspectMode;
    private MediaPlayer.TrackDescription[] audioTracks;
    private ActionBar actionBar;
    private MediaPlayer.TrackDescription[] subtitleTracks;
    private ViewGroup actionBarContainer;
    private MediaPlayer.TrackDescription[] videoTracks;
    private boolean overlayShown;
    private TextView messageText;
    private boolean aspectLocked;
    protected TextView engineStatusText;
    private int displayAspectDen;
    protected TextView bottomText;
    protected TextView debugInfoText;
    private String currentLocation;
    private boolean controlsLocked;
    private MediaMetadataStore settings;
    private View keepScreenView;
    private MediaPlayer mediaPlayer;
    private FrameLayout adsFrame;
    private RelativeLayout playerLayout;
    private ProgressBar progressBar;
    private FrameLayout adPlayerContainer;
    private RelativeLayout adLayout;
    private FrameLayout adSurfaceFrame;
    private int orientation;
    private SurfaceView surfaceView;
    private AdsWaterfall adsWaterfall;
    private SurfaceView adSubtitlesSurface;
    private PlayerHelper playerHelper;
    MediaPlayer adMediaPlayer;
    TextView adTimeLeftText;
    private TextView adClickButton;
    LinearLayout adSkipContainer;
    TextView adSkipText;
    protected PlayerHudBinding binding;
    private ArrayList<String> pendingUrls = null;
    private int adRequestCount = 0;
    private SurfaceView playerSurface = null;
    private SurfaceView subtitlesSurface = null;
    private final List<Runnable> pendingActions = new ArrayList<>();
    private boolean adsEnabled2 = false;
    private boolean closeAdPending = false;
    protected DebugHandler apiClient = null;
    private VastTag[] vastTags = null;
    private int currentAdIndex = -1;
    protected int admobInterval = 0;
    protected boolean adsShowing = false;
    protected IxriTraDiscoveryServerService.ClientRegistryHolder discoveryServer = null;
    protected String currentStreamId = null;
    protected PlaybackManager playbackManager = null;
    protected boolean launchedExternal = false;
    protected boolean adsEnabled = false;
    protected boolean autoPlay2 = true;
    protected boolean started = false;
    private TransportFileDescriptor transportDescriptor = null;
    protected MediaSessionCompat mediaSession = null;
    protected MediaSessionService.Client mediaSessionBinder = null;
    private int flags = 0;
    private boolean adOverlayShown = false;
    private int lockedOrientation = 99;
    private long lastSeekTime = 0L;
    private boolean adsActive = false;
    private boolean backPressArmed = false;
    private boolean adsRequested = false;
    private long lastDoubleTapTime = -1L;
    private long seekTarget = -1L;

    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Reposts itself every 2500 ms, reapplying the volume on each tick, until it is removed from
     * the handler.
     */
    private Runnable periodicStatusTask = new Runnable() {

        @Override
        public void run() {
            restoreVolume();
            handler.postDelayed(VideoPlayerActivity.this.periodicStatusTask, 2500L);
        }
    };

    private Runnable delayedStopRunnable = new Runnable() {
        @Override
        public void run() {
            EngineLog.log("AS/Player", "run delayed internal stop");
            internalStop();
        }
    };

    /**
     * A VLC surface callback that ignores both events.
     */
    protected IVLCVout.Callback vlcCallback = new IVLCVout.Callback() {

        @Override
        public void onSurfacesCreated(IVLCVout vlcVout) {
        }

        @Override
        public void onSurfacesDestroyed(IVLCVout vlcVout) {
        }
    };

    /**
     * Receives the index picked in a track dialog.
     */
    public interface IntValueListener {
        void onIntValue(int value);
    }

    protected void startAdPlayback(Uri uri, String clickThroughUrl) {
        // Without an ad player this is a silent no-op, and the caller gets no failure signal.
        if(adMediaPlayer == null) {
            return;
        }

        EngineLog.log("AS/Player", "ads:player:start: uri=" + uri + " clickThroughUrl=" + clickThroughUrl);

        // The time-left and skip views start hidden for each new ad. The main player UI is hidden
        // after the ad layout is prepared, so only the ad layout shows.
        adTimeLeftText.setVisibility(View.GONE);
        adSkipContainer.setVisibility(View.GONE);
        adSkipText.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        adPlayerContainer.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        prepareAdLayout();
        playerLayout.setVisibility(View.GONE);

        // The click button is shown only when the ad supplies a click-through URL and IxriTra
        // allows it. The URL is carried in the view tag for the click handler. The tag is set to
        // null otherwise, so a previous ad's URL is never reused.
        if(clickThroughUrl != null && IxriTra.allowVastClickthrough()) {
            adClickButton.setTag(clickThroughUrl);
            adClickButton.setVisibility(View.VISIBLE);
        }
        else {
            adClickButton.setTag(null);
            adClickButton.setVisibility(View.GONE);
        }

        Media media = new Media(getLibVlc(), uri);
        // Ads are always decoded in software.
        media.setHWDecoderEnabled(false, false);
        adMediaPlayer.setMedia(media);
        adMediaPlayer.setVolume(100);
        // libvlc's setMedia keeps its own reference, so the local Media is released immediately.
        media.release();
    }

    @Override
    public int getPlaylistPosition() {
        return playlist.getCurrentIndex();
    }

    public void selectAudioTrack() {
        cacheTracks();
        showTrackDialog(audioTracks, mediaPlayer.getAudioTrack(),
                R.string.track_audio, new IntValueListener() {

                    @Override
                    public void onIntValue(int i) {
                        // -1 is accepted, as libvlc uses it to disable audio. The player is
                        // rechecked because it may be gone by the time the dialog is answered. The
                        // choice is stored per media key under "audio_track".
                        if (i >= -1 && mediaPlayer != null) {
                            mediaPlayer.setAudioTrack(i);
                            settings.putInt(getMediaKey(), "audio_track", i);
                        }
                    }
                });
    }

    @Override
    public void seekTo(long position) {
        setTime(position);
    }

    public void selectStream() {
        Log.d("AS/Player", "selectStream");

        ContentPlaylist playlist = null;
        if(playbackManager != null) {
            playlist = playbackManager.getContentPlaylist();
        }

        if (playlist == null) {
            Log.d("AS/Player", "click:select_stream: no playlist");
            return;
        }

        List<StreamInfo> streams0 = playlist.getStreams();
        final List<StreamInfo> streams = new ArrayList<>();

        // Streams whose names start with "Audio" are left out of the dialog. If none remain, no
        // dialog is shown.
        for(StreamInfo stream: streams0) {
            if(!stream.getName().startsWith("Audio")) {
                streams.add(stream);
            }
        }
        if(streams.size() == 0) {
            Log.d("AS/Player", "click:select_stream: no streams");
            return;
        }

        String[] streamNames = new String[streams.size()];
        for(int i = 0; i < streams.size(); i++)
        {
            streamNames[i] = streams.get(i).getName();
        }
        int checked = playlist.getCurrentStreamIndex();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.q(getString(R.string.select_stream));
        builder.setSingleChoiceItems(streamNames, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switchStream(i, streams.get(i).streamType);
                dialogInterface.dismiss();
            }
        });
        builder.a().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EngineLog.d("AS/Player", "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);

        // Only request code 1 is handled. Results for any other request code are ignored.
        if(requestCode == 1) {

            if(resultCode == RESULT_OK) {
                IxriTraSettings settings = IxriTraSettings.fromIntent(data);

                // Player type 3 is logged as the same device. Returning leaves this player running
                // unchanged.
                if(settings.playerType == 3) {
                    EngineLog.log("AS/Player", "onActivityResult: skip same device");
                    return;
                }

                // Set before either branch below starts another player or finishes this activity.
                if(playbackManager != null) {
                    playbackManager.setSwitchingPlayer(true);
                }

                if(IxriTraEngineBaseApplication.useVlcBridge() && settings.isVlcBridgePlayer()) {
                    if(playbackManager == null) {
                        Log.e("AS/Player", "onActivityResult: missing pm");
                        return;
                    }
                    playbackManager.setVlcBridgeActive(true);
                    // The seek is issued only when canSeek() holds. It happens before the item is
                    // applied and remote playback starts.
                    if(canSeek()) {
                        doSeek(playlist.getCurrentItem());
                    }
                    applyPlaybackItem(playlist.getCurrentItem());
                    startRemotePlayback(settings);
                    finishIfActive();
                }
                else {
                    // A descriptor already held takes precedence; otherwise it is read from the
                    // current playlist item. A missing item or a parse failure returns without
                    // starting anything and leaves this activity open.
                    TransportFileDescriptor descriptor = transportDescriptor;
                    if(descriptor == null) {
                        MediaItem mediaItem = playlist.getCurrentItem();
                        if(mediaItem == null) {
                            Log.e("AS/Player", "onActivityResult: missing current item");
                            return;
                        }

                        try {
                            descriptor = mediaItem.getDescriptor();
                        }
                        catch (TransportFileParsingException e) {
                            Log.e("AS/Player", "onActivityResult: failed to get descriptor: " + e.getMessage());
                            return;
                        }
                    }

                    startActivity(
                            ContentStartActivity.q0(
                                    this,
                                    descriptor,
                                    settings)
                    );
                    // Set before finishIfActive runs.
                    launchedExternal = true;
                    finishIfActive();
                }
            }
            else if (resultCode == 2) {
                finishIfActive();
            }
        }
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        Log.e("AS/Player", "ads:event:error: " + event.getError().getMessage());
        // Each error moves on to the next ads manager. Only when none remains is "vast" reported
        // to the waterfall as failed.
        if(!requestNextAdManager()) {
            if(adsWaterfall != null) {
                adsWaterfall.onFailed("vast");
            }
        }
    }

    public void onAudioOptionsClick(View v) {
        // A null view anchors the menu on the HUD's audio button. setupHud runs first so that
        // binding.audioButton exists.
        if (v == null) {
            setupHud();
            v = binding.audioButton;
        }

        PopupMenu popupMenu = new PopupMenu(this, v);
        Menu menu = popupMenu.a();

        MenuInflater menuInflater = popupMenu.b();
        menuInflater.inflate(R.menu.audio_options, menu);
        // The audio track entry is disabled when the player reports no audio tracks.
        menu.findItem(R.id.menu_audio_track).setEnabled(mediaPlayer.getAudioTracksCount() > 0);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_audio_track) {
                    selectAudioTrack();
                    return true;
                }
                else if(item.getItemId() == R.id.menu_audio_output) {
                    showAudioOutputDialog();
                    return true;
                }

                // Items not handled above hide the controls and are reported as unhandled.
                hideControls(true);
                return false;
            }
        });
        popupMenu.d();

        resetZoom();
    }

    @Override
    public void onBackPressed() {
        boolean exitDelayed = false;
        // A press while backPressArmed only disarms it, shows a toast and schedules handler
        // message 6 after 2000 ms. It never exits.
        if(backPressArmed) {
            backPressArmed = false;
            handler.sendEmptyMessageDelayed(6, 2000L);
            Toast.makeText(getApplicationContext(), getString(R.string.back_quit_lock), Toast.LENGTH_SHORT).show();
        }
        else if(playlistView.getVisibility() == View.VISIBLE) {
            toggleTrackList();
        }
        else if(isReadyState() && overlayShown && !adsActive) {
            hideControls(true);
        }
        else {
            // If a close-placement ad can be started, the exit is postponed. closeAdPending
            // records that finishing waits for the ad to close, and a progress indicator is shown
            // meanwhile. If initAds returns false, the exit proceeds at once.
            if(isCloseAdEnabled() && adsWaterfall != null) {
                IxriTraEngineBaseApplication.getInstance().logAdRequestClose();
                adsWaterfall.setPlacement("close");
                if(initAds(false, false, false, true)) {
                    AppLogger.info("AS/Player", "delay exit until ad is closed");
                    closeAdPending = true;
                    setProgressVisible(true);
                    exitDelayed = true;
                }
            }

            if(!exitDelayed) {
                finishIfActive();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_player_skip_container) {
            skipAd();
        }
        else if (v.getId() == R.id.ad_player_button_click) {
            onAdClick();
        }
        else if (v.getId() == R.id.button_show_bonus_ads) {
            showBonusAds();
        }
        else if (v.getId() == R.id.button_skip_bonus_ads) {
            skipBonusAds();
        }
        else if (v.getId() == R.id.playlist_toggle) {
            toggleTrackList();
        }
        else if (v.getId() == R.id.pip_toggle) {
            switchToPopup();
        }
        else if (v.getId() == R.id.switch_player) {
            showResolver();
        }
        else if (v.getId() == R.id.player_overlay_adv_function) {
            showPlayerOptions();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        orientation = newConfig.orientation;
        // Sides are taken by min/max, so they do not swap on rotation. Both 1080x1920 and
        // 1920x1080 give displayHeight 1080 and largerScreenSide 1920.
        displayHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        largerScreenSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        alignOverlayRules();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("AS/Player", "onCreate");

        super.onCreate(savedInstanceState);

        if(IxriTraEngineBaseApplication.showTvUi()) {
            bonusAdsEnabled = false;
        }
        else {
            bonusAdsEnabled = true;
        }

        mediaSessionBinder = new MediaSessionService.Client(this, new MediaSessionService.Client.Callback() {
            @Override
            public void onConnected(MediaSessionService service) {
                AppLogger.info("AS/Player", "media session connected");

                // mediaSession is assigned before updateMediaSession runs.
                mediaSession = service.getMediaSession();
                service.setPlayerActivity(VideoPlayerActivity.this);
                updateMediaSession();
            }

            @Override
            public void onDisconnected() {
                AppLogger.info("AS/Player", "media session disconnected");
                mediaSession = null;
            }
        });

        // Intent extras are read before isReadyState is checked and before any view is built.
        readIntentExtras();

        if (!isReadyState())
            flags = 3;
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.ace_player);
        // adsEnabled2 is set to true before the ad views are looked up. So the ad blocks below
        // always run, and the ad fields are non-null once onCreate returns.
        adsEnabled2 = true;

        actionBar = getSupportActionBar();
        actionBar.x(false);
        actionBar.y(false);
        actionBar.s(null);
        actionBar.w(true);
        actionBar.t(R.layout.player_action_bar);

        keepScreenView = findViewById(R.id.player_root);
        actionBarContainer = (ViewGroup) actionBar.i();
        playlistToggle = (ImageView) findViewById(R.id.playlist_toggle);
        playlistView = (RecyclerView) findViewById(R.id.video_playlist);
        pipToggle = findViewById(R.id.pip_toggle);
        overlayImage = (ImageView) findViewById(R.id.switch_player);
        overlayImage.setOnClickListener(this);
        lockIcon = findViewById(R.id.player_overlay_adv_function);
        lockIcon.setOnClickListener(this);
        if (DeviceCapabilities.get(this).supportsPictureInPicture()) {
            pipToggle.setOnClickListener(this);
            pipToggle.setVisibility(View.VISIBLE);
        }

        engineStatusText = (TextView) findViewById(R.id.engine_status);
        bottomText = findViewById(R.id.engine_status_overlay);

        debugInfoText = (TextView) findViewById(R.id.debug_info);

        playerLayout = findViewById(R.id.player_ui_container);

        if(adsEnabled2) {
            adLayout = findViewById(R.id.ad_player_ui_container);
            adPlayerContainer = findViewById(R.id.ad_player_container);
            surfaceView = findViewById(R.id.ad_player_surface);
            adSubtitlesSurface = findViewById(R.id.ad_player_subtitles_surface);
            adSurfaceFrame = findViewById(R.id.ad_player_surface_frame);
            adClickButton = findViewById(R.id.ad_player_button_click);
            adClickButton.setOnClickListener(this);
            adTimeLeftText = findViewById(R.id.ad_player_time_left);
            adSkipContainer = findViewById(R.id.ad_player_skip_container);
            adSkipText = findViewById(R.id.ad_player_skip_text);
            adSkipContainer.setOnClickListener(this);
            adContainer = findViewById(R.id.custom_ads_container);
            showBonusAdsButton = findViewById(R.id.button_show_bonus_ads);
            skipBonusAdsButton = findViewById(R.id.button_skip_bonus_ads);
            bonusCheckBox = findViewById(R.id.checkbox_show_rewarded_ads);
            showBonusAdsButton.setOnClickListener(this);
            skipBonusAdsButton.setOnClickListener(this);

            // Underlines the click button while it has focus, giving it a visible focus state
            // under D-pad navigation.
            adClickButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(v instanceof TextView) {
                        TextView textView = (TextView)v;
                        int paintFlags = textView.getPaintFlags();
                        if(hasFocus) {
                            textView.setPaintFlags(paintFlags | Paint.UNDERLINE_TEXT_FLAG);
                        }
                        else {
                            textView.setPaintFlags(paintFlags & (~Paint.UNDERLINE_TEXT_FLAG));
                        }
                    }
                }
            });
        }

        playerSurface = (SurfaceView) findViewById(R.id.player_surface);
        subtitlesSurface = (SurfaceView) findViewById(R.id.subtitles_surface);
        // The subtitle surface is layered above the video surface with a transparent format, so
        // only the subtitle pixels cover the picture.
        subtitlesSurface.setZOrderMediaOverlay(true);
        subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);

        adsFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
        progressBar = (ProgressBar) findViewById(R.id.player_overlay_loading);

        setAdViewActive(true);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setRequestedOrientation(getScreenOrientation(lockedOrientation));

        // When isReadyState holds, the player UI is inset by the overscan dimensions on the left,
        // right and bottom. The top margin stays at 0.
        if(isReadyState()) {
            int hm = getResources().getDimensionPixelSize(R.dimen.tv_overscan_horizontal);
            int vm = getResources().getDimensionPixelSize(R.dimen.tv_overscan_vertical);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
            lp.setMargins(hm, 0, hm, vm);
            playerLayout.setLayoutParams(lp);
        }

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        displayHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        largerScreenSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        orientation = getResources().getConfiguration().orientation;
        aspectMode = 0;
        // Volume gestures are inverted for right-to-left locales.
        invertVolumeGesture = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        // Keeps the screen on for as long as the window is shown. The wake lock below only wakes
        // the screen. It is acquired with a 5000 ms timeout, so it releases itself.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ixritra:player_wake_lock");
            if(wakeLock != null) {
                wakeLock.acquire(5000L);
            }
        }

        if(adsEnabled2) {
            adContainer2 = (ViewGroup) findViewById(R.id.ad_container);
            adsManagers = new ArrayList<>();
        }

        discoveryServer = new IxriTraDiscoveryServerService.ClientRegistryHolder(
                this, discoveryConnectionListener);

        if(AppPreferences.showDebugInfo(this)) {
            debugInfoText.setVisibility(View.VISIBLE);
        }

        // The playlist is created last. onKeyDown passes every key to super until it exists.
        settings = new MediaMetadataStore(this);
        playlist = new Playlist(this, this);
    }

    @Override
    protected void onDestroy() {
        Log.v("AS/Player", "onDestroy: started=" + started);

        super.onDestroy();

        audioManager = null;

        // internalStop runs only if playback was started. audioManager has already been cleared by
        // this point.
        if(started) {
            internalStop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK and gamepad B are never handled here and go to super. Every key also goes straight
        // to super while an ad is showing, or before onCreate has created the playlist.
        if(playlist != null && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_BUTTON_B && !adsShowing) {
            // While the controls are locked, only the stop keys act, and they close the player.
            // Every other key returns false without reaching super.
            if(controlsLocked) {
                if(keyCode != KeyEvent.KEYCODE_S && keyCode != KeyEvent.KEYCODE_MEDIA_STOP) {
                    return false;
                }
                finishIfActive();
                return true;
            }

            // While the playlist has focus, every key is consumed. Up and left move the selection
            // back, down and right move it forward, and any other key, including center, does
            // nothing.
            if(playlistView.hasFocus()) {
                Log.v("AS/Player", "playIndex:keydown: code=" + keyCode);
                switch(keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        trackAdapter.selectPrevious();
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        trackAdapter.selectNext();
                        break;
                    default:
                        break;
                }
                return true;
            }

            // resetZoom runs for every key while the overlay is shown, and for DOWN even when it
            // is hidden.
            if(overlayShown || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                resetZoom();
            }

            // Center on the focused seek bar commits the seek bar's position instead of toggling
            // playback.
            if(binding != null && binding.seekBar.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                seekToProgress(binding.seekBar.getProgress());
                return true;
            }

            // Several D-pad cases below have no break. When a case's condition fails, execution
            // runs into the next case. With the overlay shown, LEFT, RIGHT, UP and DOWN all end at
            // the CENTER case's break, so the key goes to super.onKeyDown. Ctrl still changes the
            // volume for any of these keys that passes through the UP or DOWN case.
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(!overlayShown) {
                        seekDelta(-10000);
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(!overlayShown) {
                        seekDelta(10000);
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(event.isCtrlPressed()) {
                        increaseVolume();
                        return true;
                    }
                    if(!overlayShown) {
                        showPlayerOptions();
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(event.isCtrlPressed()) {
                        decreaseVolume();
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if(!overlayShown) {
                        togglePlayPause();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    increaseVolume();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    decreaseVolume();
                    return true;
                case KeyEvent.KEYCODE_A:
                    toggleAspectRatio();
                    return true;
                case KeyEvent.KEYCODE_C:
                    toggleAspectRatio();
                    return true;
                case KeyEvent.KEYCODE_F:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    seekDelta(10000);
                    return true;
                case KeyEvent.KEYCODE_G:
                    // Audio and subtitle delays change by 50000 per press in either direction.
                    changeAudioDelay(-50000L);
                    return true;
                case KeyEvent.KEYCODE_H:
                    changeAudioDelay(50000L);
                    return true;
                case KeyEvent.KEYCODE_J:
                    changeSpuDelay(-50000L);
                    return true;
                case KeyEvent.KEYCODE_K:
                    changeSpuDelay(50000L);
                    return true;
                case KeyEvent.KEYCODE_M:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    toggleMute();
                    return true;
                case KeyEvent.KEYCODE_O:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_Y:
                    showPlayerOptions();
                    return true;
                case KeyEvent.KEYCODE_R:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    seekDelta(-10000);
                    return true;
                case KeyEvent.KEYCODE_S:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    finishIfActive();
                    return true;
                // When the overlay panel is not visible, BUTTON_A falls through into the
                // play/pause group and toggles playback.
                case KeyEvent.KEYCODE_BUTTON_A:
                    if(binding != null && binding.overlayPanel.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // MEDIA_PLAY_PAUSE is the only key in this group that is passed to
                    // super.onKeyDown instead of toggling here.
                    if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        return super.onKeyDown(keyCode, event);
                    }
                    togglePlayPause();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    // Rate steps are multiplicative. From 1.0, MINUS gives about 0.83 and two PLUS
                    // presses give 1.44. One MINUS undoes one PLUS.
                    mediaPlayer.setRate(mediaPlayer.getRate() / 1.2f);
                    return true;
                case KeyEvent.KEYCODE_EQUALS:
                    // Shift+EQUALS is treated as PLUS. A bare EQUALS is reported as unhandled.
                    if(event.isShiftPressed()) {
                        mediaPlayer.setRate(mediaPlayer.getRate() * 1.2f);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_PLUS:
                    mediaPlayer.setRate(mediaPlayer.getRate() * 1.2f);
                    return true;
                // The shoulder buttons step six times as far as the D-pad and the F/R keys.
                case KeyEvent.KEYCODE_BUTTON_L1:
                    seekDelta(-60000);
                    return true;
                case KeyEvent.KEYCODE_BUTTON_R1:
                    seekDelta(60000);
                    return true;
                case KeyEvent.KEYCODE_CAPTIONS:
                    selectSubtitleTrack();
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
            // Reached by ENTER and by any D-pad key that fell through to the CENTER case's break.
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
