package org.ixritra.engine.player;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;
import org.ixritra.engine.PlaybackController;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService;
import org.ixritra.engine.ads.AdManager;
import org.ixritra.engine.api.DebugHandler;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.engine.ui.PlayerUiHelper;
import org.ixritra.sdk.BaseActivity;
import org.ixritra.sdk.EngineConnection;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.RemoteMessage;
import org.ixritra.sdk.SdkConfig;
import org.ixritra.sdk.ads.AdsWaterfall;
import org.ixritra.sdk.controller.api.TransportFileDescriptor;
import org.ixritra.sdk.controller.api.response.AdConfig;
import org.ixritra.sdk.controller.api.response.VastTag;
import org.ixritra.sdk.utils.AppLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Full-screen player activity that ties together libVLC playback, ad playback, the engine
 * connection and remote control from discovery-server clients. Most callbacks below come from
 * other threads and hop to the UI thread before touching views.
 */
public class VideoPlayerActivity extends BaseActivity implements
        PlayerControls,
        AdsWaterfall.Listener,
        AdErrorEvent.AdErrorListener,
        IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener,
        View.OnClickListener,
        EngineConnection.ConnectionCallbacks,
        Playlist.PlaylistListener
{
    public enum AdSource {
        IMA_SDK,
        INTERSTITIAL_AD,
        REWARDED_VIDEO,
        CUSTOM_ADS;
    }

    /**
     * Listener for player surface events.
     */
    protected IVLCVout.Callback vlcCallback = new IVLCVout.Callback() {
        @Override
        public void onSurfacesCreated(IVLCVout ivlcVout) {
        }

        @Override
        public void onSurfacesDestroyed(IVLCVout ivlcVout) {
        }
    };

    /**
     * Defaults apply until applyConfig runs, and applyConfig overwrites both fields. The config
     * must be non-null.
     */
    public static class AdSettings {
        public int maxAds = 2;
        public int handlerDelay = 250;

        public void applyConfig(AdConfig config) {
            maxAds = config.max_ads;
            handlerDelay = config.ima_sdk_handler_delay;
        }
    }

    public static final String SLEEP_INTENT_ACTION = PlayerIntents.action("SleepIntent");

    private VideoAdPlayer videoAdPlayer;
    private LinearLayout bonusAdsLayout;
    private ViewGroup adContainer;
    private Button skipBonusAdsButton;
    private Button showBonusAdsButton;
    private CheckBox bonusCheckBox;
    private boolean sleepTimerEnabled;
    private boolean pictureInPictureRequested;
    protected ImaSdkFactory imaSdkFactory;
    protected AdsLoader adsLoader;
    protected List<AdsManager> adsManagers;
    private boolean bonusAdsAvailable;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private int maxVolume;
    private Playlist playlist;
    private ImageView pipToggle;
    private ImageView playlistToggle;
    protected ImageView overlayImage;
    protected boolean restartPending;
    private ImageView lockIcon;
    private RecyclerView playlistView;
    private PlaylistMenu trackAdapter;
    protected int aspectMode;
    private MediaPlayer.TrackDescription[] audioTracks;
    private MediaPlayer.TrackDescription[] subtitleTracks;
    private MediaPlayer.TrackDescription[] videoTracks;
    private androidx.appcompat.app.a actionBar;
    private ViewGroup actionBarContainer;
    private boolean dragging;
    private boolean overlayShown;
    private TextView infoText;
    private boolean surfacesAttached;
    private View overlayBackground;
    private boolean adsPaused;
    protected TextView titleText;
    private View overlayHeader;
    private int savedVolume;
    protected TextView timeText;
    private View overlayControls;
    private View.OnLayoutChangeListener overlayLayoutListener;
    private String audioOutput;
    protected TextView lengthText;
    private View progressOverlay;
    private androidx.appcompat.app.d_2 dialog;
    private String lastPlaybackUrl;
    private boolean isLoading;
    private PlaybackSettings playbackSettings;
    private View rootView;
    private MediaPlayer mediaPlayer;
    private FrameLayout surfaceFrame;
    private RelativeLayout adPlayerContainer;
    private ProgressBar loadingProgress;
    private FrameLayout adSurfaceFrame;
    private RelativeLayout adUiContainer;
    private int videoLayoutWidth;
    private FrameLayout adFrame;
    private int gestureMode;
    private SurfaceView adSurface;
    private AdsWaterfall adsWaterfall;
    private SurfaceView adSubtitlesSurface;
    private AdManager adManager;
    MediaPlayer adPlayer;
    private View.OnLayoutChangeListener adLayoutListener;
    TextView adSkipText;
    private TextView adCountdownText;
    LinearLayout adSkipContainer;
    TextView adInfoText;
    protected PlayerUiHelper uiHelper;

    private int videoHeight;
    private int videoWidth;
    private int videoVisibleHeight;
    private int videoVisibleWidth;
    private int sarNum;
    private int sarDen;
    private int surfaceWidth;
    private int surfaceHeight;
    private int layoutWidth;
    private int layoutHeight;
    private int aspectNum;
    private int aspectDen;
    private float initTouchY;
    private int displayHeight;
    private int largerScreenSide;
    private float playbackSpeed;

    private LibVLC libVlc = null;
    private String userAgent = null;
    private ArrayList<String> pendingUrls = null;
    private int adRequestCount = 0;
    private SurfaceView playerSurface = null;
    private SurfaceView subtitlesSurface = null;
    /**
     * Work queued while the playback manager is not connected. It runs once, in queue order,
     * inside onConnected and is then cleared, so each action runs at most once per queueing.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();

    private boolean autoResume = false;
    private boolean locked = false;
    private boolean closeAdPending = false;

    protected DebugHandler apiClient = null;

    private VastTag[] vastTags = null;
    private int currentAdIndex = -1;
    private int adsCount = 0;
    protected int admobInterval = 0;

    protected boolean adPlaying = false;
    protected boolean adsShowing = false;
    protected boolean adsFinished = false;
    protected AdSource adSource = null;
    protected boolean controlsLocked = false;

    protected IxriTraDiscoveryServerService.ClientRegistryHolder discoveryServer = null;
    protected String remoteClientId = null;
    protected String currentStreamId = null;
    protected PlaybackStatus currentStatus = null;
    protected boolean autoPlay = true;
    protected long adLastShownAt = 0;
    protected long adMinInterval = 0;
    protected long adStartedAt = 0;
    protected long adEndedAt = 0;
    protected PlaybackStatus.LiveRange liveRange = null;

    protected PlaybackManager playbackManager = null;

    protected boolean inPictureInPicture = false;
    protected boolean launchedExternal = false;
    protected boolean playbackStarted = false;
    protected boolean buffering = false;
    protected boolean adsEnabled = true;
    protected boolean adsMuteOverride = false;
    protected boolean showControls = true;
    protected boolean started = false;
    protected boolean inBackground = true;
    protected boolean adsActive = false;
    private boolean firstLayout = true;
    List<VideoAdPlayer.VideoAdPlayerCallback> adPlayerCallbacks = new ArrayList<>(1);

    AdSettings adSettings = new AdSettings();
    protected long playFromTime = -1;
    private TransportFileDescriptor transportDescriptor = null;
    private boolean askResume = true;
    private boolean playFromStart = true;

    private e.f.k.c ephemeralKey = null;

    protected String mediaSessionKey = null;
    protected MediaSessionCompat mediaSession = null;
    protected MediaSessionService.Client mediaSessionBinder = null;
    private int flags = 0;
    private boolean audioFocusLost = false;
    private boolean hasAudioFocus = false;
    private boolean endReached = false;
    private boolean seekable = false;
    private int brightnessLevel = 99;
    private long lastSeekTime = 0;
    private long lastTouchTime = 0;
    private boolean adOverlayShown = false;
    private int lastAudioTrack = -2;
    private int lastSpuTrack = -2;
    private int overlayTimeout = 0;
    private boolean volumeChanged = false;
    boolean hardwareAccelerationError = false;
    private boolean touchMoved = false;
    private int touchAction = -1;
    private int lastTouchX = 0;
    private float touchY = -1f;
    private float touchX = -1f;
    private boolean gestureInProgress = false;
    private boolean waitingForSurface = true;
    private boolean seekInProgress = false;
    private boolean subtitlesVisible = false;
    private long savedTime = -1;
    private long forcedTime = -1;
    private long lastTime = -1;
    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    private IxriTraDiscoveryServerService.ClientRegistryHolder.StreamServerListener discoveryListener = new IxriTraDiscoveryServerService.ClientRegistryHolder.StreamServerListener() {

        @Override
        public void onClientConnected(String clientId, String deviceId) {
            EngineLog.log("AS/Player", "dss:server:onClientConnected: clientId=" + clientId + " deviceId=" + deviceId);

            // Only the client whose deviceId equals the stream being played becomes the current
            // remote client. TextUtils.equals also treats two nulls as equal.
            if(TextUtils.equals(deviceId, currentStreamId)) {
                setCurrentRemoteClient(clientId, deviceId);
            }
        }

        @Override
        public void onClientDisconnected(String clientId, String deviceId) {
            EngineLog.log("AS/Player", "dss:server:onClientDisconnected: clientId=" + clientId + " deviceId=" + deviceId);
            onRemoteControlDisconnected(clientId, deviceId);
        }

        @Override
        public void onClientInfo(String clientId, String deviceId) {
            EngineLog.log("AS/Player", "dss:server:onClientInfo: clientId=" + clientId + " deviceId=" + deviceId);
            // Inventory is applied only for the current remote client, and only when it reports a
            // non-empty deviceId.
            if(TextUtils.equals(clientId, remoteClientId) && !TextUtils.isEmpty(deviceId)) {
                applyRemoteInventory(deviceId);
            }
        }
    };

    /**
     * Listener for remote control events.
     */
    private IxriTraDiscoveryServerService.ClientRegistryHolder.RemoteClientRegistry discoveryMessageListener = new IxriTraDiscoveryServerService.ClientRegistryHolder.RemoteClientRegistry() {

        @Override
        public void onClientDisconnected(String clientId, String deviceId) {
            onRemoteControlDisconnected(clientId, deviceId);
        }

        @Override
        public void onMessage(String clientId, final RemoteMessage message) {
            EngineLog.log("AS/Player", "dss:client:onMessage: clientId=" + clientId + " message=" + message);

            Log.d("AS/Player", "onMessage: msg=" + message.toString());

            // The play, pause, setVideoSize, audio output and digital output cases post their work
            // to the UI thread. setVolume, setTime, setAudioTrack and setSubtitleTrack call
            // mediaPlayer directly on the thread that delivered the message.
            switch(message.getType()) {
                case "play":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideControls(true);
                            play();
                        }
                    });
                    break;
                case "pause":
                    // Pause is ignored unless the player is playing at the moment the message
                    // arrives.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOverlay(-1);
                                pause();
                            }
                        });
                    }
                    break;
                case "setVolume":
                    int value = message.getInt("value");
                    mediaPlayer.setVolume(value);
                    break;
                case "setDeinterlace":
                    Log.v("AS/Player", "setDeinterlace message is disabled");
                    break;
                case "setVideoSize":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String value = message.getString("value");
                            // Unrecognised size names leave the aspect mode unchanged.
                            switch(value) {
                                case "original":
                                    setAspectMode(5);
                                    break;
                                case "best_fit":
                                    setAspectMode(0);
                                    break;
                                case "4:3":
                                    setAspectMode(4);
                                    break;
                                case "16:9":
                                    setAspectMode(3);
                                    break;
                                case "fill":
                                    setAspectMode(2);
                                    break;
                                case "fit_screen":
                                    setAspectMode(1);
                                    break;
                            }
                        }
                    });
                    break;
                case "setTime":
                    long time = message.getLong("value");
                    mediaPlayer.setTime(time);
                    break;
                case "setAudioDigitalOutputEnabled":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean enabled = message.getBoolean("enabled");
                            // The reported audioDigitalOutputEnabled value in statusReportTask is
                            // read back from adsPaused, so both must stay in step.
                            adsPaused = enabled;
                            mediaPlayer.setAudioDigitalOutputEnabled(enabled);
                        }
                    });
                    break;
                case "setAudioOutput":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAudioOutput(message.getString("aout"), true);
                        }
                    });
                    break;
                case "setAudioTrack":
                    int trackId = message.getInt("trackId");
                    mediaPlayer.setAudioTrack(trackId);
                    break;
                case "setSubtitleTrack":
                    trackId = message.getInt("trackId");
                    mediaPlayer.setSpuTrack(trackId);
                    break;
                case "stop":
                    // A stop without the disconnect flag does nothing here.
                    if(message.getBoolean("disconnect")) {
                        finishIfActive();
                    }
                    break;
                case "liveSeek":
                    int pos = message.getInt("value");
                    PlaybackController controller = playbackManager;
                    // A live seek is dropped while no playback manager is connected.
                    if(controller != null) {
                        controller.liveSeek(pos);
                    }
                    break;
            }
        }
    };

    /**
     * Listener to get state of discovery service.
     */
    private IxriTraDiscoveryServerService.ClientRegistryHolder.ConnectionListener discoveryConnectionListener = new IxriTraDiscoveryServerService.ClientRegistryHolder.ConnectionListener() {
        @Override
        public void onConnected() {
            Log.v("AS/Player", "DiscoveryServerService connected");
            // On every (re)connect the server listener is registered again and the current remote
            // client is resubscribed. This lets a dropped discovery connection recover without a
            // new client handshake.
            discoveryServer.addServerListener(discoveryListener);

            if(!TextUtils.isEmpty(remoteClientId)) {
                discoveryServer.subscribeClient(remoteClientId);
            }
        }

        @Override
        public void onDisconnected() {
            Log.v("AS/Player", "DiscoveryServerService disconnected");
            discoveryServer.removeServerListener(discoveryListener);
        }
    };

    /**
     * Listener for playback manager connection.
     */
    private final PlaybackManager.Client.Callback playbackConnectionListener = new PlaybackManager.Client.Callback() {
        @Override
        public void onConnected(PlaybackManager controller) {
            Log.v("AS/Player", "connected playback manager");

            // The mobile network check runs before playbackManager is assigned. Its continuation
            // only posts message 4, so the assignment is done before the message is handled on the
            // UI thread.
            checkMobileNetworkConnection(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(4);
                }
            });

            playbackManager = controller;

            playbackManager.addEngineListener(engineListener);
            playbackManager.initEngine();
            playbackManager.setPlayerActive(true);
            playbackManager.setPlayerOptions(SdkConfig.getPlayerOptions());

            // The config arrives asynchronously. The null check covers a disconnect that lands
            // before the callback, and a null config keeps the previous admobInterval.
            playbackManager.getAdConfigAsync(new PlaybackController.AdConfigCallback() {
                @Override
                public void onAdConfig(AdConfig config) {
                    if(playbackManager != null) {
                        AppLogger.verbose("AS/Player", "init ad manager");
                        adManager = playbackManager.getAdManager();

                        if(config != null) {
                            admobInterval = config.admob_interstitial_background_load_interval;
                        }
                    }
                }
            });

            // Ads are initialised before queued actions run, so those actions see an initialised
            // ad setup.
            initAds();

            for(Runnable action: pendingActions) {
                action.run();
            }
            pendingActions.clear();

            // Resume work that needs the manager is done here only if the activity is already in
            // the foreground. Otherwise it is left to the normal resume path.
            if(!inBackground) {
                onResumeConnected();
            }
        }

        @Override
        public void onDisconnected() {
            Log.v("AS/Player", "disconnected playback manager");
            // The guard makes a repeated disconnect harmless; the listener is removed and the
            // player marked inactive only once.
            if(playbackManager != null) {
                playbackManager.removeEngineListener(engineListener);
                playbackManager.setPlayerActive(false);
                playbackManager = null;
            }
        }
    };

    private PlaybackManager.Client playbackConnection = new PlaybackManager.Client(this, playbackConnectionListener);

    private PlaybackController.EngineListener engineListener = new PlaybackController.EngineListener() {
        @Override
        public void onEngineStopped() {
            EngineLog.log("AS/Player", "onEngineStopped");
            finishIfActive();
        }

        @Override
        public void onEngineUnpacking() {
            EngineLog.log("AS/Player", "onEngineUnpacking");
            setEngineStatus(PlaybackStatus.fromString("engine_unpacking"));
        }

        @Override
        public void onEngineFailed() {
            EngineLog.log("AS/Player", "onEngineFailed");
            setEngineStatus(PlaybackStatus.fromString("engine_failed"));
        }

        @Override
        public void onEngineStarting() {
            EngineLog.log("AS/Player", "onEngineStarting");
            setEngineStatus(PlaybackStatus.fromString("engine_starting"));
        }

        @Override
        public void onEngineConnected(DebugHandler service) {
            EngineLog.log("AS/Player", "onEngineConnected: paused=" + inBackground + " service=" + apiClient);

            // Only the first service is kept; later onEngineConnected calls with a different
            // service are ignored. A pending ad request count is forwarded only when it is
            // positive.
            if(apiClient == null) {
                apiClient = service;

                if(adRequestCount > 0) {
                    apiClient.setAdRequestCount(adRequestCount, null);
                }
            }
        }
    };

    private EngineConnection.ConnectionState engineStatusListener = new EngineConnection.ConnectionState() {
        @Override
        public void onEngineStatus(final PlaybackStatus status, EngineConnection.StatusDetails statusInfo) {
            boolean showAds = false;

            // Status updates are skipped for adMinInterval ms after adLastShownAt.
            if(adLastShownAt > 0 && adMinInterval > 0) {
                // When adLastShownAt or adMinInterval is 0, every status is processed. For
                // example, with adLastShownAt=10000, adMinInterval=5000 and now=12000, the gap is
                // 2000 < 5000 and the status is dropped.
                long now = System.currentTimeMillis();
                if(now - adLastShownAt < adMinInterval) {
                    showAds = true;
                }
            }

            // showAds being true means this status is discarded rather than queued, so the next
            // status after the window is the first one handled.
            if(!showAds) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failing status update is caught so it cannot crash the UI thread. Only
                        // a fixed message is logged, not the exception.
                        try {
                            processEngineStatus(status);
                        }
                        catch(Exception e) {
                            Log.e("AS/Player", "Failed to process engine status");
                        }
                    }
                });
            }
        }

        @Override
        public boolean updatePlayerActivity() {
            return !inBackground;
        }
    };

    private Runnable ensurePlayingTask = new Runnable() {
        @Override
        public void run() {
            // Player states 3 and 4 are left alone; any other state triggers play().
            int state = mediaPlayer.getPlayerState();
            Log.v("AS/Player", "ensure playing: state=" + state);
            switch(state) {
                case 3:
                case 4:
                    break;
                default:
                    Log.d("AS/Player", "ensure playing: do play");
                    mediaPlayer.play();
                    break;
            }
        }
    };

    private Runnable periodicStatusTask = new Runnable() {
        @Override
        public void run() {
            restoreVolume();

            // Reposts itself every 2500 ms with no stop condition. It ends only when the task is
            // removed from the handler.
            handler.postDelayed(periodicStatusTask, 2500);
        }
    };

    private Runnable statusReportTask = new Runnable() {
        @Override
        public void run() {
            RemoteMessage msg = new RemoteMessage("playerStatus");
            msg.put("state", mediaPlayer.getPlayerState());
            msg.put("position", mediaPlayer.getPosition());
            msg.put("time", mediaPlayer.getTime());
            msg.put("duration", mediaPlayer.getLength());
            msg.put("volume", mediaPlayer.getVolume());
            msg.put("videoSize", aspectMode);
            msg.put("deinterlaceMode", "_disable_");
            msg.put("audioDigitalOutputEnabled", adsPaused);
            msg.put("aout", audioOutput);

            // Sent on every report while the state is 3 and controls are not locked, so the callee
            // sees repeated notifications.
            if(!controlsLocked && mediaPlayer.getPlayerState() == 3) {
                notifyRemotePlaybackStarted();
            }

            // Audio and subtitle lists are encoded in separate try blocks, so a failure in one
            // still sends the other. A null track list omits both the list key and the
            // selected-track key.
            try {
                MediaPlayer.TrackDescription[] tracksDescriptions = mediaPlayer.getAudioTracks();
                if(tracksDescriptions != null) {
                    JSONArray tracks = new JSONArray();
                    for (MediaPlayer.TrackDescription descr : tracksDescriptions) {
                        JSONObject track = new JSONObject();
                        track.put("id", descr.id);
                        track.put("name", descr.name);
                        tracks.put(track);
                    }
                    msg.put("audioTracks", tracks);
                    msg.put("selectedAudioTrack", mediaPlayer.getAudioTrack());
                }
            }
            catch(JSONException e) {
                Log.e("AS/Player", "failed to encode audio tracks", e);
            }

            try {
                MediaPlayer.TrackDescription[] tracksDescriptions = mediaPlayer.getSpuTracks();
                if(tracksDescriptions != null) {
                    JSONArray tracks = new JSONArray();
                    for (MediaPlayer.TrackDescription descr : tracksDescriptions) {
                        JSONObject track = new JSONObject();
                        track.put("id", descr.id);
                        track.put("name", descr.name);
                        tracks.put(track);
                    }
                    msg.put("subtitleTracks", tracks);
                    msg.put("selectedSubtitleTrack", mediaPlayer.getSpuTrack());
                }
            }
            catch(JSONException e) {
                Log.e("AS/Player", "failed to encode audio tracks", e);
            }

            // The status is published even when a track list failed to encode.
            publishPlayerStatus(msg);

            // The report loop stops once the activity goes to the background and needs to be
            // posted again to restart.
            if(!inBackground) {
                handler.postDelayed(statusReportTask, 1000);
            }
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Cancels the delayed single-tap messages posted by onSingleTapUp, so a double tap
            // does not also toggle the overlay.
            handler.removeMessages(10);
            handler.removeMessages(9);
            // The tap position is compared against the larger screen side in gesture mode 2 and
            // against the display height otherwise.
            float xLength = gestureMode == 2 ? largerScreenSide : displayHeight;
            if(!adOverlayShown) {
                // With flag bit 4 set, the outer quarters seek. For example, with xLength=1920,
                // x<480 seeks back 10 s, x>1440 seeks forward 10 s, and the middle toggles
                // play/pause. Without the flag, any double tap toggles.
                if((flags & 4) != 0) {
                    float x = event.getX();
                    if (x < xLength / 4f) {
                        seekRelative(-10000);
                    } else if (x > xLength * 0.75) {
                        seekRelative(10000);
                    } else {
                        togglePlayPause();
                    }
                }
                else {
                    togglePlayPause();
                }
                return true;
            }
            // While the ad overlay is shown, the double tap is not consumed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The 200 ms delay leaves room for a second tap to cancel this message. Message 10 is
            // sent when the overlay is shown and 9 otherwise.
            handler.sendEmptyMessageDelayed(overlayShown ? 10 : 9, 200);
            return true;
        }
    };

    /**
     * A playback timeout of the ad player is reported through the same path as an IMA SDK error.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.verbose("AS/Player", "ads:player: got playback timeout");
            notifyImaSdkError();
        }
    };
}
