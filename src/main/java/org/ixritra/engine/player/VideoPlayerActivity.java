/*
 * Plays media through libVLC and interleaves ads with it. onStart calls internalStart, which
 * builds LibVLC and the content MediaPlayer and binds the playback manager; its onConnected, after
 * a mobile-network check, posts handler message 4, so initPlayback attaches the surfaces and loads
 * the playlist, which calls playItem. Player events, engine status and remote-control messages
 * update shared fields such as adsShowing, savedVolume and liveRange and the observables bound
 * into the lazily inflated HUD. An AdsWaterfall calls back into showInventory and loadInventory,
 * which drive IMA managers, a second libVLC ad player and AdMob units. onStop ends it in
 * internalStop, delayed two minutes while ads are active.
 */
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
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.SeekBar;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import org.ixritra.engine.BasePlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.databinding.PlayerHudBinding;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.connection.ConnectionCallbacks;
import org.ixritra.sdk.controller.api.response.MediaFilesResponse;
import org.ixritra.sdk.utils.Checks;
import org.ixritra.sdk.utils.TimeUtils;
import org.videolan.libvlc.interfaces.IMedia;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.provider.Settings;
import android.view.WindowManager;
import androidx.appcompat.widget.ViewStubCompat;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import java.util.Calendar;
import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.sdk.EngineSession;
import org.ixritra.sdk.controller.api.response.RequestAdsResponse;
import org.ixritra.sdk.preferences.AdPreferences;
import org.ixritra.sdk.utils.NetworkTypes;
import org.videolan.libvlc.Media;
import android.content.res.Configuration;
import android.support.v4.media.session.PlaybackStateCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.gms.ads.AdListener;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.preferences.PlayerPreferences;
import org.ixritra.sdk.utils.DeviceCapabilities;
import org.ixritra.sdk.utils.VlcBridge;
import org.ixritra.sdk.utils.VlcLoader;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import java.util.Date;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import org.ixritra.sdk.ExternalPlayerLauncher;
import org.ixritra.sdk.MemoryInfo;
import org.videolan.libvlc.util.AndroidUtil;
import android.content.pm.ActivityInfo;
import android.util.Pair;
import com.google.ads.interactivemedia.v3.api.Ad;
import org.ixritra.engine.EnginePlaylist;
import org.ixritra.sdk.IxriTraSettings;
import org.ixritra.sdk.callback.ResultCallback;
import org.ixritra.sdk.errors.TransportFileParsingException;
import org.ixritra.sdk.utils.PrefsUtils;
import org.ixritra.sdk.utils.VlcUtils;
import android.net.Uri;
import android.view.Display;
import androidx.fragment.app.FragmentManager;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import java.util.Locale;
import org.ixritra.engine.ContentPlaylist;
import org.ixritra.engine.ContentStartActivity;
import org.ixritra.sdk.StreamInfo;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.text.InputType;
import android.util.Rational;
import android.widget.EditText;
import androidx.core.view.GestureDetectorCompat;
import org.ixritra.engine.ReportProblemActivity;
import org.ixritra.sdk.PlayerSelection;

/**
 * The activity is its own listener for many sources: the content player's vout callback and
 * video-layout listener (attachVideoViews registers it), the IMA ads loader's error listener, the
 * click target for ad and playlist buttons, and the listener the Playlist and playback manager
 * report to. Much of its state is plain fields shared across these callbacks, so most of them
 * assume they run on the main thread.
 */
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
     * Kind of ad currently covering the content. showAds stores it in adSource while adsShowing is
     * true, hideAds clears both, and onContentResumeRequested branches on it; there, any value
     * outside these four, including null, throws IllegalStateException.
     */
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
        // Both callbacks are empty; this object exists so attachAdPlayerViews has a callback to
        // register on the ad player's vout. That method removes it before adding it again, so
        // repeated attaches leave one registration.
        @Override
        public void onSurfacesCreated(IVLCVout ivlcVout) {
        }

        @Override
        public void onSurfacesDestroyed(IVLCVout ivlcVout) {
        }
    };

    /**
     * Limits taken from the server ad config. initAds calls applyConfig on adLimits, and
     * requestNextAdManager reads adLimits.maxAds, so the defaults here (2 ads, 250 ms) hold until
     * a config arrives.
     */
    public static class AdSettings {
        // maximum number of ads
        public int maxAds = 2;

        // handler delay used with the IMA SDK
        public int handlerDelay = 250;

        /**
         * Copies both limits as given, zero included: a config with max_ads of 0 makes
         * requestNextAdManager stop at its first check, since adsCount (0) is already at or above
         * maxAds.
         */
        public void applyConfig(AdConfig config) {
            maxAds = config.max_ads;
            handlerDelay = config.ima_sdk_handler_delay;
        }
    }

    /**
     * Broadcast action for the sleep timer. internalStart registers stopReceiver for it,
     * setSleepTime schedules an alarm that sends it, and receiving it finishes the activity.
     */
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
    /**
     * IMA managers in load order; index 0 is the one that plays, skips and reports current ads.
     * onCreate creates the list, initAdsLoader appends to it, and errors or ALL_ADS_COMPLETED
     * remove entries so the next one moves to index 0.
     */
    protected List<AdsManager> adsManagers;
    private boolean bonusAdsAvailable;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private int maxVolume;
    public Playlist playlist;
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
    private ActionBar actionBar;
    private ViewGroup actionBarContainer;
    private boolean dragging;
    private boolean overlayShown;
    private TextView infoText;
    private boolean surfacesAttached;
    private View overlayBackground;
    private boolean adsPaused;
    protected TextView titleText;
    private View overlayHeader;
    /**
     * Volume the content player should have, 0 to 100 or above for amplification. -1 means not yet
     * captured: the first Playing event fills it, prepareNewPlayback resets it, and restoreVolume
     * does nothing while it is -1.
     */
    private int savedVolume = -1;
    protected TextView timeText;
    private View overlayControls;
    private View.OnLayoutChangeListener overlayLayoutListener;
    private String audioOutput;
    protected TextView lengthText;
    private View progressOverlay;
    private AlertDialog dialog;
    private String lastPlaybackUrl;
    private boolean isLoading;
    private View rootView;
    private MediaPlayer mediaPlayer;
    private FrameLayout surfaceFrame;
    private FrameLayout adPlayerContainer;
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
    private View.OnLayoutChangeListener adLayoutListener;
    TextView adSkipText;
    private TextView adCountdownText;
    LinearLayout adSkipContainer;
    TextView adInfoText;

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
    /**
     * Cached libVLC option list, built once by getLibVlcOptions and reused for every LibVLC
     * created afterwards, including after releaseLibVlc.
     */
    private ArrayList<String> pendingUrls = null;
    /**
     * Forwarded to the engine API client when it connects, and only if above zero.
     */
    private int adRequestCount = 0;
    private SurfaceView playerSurface = null;
    private SurfaceView subtitlesSurface = null;
    /**
     * Work queued by runOnPlayer while no playback manager is connected.
     * playbackConnectionListener.onConnected runs each entry in order on connect and then clears
     * the list.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();

    private boolean autoResume = true;
    private boolean locked = false;
    private boolean closeAdPending = false;

    protected DebugHandler apiClient = null;

    /**
     * VAST tags from the engine. currentAdIndex is a cursor into them, -1 before the first
     * request, and adsCount counts LOADED events; resetAds resets all three together.
     */
    private VastTag[] vastTags = null;
    private int currentAdIndex = -1;
    private int adsCount = 0;
    protected int admobInterval = 0;

    protected boolean adPlaying = false;
    protected boolean adsShowing = false;
    protected boolean adsFinished = false;
    protected AdSource adSource = null;

    protected IxriTraDiscoveryServerService.ClientRegistryHolder discoveryServer = null;
    protected String remoteClientId = null;
    protected String currentStreamId = null;
    protected PlaybackStatus currentStatus = null;
    protected boolean autoPlay = true;
    /**
     * adLastShownAt and adMinInterval define a window after an ad during which engine status
     * updates are dropped; recordAdShown sets both, and a zero in either disables the window.
     */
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
    /**
     * Position in ms to seek to once playback starts; -1 means none. Comes from the intent or the
     * saved time in playItem, and onPlaybackStarted consumes it and sets it back to -1.
     */
    protected long playFromTime = -1;
    private TransportFileDescriptor transportDescriptor = null;
    private boolean askResume = true;
    private boolean playFromStart = true;

    protected String mediaSessionKey = null;
    protected MediaSessionCompat mediaSession = null;
    protected MediaSessionService.Client mediaSessionBinder = null;
    /**
     * Gesture bit mask: bit 1 volume swipe, bit 2 brightness swipe, bit 4 double-tap seek zones.
     * onCreate sets 3 unless isReadyState is true, and 0 makes touches only toggle the overlay.
     */
    private int flags = 0;
    private boolean audioFocusLost = false;
    private boolean hasAudioFocus = false;
    private boolean endReached = false;
    private boolean seekable = false;
    private int brightnessLevel = 99;
    private long lastSeekTime = 0;
    private long lastTouchTime = 0;
    private int lastAudioTrack = -2;
    private int lastSpuTrack = -2;
    private int overlayTimeout = 0;
    private boolean volumeChanged = false;
    boolean hardwareAccelerationError = false;
    private boolean touchMoved = false;
    private int touchAction = -1;
    private float lastTouchX = -1.0f;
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

    /**
     * Server-level listener, added when the discovery service connects and in onResume, removed in
     * onPause and on service disconnect.
     */
    private IxriTraDiscoveryServerService.ClientRegistryHolder.StreamServerListener discoveryListener = new IxriTraDiscoveryServerService.ClientRegistryHolder.StreamServerListener() {

        @Override
        public void onClientConnected(String clientId, String deviceId) {
            EngineLog.log("AS/Player", "dss:server:onClientConnected: clientId=" + clientId + " deviceId=" + deviceId);

            // A newly connected client is adopted only when its deviceId matches the stream set by
            // initRemoteClient. TextUtils.equals treats two nulls as equal, so with no
            // currentStreamId a client that reports no deviceId is adopted too.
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
            // Info for the client that already controls playback binds its message listener once
            // it reports a non-empty deviceId.
            if(TextUtils.equals(clientId, remoteClientId) && !TextUtils.isEmpty(deviceId)) {
                initRemoteClient(deviceId);
            }
        }
    };

    /**
     * Listener for remote control events.
     */
    private IxriTraDiscoveryServerService.ClientRegistryHolder.RemoteClientRegistry discoveryMessageListener = new IxriTraDiscoveryServerService.ClientRegistryHolder.RemoteClientRegistry() {

        // Registered per client by initRemoteClient and removed by setCurrentRemoteClient; a
        // disconnect clears the remote client only if it is the current one.
        @Override
        public void onClientDisconnected(String clientId, String deviceId) {
            onRemoteControlDisconnected(clientId, deviceId);
        }

        // Cases that touch views are posted with runOnUiThread; the volume, time and track cases
        // call mediaPlayer directly on whatever thread delivers the message.
        @Override
        public void onMessage(String clientId, final RemoteMessage message) {
            EngineLog.log("AS/Player", "dss:client:onMessage: clientId=" + clientId + " message=" + message);

            Log.d("AS/Player", "onMessage: msg=" + message.toString());

            // Message types not listed here are ignored.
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
                    // The playing check happens on the delivering thread before the pause is
                    // posted, so a pause for an already paused player does nothing.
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
                    // Storing the value in savedVolume keeps it: restoreVolume reapplies
                    // savedVolume every 2.5 s, so a volume set only on the player would be pulled
                    // back.
                    int value = message.getInt("value");
                    mediaPlayer.setVolume(value);
                    savedVolume = value;
                    break;
                case "setDeinterlace":
                    // Deinterlace requests are accepted and ignored; statusReportTask also always
                    // reports it as disabled.
                    Log.v("AS/Player", "setDeinterlace message is disabled");
                    break;
                case "setVideoSize":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String value = message.getString("value");
                            // Names map onto the aspect modes setAspectMode understands, for
                            // example "16:9" to 3 and "best_fit" to 0; an unknown value leaves the
                            // mode unchanged.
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
                    // Raw player time in ms, with no clamping and no seek-target tracking, unlike
                    // setPositionFromTime.
                    long time = message.getLong("value");
                    mediaPlayer.setTime(time);
                    break;
                case "setAudioDigitalOutputEnabled":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean enabled = message.getBoolean("enabled");
                            // Stored so the next statusReportTask tick reports the new state back
                            // to the client.
                            audioDigitalOutputEnabled = enabled;
                            mediaPlayer.setAudioDigitalOutputEnabled(enabled);
                        }
                    });
                    break;
                case "setAudioOutput":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed form pauses first and applies the output 500 ms later,
                            // then resumes playback.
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
                    // A stop without the disconnect flag is ignored.
                    if(message.getBoolean("disconnect")) {
                        finishIfActive();
                    }
                    break;
                case "liveSeek":
                    // Live seeks go to the engine, not libVLC; without a connected manager the
                    // request is dropped.
                    int pos = message.getInt("value");
                    PlaybackController controller = playbackManager;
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
        // Subscribes again to the current remote client, because the service may have been
        // restarted while a client was already controlling playback.
        @Override
        public void onConnected() {
            Log.v("AS/Player", "DiscoveryServerService connected");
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
        // Order matters here: the mobile-network check runs first, but its action only posts
        // message 4, so initPlayback runs after this method has set playbackManager and flushed
        // pendingActions. If a dialog is shown, playback waits for "yes", and "no" finishes the
        // activity.
        @Override
        public void onConnected(PlaybackManager controller) {
            Log.v("AS/Player", "connected playback manager");

            checkMobileNetworkConnection(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(4);
                }
            });

            // Every method that talks to the engine checks this field for null, so from here on
            // they start working.
            playbackManager = controller;

            playbackManager.addEngineListener(engineListener);
            playbackManager.initEngine();
            playbackManager.setPlayerActive(true);
            playbackManager.setPlayerOptions(SdkConfig.getPlayerOptions());

            // adManager and admobInterval arrive later and only if the manager is still connected
            // then; admobInterval later becomes the retry delay for the preroll interstitial.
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

            // initAds reads the ad config synchronously; if it is not there yet, initAds returns
            // without a waterfall and a later call (onVastTagsReceived) retries.
            initAds();

            // Runs actions queued by runOnPlayer, for example the preroll request from
            // onPlaybackStarted, directly rather than posting them.
            for(Runnable action: pendingActions) {
                action.run();
            }
            pendingActions.clear();

            // In the background the status listeners are not added here; onResume adds them when
            // the activity comes forward.
            if(!inBackground) {
                onResumeConnected();
            }
        }

        @Override
        public void onDisconnected() {
            // Also called directly by internalStop, so the null check makes a second call
            // harmless.
            Log.v("AS/Player", "disconnected playback manager");
            if(playbackManager != null) {
                playbackManager.removeEngineListener(engineListener);
                playbackManager.setPlayerActive(false);
                playbackManager = null;
            }
        }
    };

    /**
     * Started in internalStart and stopped in internalStop; its connection drives
     * playbackConnectionListener.
     */
    private PlaybackManager.Client playbackCallbacks = new PlaybackManager.Client(this, playbackConnectionListener);

    private PlaybackController.EngineListener engineListener = new PlaybackController.EngineListener() {
        @Override
        public void onEngineStopped() {
            EngineLog.log("AS/Player", "onEngineStopped");
            // The engine stopping ends the player screen.
            finishIfActive();
        }

        @Override
        public void onEngineUnpacking() {
            EngineLog.log("AS/Player", "onEngineUnpacking");
            // setEngineStatus routes these state strings into updateStatusText, which maps each to
            // a status message.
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

            // Only the first service is kept; internalStop clears apiClient, so the next start
            // accepts a new one.
            if(apiClient == null) {
                apiClient = service;

                if(adRequestCount > 0) {
                    apiClient.setAdRequestCount(adRequestCount, null);
                }
            }
        }
    };

    /**
     * Added in onResumeConnected and removed in onPause and internalStop, so status arrives only
     * while the activity is in the foreground.
     */
    private EngineConnection.ConnectionState engineStatusListener = new EngineConnection.ConnectionState() {
        @Override
        public void onEngineStatus(final PlaybackStatus status, EngineConnection.StatusDetails statusInfo) {
            boolean showAds = false;

            // Status updates are skipped for adMinInterval ms after adLastShownAt.
            if(adLastShownAt > 0 && adMinInterval > 0) {
                // Example: adLastShownAt 10000 and adMinInterval 3000; a status at 12000 is 2000
                // ms later, inside the window, so showAds becomes true and the update is dropped;
                // one at 13500 is processed.
                long now = System.currentTimeMillis();
                if(now - adLastShownAt < adMinInterval) {
                    showAds = true;
                }
            }

            // Processing moves to the UI thread; any exception there is logged and the update is
            // lost.
            if(!showAds) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
            // Tells the engine connection whether the player screen is in the foreground.
            return !inBackground;
        }
    };

    /**
     * Posted 5 s after tune and onRestartPlayer; if the player is not in state 3 or 4 by then, it
     * calls play.
     */
    private Runnable ensurePlayingTask = new Runnable() {
        @Override
        public void run() {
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

    /**
     * Reposts itself every 2.5 s from onResume until onPause removes it, so the volume keeps being
     * forced back to savedVolume.
     */
    private Runnable periodicStatusTask = new Runnable() {
        @Override
        public void run() {
            restoreVolume();

            handler.postDelayed(periodicStatusTask, 2500);
        }
    };

    /**
     * Builds a playerStatus message for the remote client once a second while the activity is in
     * the foreground; onResume starts it when a remote client exists and onPause removes it.
     */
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
            msg.put("audioDigitalOutputEnabled", audioDigitalOutputEnabled);
            msg.put("aout", audioOutput);

            // While the player stays in state 3 and the screen is unlocked, playbackStarted is
            // sent again on each tick.
            if(!screenLocked && mediaPlayer.getPlayerState() == 3) {
                sendRemotePlaybackStarted();
            }

            try {
                // Tracks are sent as an array of {id, name}; a JSON failure loses only that list,
                // and the rest of the message is still sent.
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

            // Dropped when no remote client is set.
            sendRemoteMessage(msg);

            // Rescheduling stops once the activity goes to the background; onResume starts it
            // again.
            if(!inBackground) {
                handler.postDelayed(statusReportTask, 1000);
            }
        }
    };

    /**
     * Fed by onTouchEvent through a GestureDetectorCompat created on first touch.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap cancels the pending single-tap message (10 or 9) that its first tap
            // posted, so the overlay does not also toggle.
            handler.removeMessages(10);
            handler.removeMessages(9);
            // Width along the tap axis: the larger screen side when orientation is 2, otherwise
            // the smaller one.
            float xLength = orientation == 2 ? largerScreenSide : displayHeight;
            if(!screenLocked) {
                // With bit 4 set the screen splits into zones: on a 1920 px width, x below 480
                // rewinds 10 s, x above 1440 forwards 10 s, and the middle toggles play and pause.
                // A locked screen consumes nothing.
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
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The 200 ms delay leaves room for a double tap to cancel it; a shown overlay gets
            // message 10 (hide with fade), otherwise message 9 (resetZoom, which shows the
            // overlay).
            handler.sendEmptyMessageDelayed(overlayShown ? 10 : 9, 200);
            return true;
        }
    };

    /**
     * Posted 8 s ahead by scheduleAdPlaybackTimeout; the ad player's time, end and error events
     * cancel it, so it fires only if the ad stalls, and then reports an error to the IMA
     * callbacks.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.verbose("AS/Player", "ads:player: got playback timeout");
            notifyImaSdkError();
        }
    };
    private static final String TAG = "AS/Player";

    private VideoAdPlayer adPlayer;
    private LinearLayout customAdsLayout;
    private boolean adsLoaded;
    private boolean adsRequested;
    protected boolean isLive;
    private int restoredPosition;
    private boolean controlsVisible;
    private boolean screenLocked;
    private boolean pendingStart;
    private boolean pendingStop;
    private int startPosition;
    private String registerBroadcastAction;
    /**
     * Per-item store for saved_time, audio_track and subtitle_track, keyed by MediaItem.
     */
    private MediaMetadataStore settings;
    private FrameLayout adsFrame;
    private RelativeLayout playerLayout;
    private ProgressBar progressBar;
    private RelativeLayout adLayout;
    private int savedOrientation;
    private SurfaceView surfaceView;
    MediaPlayer adMediaPlayer;
    /**
     * Null until setupHud inflates the HUD stub, so every HUD method checks it first.
     */
    protected PlayerHudBinding binding;
    private int retryCount = 0;
    private boolean adsInitialized = false;
    protected boolean showPlayPauseButton = true;
    protected boolean stoppingOnDeviceDisconnect = false;
    protected boolean exitOnStop = true;
    protected boolean restarting = false;
    protected boolean pausedByUser = false;
    /**
     * Chosen per VAST tag in requestNextAdManager: true plays the ad on this activity's libVLC ad
     * player, false lets the IMA SDK render it in adContainer.
     */
    private boolean useCustomAdPlayer = true;
    private boolean infoTextShown = false;
    private boolean trackBuffering = false;
    /**
     * 99 is the starting mode. unlockScreen checks lockedOrientation, not this mode, to decide
     * whether to restore the saved orientation.
     */
    private int orientationMode = 99;
    /**
     * -2 means no pending choice; -1 is a real value (track off). applyPendingTracks applies
     * values of -1 or more when playback starts.
     */
    private int pendingAudioTrack = -2;
    private int pendingSubtitleTrack = -2;
    private boolean muted = false;
    private float savedRate = -1.0F;
    private boolean rateChanged = false;
    /**
     * Pending seek target in ms for getPlayerTime, -1 when no seek is in flight.
     */
    private long seekTarget = -1L;

    /**
     * Content player events. playItem unhooks this listener around setMedia, so events raised by
     * the media switch itself are not handled.
     */
    private MediaPlayer.EventListener vlcEventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(final MediaPlayer.Event event) {
            switch (event.type) {
                // Live content skips this; its positions come from processEngineStatus.
                // adsPosition is held while the user drags or focuses the seek bar, so the thumb
                // does not jump under their finger.
                case MediaPlayer.Event.TimeChanged:
                    if (!isLive) {
                        if (!controlsVisible && !(binding != null && binding.seekBar.hasFocus())) {
                            adsPosition.set((int) event.getTimeChanged());
                        }
                        adsTotal.set((int) event.getTimeChanged());
                    }
                    break;
                // With exitOnStop false the end of the media leaves the player as it is.
                case MediaPlayer.Event.EndReached:
                    EngineLog.info(TAG, "vlc:event:EndReached: exitOnStop=" + exitOnStop);
                    if (exitOnStop) {
                        onPlaybackEnded();
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    showPlaybackError();
                    break;
                // Playing fires on each start and resume, so everything in onPlaybackStarted runs
                // again after every pause.
                case MediaPlayer.Event.Playing:
                    EngineLog.info(TAG, "vlc:event: playing");
                    setSeekLocked(false);
                    onPlaybackStarted();

                    // The first Playing event of a playback captures the player volume; a value of
                    // 0 or less is replaced by 100 so later unmutes are audible.
                    if (mediaPlayer != null && savedVolume == -1) {
                        savedVolume = mediaPlayer.getVolume();
                        AppLogger.verbose(TAG, "vlc:event: playing: init volume: " + savedVolume);
                        if (savedVolume <= 0) {
                            savedVolume = 100;
                        }
                    }

                    if (adsShowing) {
                        // Content started while ads are displayed: drop the ads or pause the content.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Interstitial and rewarded ads are dropped once the app is in the
                                // foreground. IMA and custom ads keep showing, and non-live
                                // content is paused instead while they still show.
                                if (adsShowing && !inBackground && adSource != null && adSource != AdSource.IMA_SDK && adSource != AdSource.CUSTOM_ADS) {
                                    EngineLog.info(TAG, "Force ads hide because player is resumed: source=" + adSource);
                                    hideAds(adSource);
                                }
                                else if (adsShowing) {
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
                    // tune and onRestartPlayer stop the player; when restarting is set, this
                    // Stopped event plays it again once and clears the flag.
                    if (restarting) {
                        restarting = false;
                        mediaPlayer.play();
                    }
                    break;
                // Live streams keep the range length set by processEngineStatus.
                case MediaPlayer.Event.LengthChanged:
                    if (!isLive) {
                        liveDuration.set(event.getLengthChanged());
                    }
                    break;
                case MediaPlayer.Event.PausableChanged:
                    updatePausable(event.getPausable());
                    break;
                // With trackBuffering set, seeking is disabled while buffering is below 100% by
                // detaching the seek bar listener.
                case MediaPlayer.Event.Buffering:
                    if (trackBuffering) {
                        if (event.getBuffering() == 100.0f) {
                            setSeekLocked(false);
                        }
                        else {
                            setSeekLocked(true);
                        }
                    }
                    break;
                // Content opened behind a showing ad starts muted; hideAds unmutes it.
                case MediaPlayer.Event.Opening:
                    EngineLog.info(TAG, "vlc:event: opening");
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
                        int audioTrack = settings.getInt(getCurrentMedia(), "audio_track", 0);
                        if (audioTrack != 0) {
                            mediaPlayer.setAudioTrack(audioTrack);
                        }
                    }
                    else if (event.getEsChangedType() == IMedia.Track.Type.Text) {
                        cacheTracks();
                        // restore subtitle track
                        int subtitleTrack = settings.getInt(getCurrentMedia(), "subtitle_track", 0);
                        if (subtitleTrack != 0) {
                            mediaPlayer.setSpuTrack(subtitleTrack);
                        }
                    }
                    // fall through
                case MediaPlayer.Event.ESDeleted:
                    resetTracks(event.getEsChangedType());
                    break;
                // A newly selected video track may change size, so the surface layout is
                // recomputed.
                case MediaPlayer.Event.ESSelected:
                    if (event.getEsChangedType() == IMedia.Track.Type.Video) {
                        resetAspectRatio();
                    }
                    break;
            }
        }
    };

    /**
     * Attached to every content Media in playItem and ignores all events.
     */
    private IMedia.EventListener mediaEventListener = new IMedia.EventListener() {
        @Override
        public void onEvent(IMedia.Event event) {
        }
    };

    /**
     * Posted by onStop with a two-minute delay when ads were showing; onStart removes it, so
     * returning within that time keeps the players.
     */
    private Runnable delayedStopRunnable = new Runnable() {
        @Override
        public void run() {
            EngineLog.log(TAG, "run delayed internal stop");
            internalStop();
        }
    };

    /**
     * Main-thread handler; the message codes are 1 hide controls without fade, 10 hide with fade,
     * 9 resetZoom (shows the overlay), 6 re-arm the back-press guard, 4 initPlayback, 3 hide the
     * info overlay. Runnables are posted to it too, and stopPlayback clears everything on it.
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
                    backPressArmed = true;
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
        // Latest progress, kept for onStopTrackingTouch, which seeks to it.
        int lastProgress = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            lastProgress = progress;
            if (fromUser) {
                resetZoom();
            }
            // Only user moves on a seekable item with a known duration show a preview time.
            if (!isFinishing() && fromUser && canSeek() && liveDuration.get() > 0L) {
                if (isLive) {
                    // Map the seek bar position onto the live range
                    if (liveRange != null) {
                        // Example: first 100, last 160 (60 positions) over timestamps 1000 to 1600
                        // (600 s) gives 10 s per position; with liveDuration 60 and progress 54
                        // the preview is (60 - 54) * 10 * 1000 = 60000 ms, how far behind live the
                        // thumb is. A range with no width previews 0.
                        int rangeDuration = liveRange.lastTimestamp - liveRange.firstTimestamp;
                        int positionRange = liveRange.last - liveRange.first;
                        if (rangeDuration > 0 && positionRange > 0) {
                            progress = Math.round((liveDuration.get() - lastProgress) * ((float) rangeDuration / positionRange) * 1000.0F);
                        }
                        else {
                            progress = 0;
                        }
                    }
                    else {
                        progress = 0;
                    }
                }
                // Shown for 1 s through the info overlay; the seek itself waits for the touch to
                // end.
                showAspectText(TimeUtils.formatMillis(progress), 1000);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // controlsVisible stops TimeChanged and engine status from moving the thumb while the
            // user drags it, and -1 keeps the overlay up.
            controlsVisible = true;
            showOverlay(-1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // resetZoom(true) puts the overlay back on its automatic timeout; a failed seek is
            // only logged.
            controlsVisible = false;
            resetZoom(true);
            try {
                EngineLog.debug(TAG, "onStopTrackingTouch: live=" + isLive + " length=" + liveDuration.get());
                doSeek(lastProgress);
            } catch (Exception e) {
                Log.e(TAG, "progress seek error", e);
            }
        }
    };

    /**
     * Bound into the HUD by setupHud. For VOD, adsPosition and adsTotal both carry the current
     * time in ms and liveDuration the length; for live, processEngineStatus sets adsPosition to
     * the offset in the range, liveDuration to the range length and adsTotal to minus the buffer
     * length in ms.
     */
    protected ObservableInt adsPosition = new ObservableInt(0);
    protected ObservableInt adsTotal = new ObservableInt(0);
    protected ObservableLong liveDuration = new ObservableLong(0L);
    protected ObservableField<String> currentTitle = new ObservableField<>();

    /**
     * Registered in internalStart and unregistered in internalStop.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EngineLog.info(TAG, "receiver: action=" + action);
            if (TextUtils.equals(action, "org.ixritra.broadcast.app_in_background")) {
                int pid = intent.getIntExtra("pid", -1);
                // The background broadcast counts only for this process; its extra sets
                // stoppingOnDeviceDisconnect, which makes stopPlayback keep the engine session
                // once.
                if (pid == android.os.Process.myPid()) {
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

    /**
     * Layout listener of the ad player's vout (attachAdPlayerViews). It writes the same video size
     * fields as the activity's own onNewVideoLayout, then lays out the ad surface with
     * updateVideoLayout.
     */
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
     * Posted 5 s after onInterstitialShown; while started it clears adsFinished, which onStop
     * treats like adsShowing when deciding to delay the stop.
     */
    protected Runnable adsHideRunnable = new Runnable() {
        @Override
        public void run() {
            if(started) {
                adsFinished = false;
            }
        }
    };

    /**
     * The broadcast helpers below send nothing unless the caller passed register_broadcast_action
     * in the intent; this one also adds the media file JSON when the item has one.
     */
    private void broadcastPlaybackStarted(MediaItem item) {
        if (registerBroadcastAction != null && item != null) {
            Intent intent = new Intent(registerBroadcastAction);
            intent.putExtra("event", "playback_started");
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

    /**
     * Undoes lockOrientation. lockedOrientation 100 means the orientation was never locked, so
     * none is restored; the seek bar is re-enabled only if the item can seek.
     */
    private void unlockScreen() {
        if (lockedOrientation != 100) {
            setRequestedOrientation(savedOrientation);
        }
        showAspectMessage(R.string.unlocked, 1000);
        if (binding != null) {
            binding.lockButton.setImageResource(R.drawable.rci_lock_open_selector);
            binding.timeText.setEnabled(true);
            binding.seekBar.setEnabled(canSeek());
            binding.lengthText.setEnabled(true);
            binding.sizeButton.setEnabled(true);
            binding.rewindButton.setEnabled(true);
            binding.forwardButton.setEnabled(true);
            binding.advancedOptionsButton.setVisibility(View.VISIBLE);
        }
        screenLocked = false;
        resetZoom();
        updateTrackButtons();
        // Clearing the guard lets the next back press go through the normal exit path.
        backPressArmed = false;
    }

    /**
     * False when no playback manager is connected.
     */
    private boolean isOptionSet() {
        BasePlaybackManager manager = playbackManager;
        if (manager == null) {
            return false;
        }
        return Checks.isTrue(manager.getOption());
    }

    private void broadcastPlayerStarted() {
        if (registerBroadcastAction == null) {
            return;
        }
        Intent intent = new Intent(registerBroadcastAction);
        intent.putExtra("event", "player_started");
        sendBroadcast(intent);
    }

    /**
     * Each list is fetched only when it is null and the player reports at least one track, so
     * repeated calls don't query libVLC again; resetTracks clears them.
     */
    private void cacheTracks() {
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

    /**
     * Does nothing until the media session service has connected and an item is current; called on
     * session connect, on item change and from playItem.
     */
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
        actionBar.hide();
    }

    private void broadcastPlayerStopped() {
        if (registerBroadcastAction == null) {
            return;
        }
        Intent intent = new Intent(registerBroadcastAction);
        intent.putExtra("event", "player_stopped");
        sendBroadcast(intent);
    }

    /**
     * Runs on each playback start; each value is applied once and then set back to the -2
     * sentinel.
     */
    private void applyPendingTracks() {
        if (pendingAudioTrack >= -1) {
            mediaPlayer.setAudioTrack(pendingAudioTrack);
            pendingAudioTrack = -2;
        }
        if (pendingSubtitleTrack >= -1) {
            mediaPlayer.setSpuTrack(pendingSubtitleTrack);
            pendingSubtitleTrack = -2;
        }
    }

    /**
     * Ignored while an ad shows, because the ad flow owns the content mute state and hideAds
     * restores it.
     */
    private void toggleMute() {
        if (adsShowing) {
            return;
        }
        setMuted(!muted);
        showAspectMessage(muted ? R.string.sound_off : R.string.sound_on, 1000);
    }

    /**
     * The timeout is cancelled first so it can't fire against a released player. The ad
     * MediaPlayer is detached, stopped, released and nulled, and adPlayer is dropped so
     * createAdPlayer builds a new one for the next ad.
     */
    private void hideAdPlayer() {
        EngineLog.info(TAG, "ads:hideAdPlayer");
        cancelPlaybackTimeout();
        adPlayerContainer.setVisibility(View.GONE);
        adLayout.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        playerLayout.setVisibility(View.VISIBLE);
        if (adMediaPlayer != null) {
            adMediaPlayer.getVLCVout().detachViews();
            adMediaPlayer.stop();
            adMediaPlayer.release();
            adMediaPlayer = null;
        }
        adPlayer = null;
    }

    private void broadcastSaveMetadata(MediaItem item) {
        if (registerBroadcastAction != null && item != null) {
            Intent intent = new Intent(registerBroadcastAction);
            intent.putExtra("event", "save_metadata");
            intent.putExtra("playlist_position", playlist.getPosition());
            intent.putExtra("media_uri", item.getUri().toString());
            intent.putExtra("media_id", item.getId());
            intent.putExtra("media_time", item.getTime());
            intent.putExtra("media_duration", item.getDuration());
            sendBroadcast(intent);
        }
    }

    /**
     * The icon follows isPlaying; focus moves to the button only when no ad shows, so the ad's
     * skip button keeps focus.
     */
    private void updatePlayButton() {
        if (binding == null) {
            return;
        }
        if (isSeekAllowed()) {
            binding.playPauseButton.setImageResource(mediaPlayer != null && mediaPlayer.isPlaying()
                    ? R.drawable.rci_pause_selector
                    : R.drawable.rci_play_selector);
        }
        if (!adsShowing) {
            binding.playPauseButton.requestFocus();
        }
    }

    /**
     * For IMA ads it also drops the custom ad player or hides the SDK container and removes the
     * 9999 px padding showAds put on the content frame; content muted for the ad gets its volume
     * back.
     */
    private void hideAds(AdSource source) {
        Log.v(TAG, "hideAds");
        adsShowing = false;
        adSource = null;
        adsFinished = false;
        if (source == AdSource.IMA_SDK) {
            if (useCustomAdPlayer) {
                hideAdPlayer();
            }
            else {
                adContainer.setVisibility(View.GONE);
            }
            adsFrame.setPadding(0, 0, 0, 0);
        }
        if (muted && mediaPlayer != null) {
            Log.v(TAG, "hideAds: restore volume: " + savedVolume);
            setMuted(false);
        }
    }

    /**
     * Tells the caller the playlist's new repeat type.
     */
    private void broadcastRepeatType(int repeatType) {
        if (registerBroadcastAction == null) {
            return;
        }
        Intent intent = new Intent(registerBroadcastAction);
        intent.putExtra("event", "set_repeat_type");
        intent.putExtra("repeat_type", repeatType);
        sendBroadcast(intent);
    }

    private void setPausedByUser(boolean paused) {
        pausedByUser = paused;
    }

    /**
     * Needs a status with a stream format and a liveState other than -1; otherwise the button is
     * left as it is.
     */
    private void updatePlayPauseVisibility() {
        PlaybackStatus status = currentStatus;
        if (status != null) {
            String format = status.streamFormat;
            if (format != null) {
                int liveState = status.liveState;
                // Examples: HLS with isLive true hides the button; HLS with isLive false and
                // liveState 1 hides it; HLS with isLive false and another liveState, or any
                // non-HLS format, shows it.
                if (liveState != -1) {
                    // Live HLS streams can't be paused
                    if (!isLive && liveState != 1 || !TextUtils.equals(format, "hls")) {
                        showPlayPauseButton = true;
                    }
                    else {
                        showPlayPauseButton = false;
                    }
                    if (binding != null) {
                        int visibility = View.VISIBLE;
                        if (!showPlayPauseButton) {
                            visibility = View.GONE;
                        }
                        else if (screenLocked) {
                            // A locked screen keeps the button's space but hides it.
                            visibility = View.INVISIBLE;
                        }
                        binding.playPauseButton.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Resuming goes through onContentResumeRequested, which also clears the ad state and may start
     * an unpause ad request.
     */
    private void hideCustomAds(boolean resumeContent) {
        customAdsLayout.setVisibility(View.GONE);
        if (resumeContent) {
            onContentResumeRequested(AdSource.CUSTOM_ADS);
        }
    }

    private void broadcastShuffle(boolean shuffle) {
        if (registerBroadcastAction == null) {
            return;
        }
        Intent intent = new Intent(registerBroadcastAction);
        intent.putExtra("event", "set_shuffle");
        intent.putExtra("shuffle", shuffle);
        sendBroadcast(intent);
    }

    /**
     * Detaching the listener is how seeking is locked: the bar can still move, but nothing seeks
     * or previews.
     */
    private void setSeekBarListenerEnabled(boolean enabled) {
        if (binding != null) {
            binding.seekBar.setOnSeekBarChangeListener(enabled ? seekBarListener : null);
        }
    }

    /**
     * Disabled by tune until the next Playing event calls onPlaybackStarted.
     */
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
    private long savedSpuDelay = 0;

    private TextView adClickButton;

    private View.OnLayoutChangeListener adSurfaceLayoutListener;
    private boolean adBreakActive;
    /**
     * Receives the chosen track id, or -1 when the choice could not be matched.
     */
    public interface IntValueListener {
        void onIntValue(int value);
    }

    /**
     * Does nothing until registerBroadcastAction is set. The Calendar travels as a Serializable extra.
     */
    private void sendSleepTimer(Calendar time) {
        if (registerBroadcastAction == null)
            return;

        Intent intent = new Intent(registerBroadcastAction);
        intent.putExtra("event", "set_sleep_timer");
        intent.putExtra("sleep_time", time);
        sendBroadcast(intent);
    }

    /**
     * Mode 0 turns hardware decoding off; modes 1 and 2 turn it on, and 1 also disables direct
     * rendering. Any other value, such as the -1 preference default, leaves the Media's own
     * default.
     */
    private void configureHwDecoder(Media m) {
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

    /**
     * Reports a changed preference to the caller.
     */
    private void sendPreferenceUpdate(String name, boolean value) {
        if (registerBroadcastAction == null)
            return;

        Intent intent = new Intent(registerBroadcastAction);
        intent.putExtra("event", "update_preference");
        intent.putExtra("pref_name", name);
        intent.putExtra("pref_value", value);
        sendBroadcast(intent);
    }
    private View infoOverlay;
    private View progressContainer;
    private View seekBarLeftPane;
    private View seekBarRightPane;
    protected boolean autoPlay2 = true;

    /**
     * A locked screen keeps the seek bar disabled regardless of the new value.
     */
    private void updateSeekable(boolean seekable) {
        EngineLog.debug("AS/Player", "updateSeekable: seekable=" + seekable);
        if(binding == null)
            return;

        if(!screenLocked)
            binding.seekBar.setEnabled(seekable);
    }

    /**
     * The URL comes from the tag startAdPlayback set on the button. Once a browser intent exists,
     * every IMA manager is destroyed and the ads are hidden, so the click ends the ad break;
     * without an intent nothing changes.
     */
    private void onAdClick() {
        EngineLog.log("AS/Player", "ads: click");
        String url = (String)adClickButton.getTag();

        if(url != null) {
            Intent intent = IxriTraEngineBaseApplication.getBrowserIntent(this, url, true);

            if(intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IxriTraEngineBaseApplication.startBrowserIntent(this, intent);

                for (AdsManager manager : adsManagers) {
                    manager.destroy();
                }

                adsManagers.clear();
                hideAds(AdSource.IMA_SDK);
            }
        }
    }

    /**
     * New media starts with zero delays, so saved delays are applied again on each start; 0 means
     * none saved.
     */
    private void applyPlaybackDelays() {
        if(this.savedAudioDelay != 0 && this.savedAudioDelay != mediaPlayer.getAudioDelay()) {
            mediaPlayer.setAudioDelay(this.savedAudioDelay);
        }
        if(this.savedSpuDelay != 0 && this.savedSpuDelay != mediaPlayer.getSpuDelay()) {
            mediaPlayer.setSpuDelay(this.savedSpuDelay);
        }
    }

    /**
     * The switch-player button is hidden while a remote client controls playback; otherwise it
     * shows only with an active current item.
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
     * Only the first manager, and only while it has a current ad, can be skipped.
     */
    private void skipAd() {
        AdsManager manager = getCurrentAdsManager();
        if(manager != null) {
            EngineLog.log("AS/Player", "ads: trigger skip");
            manager.skip();
        }
    }

    /**
     * Static text helper for the time view: shows 0 while an ad shows, otherwise newPosition
     * formatted.
     */
    public static void setTimeText(TextView view, VideoPlayerActivity videoPlayerActivity, long newPosition, int oldPosition) {
        long ad_time = 0;
        if (videoPlayerActivity.hasAds())
            ad_time = 0;
        else
            ad_time = newPosition;
        view.setText(NetworkTypes.formatTime(ad_time));
    }

    /**
     * Seeds the HUD from the player when the HUD is created; live items keep the values from
     * engine status.
     */
    private void updateProgressBars() {
        if(!isLive) {
            int position = (int) getPlayerTime();

            adsPosition.set(position);

            adsTotal.set(position);

            liveDuration.set(mediaPlayer.getLength());
        }
    }

    /**
     * Watches the ad surface frame; comparing enabled with whether a listener exists makes
     * repeated calls harmless.
     */
    @TargetApi(11)
    private void setLayoutListener(boolean enabled) {
        if (adSurfaceFrame != null && enabled != (adSurfaceLayoutListener != null)) {
            if (enabled) {
                adSurfaceLayoutListener = new View.OnLayoutChangeListener() {

                    private final Runnable relayout = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            // Removing and re-posting coalesces a burst of layout passes into one
                            // updateVideoLayout run.
                            handler.removeCallbacks(relayout);
                            handler.post(relayout);
                        }
                    };

                };
                adSurfaceFrame.addOnLayoutChangeListener(adSurfaceLayoutListener);
                updateVideoLayout();
            } else {
                adSurfaceFrame.removeOnLayoutChangeListener(adSurfaceLayoutListener);
                adSurfaceLayoutListener = null;
            }
        }
    }

    /**
     * Builds a fresh factory, settings and loader on each call, one per VAST tag request;
     * preloading is off, and each loaded manager is wired to this activity and appended to
     * adsManagers.
     */
    private void initAdsLoader() {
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
                final AdsManager adsManager = adsManagerLoadedEvent.getAdsManager();
                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        VideoPlayerActivity.this.onAdsManagerError(adsManager, adErrorEvent);
                    }
                });
                adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        VideoPlayerActivity.this.onAdsManagerEvent(adsManager, adEvent);
                    }
                });
                adsManager.init(renderingSettings);
                // Managers join in load order, so the first one loaded plays first.
                adsManagers.add(adsManager);
            }
        });
    }

    /**
     * The boost button shows only while an item is active.
     */
    private void updateBoostVisibility() {
        if(binding != null)
            binding.boostButton.setVisibility(hasActivePlayback() ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the window from following the system brightness to an explicit value. If the system
     * is on automatic and settings can be written, it turns the system to manual and records the
     * old system brightness for onDestroy to restore; if settings can't be written it returns
     * early and autoResume stays true, so the next gesture tries again.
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
            if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                if (ButtonStyler.canWriteSettings(this)) {
                    android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    restoreAutoBrightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                } else {
                    return;
                }
            } else if (brightness == 0.6f) {
                // With no window override and manual system mode, the system value 0..255 is
                // scaled to 0..1: 153 gives 0.6.
                brightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        layout.screenBrightness = brightness;
        getWindow().setAttributes(layout);
        // autoResume here marks that brightness has been taken over, so onBrightnessGesture calls
        // this method once.
        autoResume = false;
    }

    /**
     * Live content keeps running muted behind the ad; other content is paused.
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

    /**
     * The long is cast to int, so lengths above Integer.MAX_VALUE ms wrap.
     */
    public static void setSeekBarMax(SeekBar seekBar, long newMax) {
        seekBar.setMax((int) newMax);
    }

    private void updateTrackButtons() {
        if (binding != null) {
            binding.audioTracksButton.setVisibility(screenLocked ? View.GONE : View.VISIBLE);
            binding.audioTracksButton.setEnabled(mediaPlayer.getAudioTracksCount() > 0);
            binding.subtitlesButton.setVisibility(mediaPlayer.getSpuTracksCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only with a content player whose vout has views attached.
     */
    private boolean isVideoViewAttached() {
        return mediaPlayer != null &&
                mediaPlayer.getVLCVout().areViewsAttached();
    }

    /**
     * One AdPlayer per ad player lifetime; hideAdPlayer nulls it.
     */
    private void createAdPlayer() {
        if(adPlayer != null)
            return;

        adPlayer = new AdPlayer(this);
    }

    /**
     * Called after a user pause from togglePlayPause. Users without the no-ads flag always get
     * pause ads; others follow their preference.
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
            // The placement is switched to pause before the show check, and midroll inventory is
            // probed, even if no ad is then requested.
            adsWaterfall.setPlacement("pause", true);
            midrollFetched = adsWaterfall.hasInventory("unpause", "vast");
        }

        if(!showAds)
            return;

        requestNextAds();

        // With unpause VAST inventory and an engine API client, unpause tags are fetched now.
        // adPlaying set in the callback makes the next VAST ads count as midroll and keeps LOADED
        // from starting them at once; showInventory starts them on unpause.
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
                    new ResultCallback<RequestAdsResponse>() {
                        @Override
                        public void onSuccess(RequestAdsResponse result) {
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
     * Stores the text as remoteClientId and refreshes the switch-player button.
     */
    private void setOverlayText(String text) {
        remoteClientId = text;
        updateOverlayVisibility();
    }

    /**
     * The waterfall learns how many VAST tags exist; null tags count as 0.
     */
    private void initAdsListeners() {
        if(adsWaterfall != null) {
            adsWaterfall.setVastTagsCount(vastTags == null? 0 : vastTags.length);
        }
    }

    /**
     * Reattaching after onStop detached the views requires detaching first if they are still
     * attached. Removing the callback before adding it keeps one registration.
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

    /**
     * Example for IMA: with two managers left the ads stay on screen; when the last one asks to
     * resume, hideAds runs and content plays.
     */
    private void onContentResumeRequested(AdSource adSource) {
        String placement = adsWaterfall == null? null : adsWaterfall.getPlacement();

        EngineLog.log("AS/Player", "onContentResumeRequested: source=" + adSource + " placement=" + placement);

        boolean hide = false;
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
            // adsRequestPending is flagged instead and play() still runs.
            boolean playAfterAd = true;
            if (TextUtils.equals(placement, "pause")) {
                if(started && !adsMuteOverride) {
                    playAfterAd = !onContentUnpaused();
                }
                else {
                    adsRequestPending = true;
                }
            }

            if(playAfterAd)
                play();
        }
    }

    /**
     * Player volume above 100 is amplification, converted to stream steps: with maxVolume 15 and
     * player volume 120, round(120 * 15 / 100 - 1) is 17, clamped to 15, and adjustVolume(15)
     * drops the player back to 100%. Otherwise the stream goes one step down, not below 0.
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
    private int exitAction;
    private int pendingVolume;
    private boolean adsRequestPending = false;

    private int orientationBackup;
    private int orientation;
    private int orientationState = -2;
    /**
     * Cached VLC bridge value written back to the system brightness setting in onDestroy; -1 means
     * nothing to restore.
     */
    private int hwDecoderMode;

    private long savedAudioDelay = 0;
    private int restoreAutoBrightness = -1;

    /**
     * Non-VAST ads, and VAST outside unpause, need the activity started and not stopped
     * (adsMuteOverride is set between onStop and onStart); canShowLegacyAd calls this with two
     * nulls and gets only that test.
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
     * Returns true when the waterfall accepted an unpause request, meaning an ad will cover the
     * content and the caller must not resume playback itself.
     */
    private boolean onContentUnpaused() {
        EngineLog.log("AS/Player", "onContentUnpaused");

        if (!canInitAds())
            return false;

        IxriTraEngineBaseApplication.getInstance().logAdRequestUnpause();

        if(adsWaterfall != null) {
            adsWaterfall.setPlacement("unpause");
            return requestNextAds();
        }

        return false;
    }

    /**
     * Stored so a LibVLC created later by initLibVlc gets the same user agent.
     */
    private void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        if(libVlc != null) {
            libVlc.setUserAgent(this.userAgent, this.userAgent);
        }
    }

    /**
     * With muted set, this toggles mute instead of changing the volume.
     */
    private void increaseVolume() {
        if (muted) {
            toggleMute();
        } else {
            int vol;
            // Below the stream maximum it raises one step; at the maximum it derives a step from
            // the player volume, but the clamp below keeps every result at or under maxVolume, so
            // keys never enter amplification.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < maxVolume) {
                vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
            } else {
                vol = Math.round(mediaPlayer.getVolume() * maxVolume / 100f + 1);
            }
            vol = Math.min(Math.max(vol, 0), maxVolume);
            adjustVolume(vol);
        }
    }

    /**
     * The stub inflates on the first call; after that findViewById no longer finds it, so later
     * calls return without work.
     */
    @SuppressLint("RestrictedApi")
    private void initOverlayViews() {
        ViewStubCompat overlayStub = (ViewStubCompat)findViewById(R.id.player_info_stub);
        if(overlayStub != null) {
            overlayStub.inflate();
            messageText = (TextView) findViewById(R.id.player_overlay_textinfo);
            infoOverlay = findViewById(R.id.player_overlay_info);
            progressContainer = findViewById(R.id.verticalbar);
            seekBarLeftPane = findViewById(R.id.verticalbar_progress);
            seekBarRightPane = findViewById(R.id.verticalbar_boost_progress);
        }
    }

    private TextView messageText;

    private boolean isAudioTrackSelected = false;
    private boolean hasMenu = false;
    private boolean hasPlaylist;
    private float initialTouchY;
    private boolean resumed;
    protected boolean finished = false;
    private boolean adRequested = false;
    private boolean playlistVisible = false;
    private long lastDoubleTapTime = -1;
    private long lastMediaTime = -1;

    /**
     * Registers preroll, pause and close interstitials with their listeners. Preferences apply
     * only to users with the no-ads flag, and showOnlyPreloadedInterstitial turns the preroll off.
     * Throws if the ad manager or waterfall is missing.
     */
    private void initInterstitialAds() {
        if(adManager == null) {
            throw new IllegalStateException("missing ad manager");
        }
        if(adsWaterfall == null) {
            throw new IllegalStateException("missing waterfall");
        }

        boolean showPreroll = true;
        boolean showPause = true;
        boolean showClose = true;

        if(canPlayAudio()) {
            showPreroll = AdPreferences.showInterstitialPreroll(this);
            showPause = AdPreferences.showInterstitialPause(this);
            showClose = AdPreferences.showInterstitialClose(this);
        }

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
                                // After the preroll interstitial closes, a fullscreen request is
                                // tried (loop, forced VAST, no logging); only if that is refused
                                // does content resume.
                                if(!requestAds(true, true, true, false)) {
                                    onContentResumeRequested(AdSource.INTERSTITIAL_AD);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            EngineLog.info(TAG, "ads:event:interstitial:preroll:onAdFailedToLoad: errorCode=" + errorCode);
                            // Continue waterfall here
                            adsWaterfall.onInventoryFailed("admob_interstitial_preroll");

                            // While started, a failed preroll retries after admobInterval ms; 0
                            // disables the retry.
                            if(started && admobInterval > 0) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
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
                            adsWaterfall.onInventoryLoaded("admob_interstitial_preroll");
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
            // A disabled preroll still reports failure so the waterfall moves to its next
            // inventory.
            adsWaterfall.onInventoryFailed("admob_interstitial_preroll");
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
                                // Content resumes first, then the next pause interstitial starts
                                // loading.
                                onContentResumeRequested(AdSource.INTERSTITIAL_AD);
                                loadInterstitialAdPause();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            EngineLog.info(TAG, "ads:event:interstitial:pause:onAdFailedToLoad: errorCode=" + errorCode);
                            adsWaterfall.onInventoryFailed("admob_interstitial_pause");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            EngineLog.info(TAG, "ads:event:interstitial:pause:onAdLeftApplication");
                        }

                        @Override
                        public void onAdLoaded() {
                            EngineLog.info(TAG, "ads:event:interstitial:pause:onAdLoaded");
                            adsWaterfall.onInventoryLoaded("admob_interstitial_pause");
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
                            // Closing the close interstitial completes the exit that onBackPressed
                            // delayed.
                            exitToMain();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            EngineLog.info(TAG, "ads:event:interstitial:close:onAdFailedToLoad: errorCode=" + errorCode);
                            adsWaterfall.onInventoryFailed("admob_interstitial_close");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            EngineLog.info(TAG, "ads:event:interstitial:close:onAdLeftApplication");
                        }

                        @Override
                        public void onAdLoaded() {
                            EngineLog.info(TAG, "ads:event:interstitial:close:onAdLoaded");
                            adsWaterfall.onInventoryLoaded("admob_interstitial_close");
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

        // The preroll is loaded only when the waterfall says this inventory should show for the
        // preroll placement.
        if(showPreroll && adsWaterfall.shouldShow("preroll", "admob_interstitial_preroll")) {
            showPrerollInterstitial();
        }

        final boolean finalShowPause = showPause;
        final boolean finalShowClose = showClose;
        // Pause and close units load 2 s later, after the preroll request.
        handler.postDelayed(() -> {
            showInterstitialAds(finalShowPause, finalShowClose);
        }, 2000);
    }

    /**
     * Clearing closeAdPending stops updateStatusText from showing the exit spinner and
     * closeAdIfActive from firing.
     */
    private void exitToMain() {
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

    /**
     * Applies to this window only; saveScreenBrightness is what changes the system setting.
     */
    private void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Resets the ad player to its own scaling; the size arguments are not read.
     */
    private void resetVlcScale(int width, int height) {
        if (adMediaPlayer != null) {
            adMediaPlayer.setAspectRatio(null);
            adMediaPlayer.setScale(0.0f);
        }
    }

    /**
     * Loads the native libraries once per LibVLC; a load failure is toasted and thrown as
     * IllegalStateException, which stops the caller.
     */
    private void initLibVlc() {
        if(libVlc == null) {
            AppLogger.log(TAG, "initLibVlc: ua=" + userAgent);
            if (!VlcLoader.loadLibraries(this)) {
                Log.e(TAG, VlcLoader.getErrorMessage());
                IxriTra.toast(VlcLoader.getErrorMessage());
                throw new IllegalStateException("LibVLC initialisation failed: " + VlcLoader.getErrorMessage());
            }
            libVlc = new LibVLC(this, getLibVlcOptions());
            if (userAgent != null) {
                libVlc.setUserAgent(userAgent, userAgent);
            }
        }
    }

    /**
     * Posted through runOnPlayer, so before the manager connects it waits in pendingActions.
     */
    private void requestPrerollAds() {
        runOnPlayer(() -> {
            // A preroll is requested only while the item is not yet active, and VAST is tried
            // first.
            if (!hasActivePlayback() && canInitAds()) {
                if (adsEnabled && adsWaterfall != null) {
                    adsWaterfall.setPlacement("preroll", true);
                    adsWaterfall.setPriorityInventory("vast");
                }

                IxriTraEngineBaseApplication.getInstance().logAdRequestPreroll();

                requestNextAds();
            }
        }, true);
    }

    /**
     * Returns false when ads are disabled, no playlist or item exists, or the item is not P2P;
     * this gates every ad request in the class.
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
        // Lays out the ad surface; resetAspectRatio does the same for the content surface with
        // aspect modes.
        if (adMediaPlayer == null)
            return;

        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        if (screenWidth * screenHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        adMediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Unknown video size or picture-in-picture fills the window, and libVLC scales inside the
        // surface.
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

        // A surface still at MATCH_PARENT from the branch above has libVLC's scaling cleared
        // before it gets an exact size.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            adMediaPlayer.setAspectRatio(null);
            adMediaPlayer.setScale(0);
        }

        double displayWidth = screenWidth, displayHeight = screenHeight;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        // Width and height are swapped when the decor view's shape disagrees with the recorded
        // orientation, so the longer side always follows orientation.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            displayWidth = screenHeight;
            displayHeight = screenWidth;
        }

        // compute the display aspect ratio
        double aspectRatio;

        // Example: 720x576 visible with SAR 16:15 gives 720 * 16 / 15 / 576 = 1.333; square pixels
        // give width over height.
        if (sarDen == sarNum)
            aspectRatio = videoVisibleWidth / (double) videoVisibleHeight;
        else
            aspectRatio = videoVisibleWidth * (double) sarNum / sarDen / videoVisibleHeight;

        // Example: a 1920x1080 window and a 4:3 video: 1.777 is not below 1.333, so the width
        // becomes 1080 * 1.333 = 1440, a pillarboxed 1440x1080 frame.
        if (displayWidth / displayHeight < aspectRatio)
            displayHeight = displayWidth / aspectRatio;
        else
            displayWidth = displayHeight * aspectRatio;

        // set display size
        lp.width = (int) Math.ceil(videoWidth * displayWidth / videoVisibleWidth);
        // The surface covers the full decoded frame: a 1920x1088 frame with 1080 visible rows gets
        // height ceil(1088 * 1080 / 1080) = 1088, so the padding rows spill past the floor-sized
        // parent frame.
        lp.height = (int) Math.ceil(videoHeight * displayHeight / videoVisibleHeight);
        surfaceView.setLayoutParams(lp);

        ViewGroup.LayoutParams lpParent = adSurfaceFrame.getLayoutParams();
        lpParent.width = (int) Math.floor(displayWidth);
        lpParent.height = (int) Math.floor(displayHeight);
        adSurfaceFrame.setLayoutParams(lpParent);

        surfaceView.invalidate();
    }

    /**
     * Runs on every showOverlay, but only the first call finds the stub and does the work.
     * updateProgressBars fills the observables before they are bound, so the HUD opens with
     * current values.
     */
    @SuppressLint("RestrictedApi")
    @TargetApi(17)
    private void setupHud() {
        PlayerHudBinding binding;
        ViewStubCompat hudStub = (ViewStubCompat) findViewById(R.id.player_hud_stub);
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
            // Phones and TVs get a full-width progress container; tablets that are not TVs get it
            // centered.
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

            alignOverlayRules();

            updatePlayButton();
            updateSeekable(canSeek());
            setSeekBarListenerEnabled(isSeekAllowed());
            setControlsEnabled(true);
            setupPlaylist();
            updateTrackButtons();
            updateBoostVisibility();
        }
    }

    /**
     * Paused offers stop and play to the media session.
     */
    private void updatePlaybackStatePaused() {
        if(mediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, getPlayerTime(), getSpeed());
            stateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    /**
     * Shows the action bar unless an ad is on screen.
     */
    private void hideActionBarIfNeeded() {
        if (!adsShowing) {
            actionBar.show();
        }
    }

    /**
     * Brightness is kept between 0.01 and 1: 0.5 plus 0.1 gives 0.6, shown as 60%.
     */
    private void adjustBrightness(float change) {
        float brightness = Math.min(Math.max(getWindow().getAttributes().screenBrightness + change, 0.01f), 1f);
        setScreenBrightness(brightness);
        float progress = Math.round(brightness * 100);
        showVolumeOverlay(getString(R.string.brightness) + "\n" + (int) progress + "%", 1000, (int) progress, 100);
    }

    /**
     * Stopped offers only play.
     */
    private void updatePlaybackStateStopped() {
        if(mediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, getPlayerTime(), getSpeed());
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    /**
     * For IMA ads, a left padding of 9999 px on the content frame pushes the content surfaces out
     * of sight; hideAds sets it back to 0.
     */
    private void showAds(AdSource source) {
        Log.v(TAG, "ads:event:showAds");
        hideAdOverlay();
        adsShowing = true;
        adSource = source;
        if (source == AdSource.IMA_SDK) {
            if (!useCustomAdPlayer) {
                adContainer.setVisibility(View.VISIBLE);
            }
            adsFrame.setPadding(9999, 0, 0, 0);
        }
    }

    /**
     * Called by resetAspectRatio only when the video size is still unknown, to set libVLC's own
     * scale or ratio against the window size.
     */
    private void applyAspectRatio(int width, int height) {
        switch (aspectMode) {
            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1:
            case 2:
                IMedia.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                if (videoTrack == null) {
                    return;
                }
                // Track orientations 5 and 6 are treated as portrait, which swaps width and height
                // below.
                boolean isPortrait = videoTrack.orientation == 5 || videoTrack.orientation == 6;

                if (aspectMode == 1) {
                    int trackWidth = videoTrack.width;
                    int trackHeight = videoTrack.height;

                    if (isPortrait) {
                        int tmp = trackHeight;
                        trackHeight = trackWidth;
                        trackWidth = tmp;
                    }

                    float sourceWidth = videoTrack.sarNum != videoTrack.sarDen
                            ? trackWidth * videoTrack.sarNum / videoTrack.sarDen
                            : trackWidth;
                    float sourceHeight = trackHeight;

                    float screenWidth = width;
                    float screenHeight = height;

                    float sourceAR = sourceWidth / sourceHeight;
                    float screenAR = screenWidth / screenHeight;

                    // Mode 1 scales to cover: a 1920x1080 window (1.777) and a 1440x1080 source
                    // (1.333) give 1920 / 1440 = 1.333, cropping top and bottom.
                    float scale = screenAR >= sourceAR ? screenWidth / sourceWidth : screenHeight / sourceHeight;
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else  {
                    // Mode 2 forces the window's ratio, for example "1920:1080", stretching the
                    // picture.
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
            case 5: //Original
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
        }
    }

    /**
     * Needs the HUD and more than one item; trackAdapter becoming non-null is what
     * onPlaylistUpdated checks.
     */
    private void setupPlaylist() {
        if(binding == null)
            return;
        if(playlist.size() <= 1)
            return;

        hasPlaylist = true;
        trackAdapter = new PlaylistMenu(VideoPlayerActivity.this, playlist, playlistView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playlistView.setLayoutManager(layoutManager);
        playlistView.setHasFixedSize(true);
        playlistToggle.setVisibility(View.VISIBLE);
        binding.nextButton.setVisibility(View.VISIBLE);
        binding.prevButton.setVisibility(View.VISIBLE);
        binding.playlistContainer.setVisibility(View.VISIBLE);
        binding.playlistDivider.setVisibility(View.VISIBLE);
        playlistToggle.setOnClickListener(this);

        // Swiping an entry removes it and dragging reorders the playlist.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            //Called when a user swipes left or right on a ViewHolder
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.getLayoutPosition();
                trackAdapter.removeItem(position);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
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

    /**
     * Runs on every Playing event, including resume after a pause.
     */
    private void onPlaybackStarted() {
        setTunnelingActive(true);
        applyPlaybackDelays();
        updatePausable(true);
        updatePlayButton();
        if(mediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, getPlayerTime(), getSpeed());
            stateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
        MediaItem mi = getCurrentMedia();
        if(!isLive) {
            liveDuration.set(mediaPlayer.getLength());
            if (mi != null) {
                mi.setDuration(mediaPlayer.getLength());
            }
        }
        // The one-shot start position is sought now that the length is known, then cleared so
        // later resumes do not jump back.
        if(playFromTime != -1) {
            EngineLog.info(TAG, "seek on start: time=" + playFromTime);
            updateTimeFromLength(playFromTime);
            playFromTime = -1;
        }
        // Message 1 hides the controls 4 s after playback starts.
        handler.sendEmptyMessageDelayed(1, 4000);
        applyPendingTracks();
        // The preroll request happens once per playback; newPlayback clears adRequested.
        if (!adRequested) {
            adRequested = true;
            requestPrerollAds();
        }
        if(mi != null) {
            broadcastPlaybackStarted(mi);
        }
    }
	private boolean bonusAdsEnabled;
	private float initialTouchX;
	private ViewGroup touchArea;
	private boolean showTvUi;
	private boolean audioDigitalOutputEnabled;
	/**
	 * Orientation requested by the caller's screen_orientation extra; 99 is the default, and 100
	 * makes lockOrientation and unlockScreen leave the orientation alone.
	 */
	private int lockedOrientation = 99;
	private View.OnLayoutChangeListener surfaceLayoutListener;
	private View keepScreenView;
	private View.OnLayoutChangeListener layoutChangeListener;
	private ArrayList<String> vlcOptions = null;
	private int lastEngineState = 0;
	protected long lastGoLiveTime = 0L;
	protected boolean playbackRequested = false;
	protected boolean firstStart = true;
	private boolean controlsEnabled = true;
	protected String productKey = null;
	private long lastUpdateTime = 0L;
	private boolean isLocked = false;
	private boolean adsShown = false;
	private boolean firstResume = true;
	private long seekStartTime = -1L;
	private long seekTargetTime = -1L;

	/**
	 * Lays out the content and subtitle surfaces for aspectMode, recomputed on video layout
	 * changes, frame layout changes and PiP switches.
	 */
	@TargetApi(17)
	private void resetAspectRatio() {
		int maxWidth = getWindow().getDecorView().getWidth();
		int maxHeight = getWindow().getDecorView().getHeight();

		if(maxWidth * maxHeight == 0) {
			Log.e("AS/Player", "Invalid surface size");
			return;
		}

		// libVLC gets the full window size even when the surface ends up smaller.
		if(mediaPlayer != null) {
			IVLCVout vlcOut = mediaPlayer.getVLCVout();
			vlcOut.setWindowSize(maxWidth, maxHeight);
		}

		SurfaceView surface = this.playerSurface;
		SurfaceView subtitlesSurface = this.subtitlesSurface;
		FrameLayout adsFrame = this.adsFrame;
		ViewGroup.LayoutParams lp = surface.getLayoutParams();

		// sanity check
		if (videoWidth * videoHeight == 0 || isInPictureInPictureMode()) {
			lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			surface.setLayoutParams(lp);
			lp = adsFrame.getLayoutParams();
			lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			adsFrame.setLayoutParams(lp);

			// set our own aspect ratio to full screen
			if(mediaPlayer != null && videoWidth * videoHeight == 0) {
				applyAspectRatio(maxWidth, maxHeight);
			}

			return;
		}

		// use libVLC aspect ratio
		if (mediaPlayer != null
                && lp.width == lp.height
                && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			mediaPlayer.setAspectRatio(null);
			mediaPlayer.setScale(0);
		}

		// get real surface size
		int width = maxWidth, height = maxHeight;
		// Width and height follow orientation, as in updateVideoLayout.
		boolean portrait = this.orientation == Configuration.ORIENTATION_PORTRAIT;
		if ((maxWidth > maxHeight && portrait) ||
				(maxWidth < maxHeight && !portrait)) {
			width = maxHeight;
			height = maxWidth;
		}

		double scaledWidth, ar, vw;
		if(sarDen == sarNum) {
			scaledWidth = videoVisibleWidth;
			ar = ((double)videoVisibleWidth) / (double)videoVisibleHeight;
		} else {
			scaledWidth = videoVisibleWidth * ((double)sarNum) / (double)sarDen;
			ar = scaledWidth / this.videoVisibleHeight;
		}

		double dw = width, dh = height;

		double dar = dw / dh;

		// Examples on a 1920x1080 window with a 4:3 video: mode 0 gives 1440x1080 (fit inside);
		// mode 1 gives 1920x1440 (cover, cropped); mode 4 and 3 fit a 4:3 or 16:9 box; mode 5 uses
		// the visible size as is. Mode 2 has no case, so the box stays the window size and the
		// picture stretches.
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

		// As in updateVideoLayout, the surface covers the full decoded frame while the parent
		// frame uses the visible box.
		int wid = (int) Math.ceil(videoWidth * dw / (double)videoVisibleWidth);
		int hei = (int) Math.ceil(videoHeight * dh / (double)videoVisibleHeight);

		// set display size
		lp.width  = wid;
		// The subtitle surface gets the same size so subtitles line up with the picture.
		lp.height = hei;
		surface.setLayoutParams(lp);
		subtitlesSurface.setLayoutParams(lp);

		lp = adsFrame.getLayoutParams();
		lp.width  = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		adsFrame.setLayoutParams(lp);

		surface.invalidate();
		subtitlesSurface.invalidate();
	}

	/**
	 * currentStreamId is kept only while a client is set, but the manager is told in both cases,
	 * so a cleared client reaches the engine too.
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
	 * A disconnect of some other client leaves the current one alone.
	 */
	private void onRemoteControlDisconnected(String clientId, String deviceId) {
        Log.d("AS/Player", "remote control disconnected: id=" + clientId + " device_id=" + deviceId + " current=" + remoteClientId);
        if(TextUtils.equals(clientId, remoteClientId)) {
            setCurrentRemoteClient(null, null);
        }
    }

	/**
	 * A checked box that is visible records that bonus ads were shown; content resumes only when
	 * the waterfall is not empty.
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
	 * The stored answer is true only after "yes", so a user who said "no" is asked again on the
	 * next start. "No" or cancel finishes the activity.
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
	 * Loads a rewarded video for the preroll. It returns early when the playback queue is empty,
	 * and users with the no-ads flag need bonus ads allowed.
	 */
	private void loadAdMobBanner() {
		if(adManager == null) {
			throw new IllegalStateException("missing ad manager");
		}

		if(!canPlayNext()) {
			return;
		}
		if(canPlayAudio() && !AdPreferences.isBonusAdsAllowed(this)) {
			return;
		}

		// A true result is reported to the waterfall as loaded, false as requested; its listener
		// reports the outcome later.
		if(adManager.loadRewardedAd(this, adManager.getRewardedUnitId(), new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				EngineLog.log("AS/Player", "ads:event:rv:preroll:onRewardedVideoAdLoaded");
				adsWaterfall.onInventoryLoaded("admob_rv");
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
					if(TextUtils.equals(adsWaterfall.getPlacement(), "preroll")) {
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
				adsWaterfall.onInventoryFailed("admob_rv");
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
			adsWaterfall.onInventoryLoaded("admob_rv");
		}
		else {
			adsWaterfall.onInventoryRequested("admob_rv");
		}
	}

	/**
	 * Called from onCreate and onNewIntent. With the VLC bridge, resume, digital output and audio
	 * output come from the intent, otherwise from shared preferences.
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

		// A non-numeric orientation extra falls back to 99.
		String orientationExtra = intent.getStringExtra("screen_orientation");
		if(orientationExtra != null) {
			try {
				lockedOrientation = Integer.valueOf(orientationExtra);
			}
			catch(NumberFormatException e) {
				lockedOrientation = 99;
			}
		}
	}

	/**
	 * Pairs with enableTouchControls: clears keep-screen-on, drops the wake lock and layout
	 * listener, and detaches the touch handler; onStop calls it.
	 */
	@TargetApi(11)
	private void releaseTouchControls() {
		if (keepScreenView != null) {
			keepScreenView.setKeepScreenOn(false);
		}
		updateWakeLock(false);
		setLayoutListenerEnabled(false);
		touchArea.setOnTouchListener(null);
	}

	/**
	 * Touches on the root view go to onTouchEvent, and the return value true consumes them all.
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

		setLayoutListenerEnabled(true);

		if (keepScreenView != null) {
			keepScreenView.setKeepScreenOn(true);
		}
	}

	/**
	 * Created once per LibVLC; options set here come from readIntentExtras.
	 */
	private void createMediaPlayer() {
		if(mediaPlayer != null) {
			return;
		}
		EngineLog.log("AS/Player", "createMediaPlayer: aout=" + audioOutput + " digital=" + audioDigitalOutputEnabled);

		mediaPlayer = new MediaPlayer(loadLibVlc());
		mediaPlayer.setEventListener(vlcEventListener);

		mediaPlayer.setAudioDigitalOutputEnabled(audioDigitalOutputEnabled);
		if(audioOutput != null) {
			mediaPlayer.setAudioOutput(audioOutput);
		}
	}

    /**
     * New tags restart the cursor and the ad count, and existing managers are destroyed so none of
     * them plays an old tag.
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
     * Runs on the UI thread from engineStatusListener.
     */
    private void processEngineStatus(final PlaybackStatus status) {
        setEngineStatus(status);
        lastEngineState = status.engineState;

        liveRange = status.liveRange;
        // The live bar shows only for HTTP output with a live range.
        if(liveRange == null) {
            showLiveContainer(false);
        }
        else if (!TextUtils.equals(status.outputFormat, "http")){
            showLiveContainer(false);
        }
        else {
            showLiveContainer(true);

            PlaybackStatus.LiveRange range = status.liveRange;
            // All five range values must be known (-1 means unknown). Example: first 100, last
            // 160, position 150, timestamps 1000 to 1600 give length 60, position 50 and adsTotal
            // -600000.
            if (range.first != -1
                    && range.last != -1
                    && range.position != -1
                    && range.lastTimestamp != -1
                    && range.firstTimestamp != -1) {
                int bufferLength = range.lastTimestamp - range.firstTimestamp;
                int liveLength = range.last - range.first;
                int livePosition = range.position - range.first;
                long sinceLastSeek = new Date().getTime() - lastSeekTime;

                boolean seeking = controlsVisible || (binding != null && binding.seekBar.hasFocus());

                // Updates pause while the user seeks and for 5 s after a seek or goLive, so the
                // bar does not jump back before the engine catches up.
                if(!seeking && sinceLastSeek > 5000) {
                    liveDuration.set(liveLength);
                    adsPosition.set(livePosition);
                    // For some reason need double increment to update progressbar
                    // Otherwise live rewind bar might not update sometimes.
                    if(binding != null && adsPosition.get() != binding.seekBar.getProgress()) {
                        adsPosition.set(livePosition - 1);
                        adsPosition.set(livePosition);
                    }
                    adsTotal.set(-bufferLength * 1000);
                }

                // The live button keeps the color set by doSeek or goLive for 5 s.
                if(binding != null && new Date().getTime() - lastGoLiveTime > 5000) {
                    if (status.liveRange.isLive) {
                        ButtonStyler.setDrawableRes(binding.liveButton, R.drawable.button_live_blue);
                        binding.liveButton.setTextColor(getResources().getColor(R.color.live_status_yes));
                    } else {
                        ButtonStyler.setDrawableRes(binding.liveButton, R.drawable.button_live_yellow);
                        binding.liveButton.setTextColor(getResources().getColor(R.color.live_status_no));
                    }
                }
            }
        }

        if(binding != null) {
            // The stream selector shows only for HTTP output with a valid current index; names
            // longer than 6 characters get a smaller font.
            if(status.streams.size() > 0 && TextUtils.equals(status.outputFormat, "http")) {
                if(status.currentStreamIndex >= 0 && status.currentStreamIndex < status.streams.size()) {
                    showStreamSelectorContainer(true);
                    String title = status.streams.get(status.currentStreamIndex).getName();
                    binding.streamSelectorButton.setText(title);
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
	 * With autoPlay false the progress row stays gone; the bonus button is gone unless bonus ads
	 * are enabled, and ad info shows only during an ad break.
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

		if(adBreakActive) {
			binding.adInfoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			binding.adSkipButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * LibVLC must exist before the MediaPlayer. playbackCallbacks.start connects asynchronously
	 * and later triggers playbackConnectionListener.onConnected; the receiver registered here is
	 * unregistered in internalStop.
	 */
	private void internalStart() {
		EngineLog.log("AS/Player", "internalStart");

		started = true;

		broadcastPlayerStarted();

		initLibVlc();

		createMediaPlayer();

		playbackCallbacks.start();

        mediaSessionBinder.bind();

		IntentFilter intentFilter = new IntentFilter("org.ixritra.broadcast.app_in_background");
		intentFilter.addAction(SLEEP_INTENT_ACTION);
		registerReceiver(stopReceiver, intentFilter);

		ButtonStyler.setViewVisibility(infoOverlay, View.INVISIBLE);

		if(adsEnabled) {
			AdManager.start(this);
		}
	}

	/**
	 * Null after release, so loadLibVlc builds a new one on demand.
	 */
	private void releaseLibVlc() {
		EngineLog.log("AS/Player", "releaseLibVlc");
		if (libVlc != null) {
			libVlc.release();
			libVlc = null;
		}
	}

	/**
	 * Shows the custom ad layout over paused content; the "don't show again" box appears only for
	 * users with the no-ads flag.
	 */
	private boolean canShowLegacyAd() {
		if (canShowAds(null, null)) {
			onContentPauseRequested(AdSource.CUSTOM_ADS);

			if (canPlayAudio()) {
				bonusCheckBox.setVisibility(View.VISIBLE);
			} else {
				bonusCheckBox.setVisibility(View.GONE);
			}
			customAdsLayout.setVisibility(View.VISIBLE);

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The started flag makes a second call, for example onDestroy after onStop, do nothing.
	 */
	private void internalStop() {
		boolean finishing = isFinishing();
		EngineLog.log("AS/Player", "internalStop: started=" + started + " isFinishing=" + finishing);

		if (!started) {
			return;
		}

		started = false;
		broadcastPlayerStopped();

		// IMA managers, the ad player and the ad manager are torn down together.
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

		// A finishing activity releases the player; otherwise the engine gets a 60 s idle timeout.
		if(finishing) {
			needReleasePlayer = true;
		}
		else {
			if (playbackManager != null) {
                playbackManager.setIdleTimeout(60);
            }
		}

		// Clearing the intent while locked means a later initPlayback takes its restore branch.
		if(screenLocked) {
			setIntent(new Intent());
		}
		// stopPlayer passes the release flag as the stop-engine-session flag, so only a finishing
		// activity stops the engine session here.
		stopPlayer(needReleasePlayer);

		if (playbackManager != null) {
            playbackManager.setPlayerActive(false);
			playbackManager.removeEngineStatusListener(engineStatusListener);
			playbackManager.removeCallback(this);
        }

		if(remoteClientId != null) {
			discoveryServer.setClientActive(remoteClientId, true);
		}

		apiClient = null;

		// On finish the preroll and pause events are reported, and close too unless a close ad is
		// still pending.
		if(finishing && adsEnabled) {
			if(adManager != null) {
				adManager.reportEvent("preroll");
				adManager.reportEvent("pause");
				if (!closeAdPending) {
					adManager.reportEvent("close");
				}
			}
		}

		// Releases the player and LibVLC in every case; internalStart builds them again.
		stopPlayback();

		discoveryServer.stop();
		// Calls the disconnect callback directly, so the engine listener is removed even if the
		// service's own disconnect does not arrive.
		playbackConnectionListener.onDisconnected();

		playbackCallbacks.stop();
        mediaSessionBinder.unbind();
	}

	/**
	 * Nulling it makes createMediaPlayer build a new one.
	 */
	private void releaseMediaPlayer() {
		EngineLog.log("AS/Player", "releaseMediaPlayer");
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

    protected int adRequestsFailed = 0;

    private float initialVolume;
    protected TextView debugInfoText;
    private AlertDialog activeDialog;

    private boolean invertVolumeGesture;

    AdSettings adLimits = new AdSettings();
    private int displayWidth;

    /**
     * Debug text for the status panel; a null status shows "status: null".
     */
    private void applyEngineStatus(PlaybackStatus status) {
        StringBuilder builder = new StringBuilder(100);
        if(status == null) {
            builder.append("status: null");
        }
        else {
            builder.append("status: ");
            builder.append(status.state);

            builder.append("\npeers: ");
            builder.append(status.peers);

            builder.append("\ndl: ");
            builder.append(status.downloadRate);

            builder.append("\nul: ");
            builder.append(status.uploadRate);

            builder.append("\nlive: ");
            builder.append(status.live);

            builder.append("\noutput: ");
            builder.append(status.outputFormat);

            builder.append("\ndebug: ");
            builder.append(status.debugLevel);

            if(status.debugLevel > 0) {
                builder.append("\ninet: ");
                builder.append(status.inet);
            }

            builder.append("\nauth: ");
            builder.append(getAuthStatus());

            if (status.liveRange != null) {
                builder.append("\npos: ");
                builder.append(status.liveRange.position);

                builder.append("/");
                builder.append(status.liveRange.last);
            }

            MemoryInfo memory = status.memory;
            if (memory == null) {
                memory = NetworkTypes.getMemoryInfo(this);
            }
            if (memory != null) {
                // Example: 1.5 GB used of 3 GB gives 50%; a total of 0 prints -1.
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

    /**
     * Fades out the info overlay only if it is visible.
     */
    private void hideOverlay() {
        if(infoOverlay != null && infoOverlay.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            infoOverlay.startAnimation(animation);
            ButtonStyler.setViewVisibility(infoOverlay, View.INVISIBLE);
        }
    }

    /**
     * Active makes the window fullscreen and low-profile; devices without a touchscreen also hide
     * navigation, immersively where supported. Inactive on an unlocked screen shows the action bar
     * and leaves fullscreen.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAdViewActive(boolean active) {
        if (!active && !screenLocked) {
            hideActionBarIfNeeded();
        }
        else {
            hideActionBar();
        }
        int navbar = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!active && !screenLocked) {
            hideActionBarIfNeeded();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            navbar |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (!DeviceCapabilities.get(this).hasTouchScreen()) {
                navbar |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (AndroidUtil.isKitKatOrLater) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        }
        // Navigation flags are added only on devices with a navigation bar.
        if (DeviceCapabilities.get(this).hasNavigationBar()) {
            visibility |= navbar;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * Clears the cache for the given track type only; other types keep theirs.
     */
    private void resetTracks(int type) {
        switch (type) {
            case IMedia.Track.Type.Audio:
                audioTracks = null;
                break;
            case IMedia.Track.Type.Text:
                subtitleTracks = null;
                break;
        }
        updateTrackButtons();
    }

    /**
     * Plain request: no loop, no forced VAST, logged, not the playlist variant.
     */
    private boolean requestNextAds() {
        return requestAds(false, false, false, false);
    }

    /**
     * Plain messages hide the volume bar that showVolumeOverlay uses.
     */
    private void showAspectMessage(int messageId, int duration) {
        initOverlayViews();

        ButtonStyler.setViewVisibility(progressContainer, View.GONE);
        ButtonStyler.setViewVisibility(infoOverlay, View.VISIBLE);

        messageText.setText(messageId);
        // message 3 hides the info overlay after the given duration
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, duration);
    }

    /**
     * Cancels a pending ad playback timeout.
     */
    private void cancelPlaybackTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
    }

    private boolean hasActivePlayback() {
        return playlist != null &&
                playlist.getCurrentItem() != null &&
                playlist.getCurrentItem().isActive();
    }

    /**
     * Returns whether the waterfall accepted the request; false covers every gate, a disabled
     * placement and a frequency cap.
     */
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

        // A preroll after two or more waterfall attempts is restricted to VAST.
        if(TextUtils.equals(adsWaterfall.getPlacement(), "preroll")
                && adsWaterfall.getCount() >= 2) {
            AppLogger.info("AS/Player", "requestNextAds: force only vast");
            forceVast = true;
        }

        // Users with the no-ads flag can switch each placement off; for example a disabled pause
        // placement returns false, logged with skip_reason noads.
        if(hasNoAds) {
            if (TextUtils.equals(adsWaterfall.getPlacement(), "preroll")) {
                if(!AdPreferences.isPrerollEnabled(this)) {
                    EngineLog.info("AS/Player", "requestNextAds: skip preroll");
                    showAds = false;
                }
            }
            else if (TextUtils.equals(adsWaterfall.getPlacement(), "pause")
                    || TextUtils.equals(adsWaterfall.getPlacement(), "unpause")) {
                if(!AdPreferences.isPauseEnabled(this)) {
                    EngineLog.info("AS/Player", "requestNextAds: skip pause");
                    showAds = false;
                }
            } else if (TextUtils.equals(adsWaterfall.getPlacement(), "close")) {
                if(!AdPreferences.isCloseEnabled(this)) {
                    EngineLog.info("AS/Player", "requestNextAds: skip close");
                    showAds = false;
                }
            }
        }

        // The finally block logs even on the early returns inside try, with has_noads added,
        // unless skipLogging is set.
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
            // adsWaterfall.getPlacement is read again here, after any changes the request made.
            logParams.putBoolean("has_noads", hasNoAds);
            if(!skipLogging) {
                IxriTraEngineBaseApplication.getInstance().logAdRequest(adsWaterfall.getPlacement(), logParams);
            }
        }
    }

    /**
     * Same as showAspectMessage but with plain text.
     */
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
        // gestureMode locks a touch into one gesture: 0 at ACTION_DOWN, then whichever gesture
        // claims it first keeps it until the finger lifts.
        if(gestureMode != 0 && gestureMode != 2) {
            return;
        }
        if(autoResume)
            saveScreenBrightness();
        gestureMode = 2;
        adjustBrightness(-delta / displayHeight);
    }

    /**
     * Advances to the next VAST tag and asks IMA for it; returns false when there are no tags,
     * none left or adLimits.maxAds is reached. Example: 3 tags and maxAds 2 stop after the second
     * LOADED, with tag 2 unused.
     */
    private boolean requestNextAdManager() {
        if(vastTags == null) {
            Log.v("AS/Player", "ads:event:requestVastAds: no tags");
            return false;
        }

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
        // "ima_sdk" as target player lets the SDK render; anything else plays on this activity's
        // libVLC ad player.
        useCustomAdPlayer = !TextUtils.equals("ima_sdk", vastTag.targetPlayer);

        Log.v("AS/Player", "ads:event:requestVastAds: index=" + currentAdIndex
                + " customPlayer=" + useCustomAdPlayer
                + " tag=" + adTagUrl);

        try {
            initAdsLoader();
        } catch (Throwable e) {
            Log.e("AS/Player", "Failed to create ads loader", e);
            return false;
        }

        AdDisplayContainer adDisplayContainer =
                imaSdkFactory.createAdDisplayContainer();

        adDisplayContainer.setAdContainer(adContainer);

        if (useCustomAdPlayer) {
            initAdPlayer();
            // Play the ads with our own player
            adDisplayContainer.setPlayer(adPlayer);
        }

        AdsRequest request = imaSdkFactory.createAdsRequest();
        // Populate the ad tag URL.
        request.setAdTagUrl(adTagUrl);
        // Set the container for ad rendering.
        request.setAdDisplayContainer(adDisplayContainer);
        // IMA's cue points need content time; while ads show or content is not playing it gets
        // VIDEO_TIME_NOT_READY.
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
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

    /**
     * Bar weights: 60 of 100 gives left 60 and right 0; 150 of 100 gives left 100 and right 50,
     * the right pane showing the amplified part.
     */
    private void showVolumeOverlay(String message, int duration, int currentVolume, int maxVolume) {
        showAspectText(message, duration);
        if(seekBarLeftPane == null) {
            return;
        }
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

    /**
     * Always true, so every gate on it passes.
     */
    private boolean isSeekAllowed() {
        return true;
    }

    private void resetZoom() {
        resetZoom(false);
    }

    /**
     * A duration of 0 means nothing is loaded yet, so no seek.
     */
    private void doSeek(int value) {
        Log.v("AS/Player", "doSeek: live=" + isLive + " seekTo=" + value + " length=" + liveDuration.get());

        if(liveDuration.get() == 0L) {
            return;
        }

        if (isLive) {
            if(liveRange == null) {
                return;
            }

            // Example: first 100, last 160, position 150. Value 49 targets 149, within 5% of the
            // position, so it is ignored; value 58 targets 158, within 5% of the end, so it
            // becomes -1 (go live); value 20 seeks to 120.
            int last = liveRange.last;
            int broadcastSize = last - liveRange.first;
            boolean smallSeek = false;
            int targetTs = value + liveRange.first;

            if(broadcastSize > 0) {
                float seekPercent = (float) Math.abs(targetTs - liveRange.position) / broadcastSize;
                float endPercent = (float) Math.abs(targetTs - liveRange.last) / broadcastSize;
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
                    playbackManager.liveSeek(targetTs);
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
                // Records the seek time so processEngineStatus leaves the bar and live button
                // alone for 5 s.
                lastSeekTime = new Date().getTime();
                lastGoLiveTime = new Date().getTime();
            }
        } else {
            Log.d("AS/Player", "progress:vod: seek to: " + value);
            // VOD values are ms.
            updateTimeFromLength(value);
        }
    }

    /**
     * ignoreCache forgets the last timeout; showOverlay(0) then picks 4 s when playing or infinite
     * when paused.
     */
    private void resetZoom(boolean ignoreCache) {
        if(ignoreCache)
            overlayTimeout = 0;
        showOverlay(0);
    }

    // gesture mode 4: seek
    private void seekByGesture(int sign, float delta, boolean is_smooth) {
        // sign reflects how far the finger drifted vertically and divides the seek for finer
        // control. Moves under 1 cm and unseekable items are ignored.
        if(sign == 0)
            sign = 1;
        if (Math.abs(delta) < 1)
            return;
        if (!canSeek())
            return;
        if (gestureMode == 0 || gestureMode == 4) {
            gestureMode = 4;
            final long length = mediaPlayer.getLength();
            long time = getPlayerTime();
            double position_sign = Math.signum(delta);
            // Example: 4 cm to the right with sign 1 gives 3000 + 600000 * (4 / 8)^4 = 40500 ms
            // forward; with sign 2 it is 20250 ms.
            double current_manipulate_seek = 3000 + 600 * 1000 * Math.pow((delta / 8), 4);
            int   final_value = (int) (position_sign * current_manipulate_seek / sign);
            // The jump is clamped to the start and end of the media.
            if (final_value > 0 && final_value + time > length)
                final_value = (int) (length - time);
            if (final_value < 0 && final_value + time < 0)
                final_value = (int) (-time);
            // Only the final move (ACTION_UP) seeks; moves before that show only a preview.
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

    /**
     * False without a manager or with an empty queue.
     */
    private boolean canPlayNext() {
        if(playbackManager == null) {
            return false;
        }
        return playbackManager.getQueueSize() > 0;
    }

    /**
     * Called every 2.5 s; reapplies savedVolume when the player drifted while opening, paused or
     * playing, except when muted, in the background, stopped or during ads.
     */
    private void restoreVolume() {
        if(inBackground || !started || mediaPlayer == null || adsShowing) {
            return;
        }

        int state = mediaPlayer.getPlayerState();
        int volume = mediaPlayer.getVolume();

        if((state == IMedia.State.Opening || state == IMedia.State.Paused || state == IMedia.State.Playing)
                && !muted
                && savedVolume != -1
                && volume != savedVolume) {
            AppLogger.info("AS/Player", "restoreVolume: state=" + state + " vol=" + volume + " want=" + savedVolume);
            mediaPlayer.setVolume(savedVolume);
        }
    }

    /**
     * The screen splits by width: on 1080 px, x above 617 is the right side and below 462 the
     * left, and the middle band does nothing.
     */
    private void onScrollGesture(float distanceY) {
        float touchX = lastTouchX;
        int mBarWidth = displayMetrics.widthPixels;
        boolean right, left;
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

        // Left to right, the right side is volume and the left brightness; right-to-left layouts
        // swap them, and a disabled gesture falls back to the other.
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

    /**
     * Each unit loads only if the waterfall allows that interstitial.
     */
    private void showInterstitialAds(boolean showPause, boolean showClose) {
        if(showPause && adsWaterfall.isInterstitialAllowed("pause", "admob_interstitial_pause")) {
            loadInterstitialAdPause();
        }
        if(showClose && adsWaterfall.isInterstitialAllowed("close", "admob_interstitial_close")) {
            loadInterstitialAdClose();
        }
    }

    /**
     * Without a manager the action waits in pendingActions, which onConnected runs directly, not
     * posted.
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

    /**
     * Request code 1 comes back in onActivityResult with the chosen player.
     */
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
        // A swipe over the whole screen height moves maxVolume steps: with 1920 px height and
        // maxVolume 15, 384 px upward adds 3 steps to the level captured at ACTION_DOWN, where
        // initialVolume accumulates.
        if(gestureMode != 0 && gestureMode != 1) {
            return;
        }
        float value = -(delta / displayMetrics.heightPixels * maxVolume);
        initialVolume += value;
        // fix lower bound and upper bound
        int volume = (int) Math.min(Math.max(initialVolume, 0.f), maxVolume);
        int delta_sign = value < 0.f ? -1 : value == 0.f ? 0 : 1;
        if (value != 0.f && volume <= maxVolume) {
            adjustVolume(volume);
        }
    }

    private void onPlaylistItemChanged(MediaItem item) {
        if(item == null) {
            return;
        }

        // Example: length 600000 and position 597000 leave 3000 ms, under 5000, so 0 is saved;
        // position 300000 saves 298000.
        long pos = getPlayerTime();
        // reset playback time if it's close to the end, else go 2s back
        saveMediaTime(item, mediaPlayer.getLength() - pos < 5000 ? 0 : pos - 2000);
    }

    /**
     * Nothing is shown when finishing or when playlist.isReady is true.
     */
    private void showPlaybackError() {
        if(isFinishing()) {
            return;
        }

        if(playlist.isReady()) {
            return;
        }

        IxriTraEngineBaseApplication.toast(R.string.playback_error);
    }

    /**
     * Posted 5 s after resume while a close ad is pending, so the exit happens even if the ad's
     * close callback never arrives.
     */
    private void closeAdIfActive() {
        if(!started) {
            return;
        }
        AppLogger.info("AS/Player", "Close because of active close ad");
        closeAdPending = false;
        finishIfActive();
    }

    /**
     * Updates the item, stores the time under saved_time for playItem, and broadcasts it.
     */
    private void saveMediaTime(MediaItem mediaItem, long time) {
        if(mediaItem == null) {
            return;
        }

        EngineLog.info("AS/Player", "saveMediaTime: time=" + time + " media=" + mediaItem);
        mediaItem.setPosition(time);

        settings.putLong(mediaItem, "saved_time", time);

        applyPlaybackItem(mediaItem);
    }

    private void onPlaybackEnded() {
        if(isFinishing()) {
            return;
        }

        // Playlist status 1 rewinds to the start instead of closing. A playlist that moves on to
        // its next item stays open, and only otherwise does the activity finish.
        if(playlist.getStatus() == 1) {
            updateTimeFromLength(0);
            return;
        }

        if(playlist.next()) {
            return;
        }

        finishIfActive();
    }

    /**
     * Returns showTvUi; onCreate, onBackPressed and the gesture setup use it.
     */
    private boolean isReadyState() {
        return showTvUi;
    }

    /**
     * Throws without an ad manager; a loaded ad shows through the waterfall, otherwise loading
     * starts.
     */
    private void loadInterstitialAdClose() {
        if(adManager == null)
            throw new IllegalStateException("missing ad manager");
        AppLogger.info("AS/Player", "loadInterstitialAdClose");
        if(adManager.isInterstitialLoaded("close")) {
            adsWaterfall.showInterstitial("admob_interstitial_close");
        }
        else {
            adsWaterfall.loadInterstitial("admob_interstitial_close");
        }
    }

    /**
     * seekTarget makes getPlayerTime report the target until the player passes it. With a known
     * length the seek is a fraction, for example 90000 of 600000 gives 0.15; the HUD moves at
     * once.
     */
    private void setPositionFromTime(long time, long length) {
        seekTarget = time;
        lastMediaTime = mediaPlayer.getTime();
        if(length > 0) {
            mediaPlayer.setPosition((float) time / length);
        }
        else {
            mediaPlayer.setTime(time);
        }
        adsPosition.set((int)time);
        adsTotal.set((int)time);
    }

    /**
     * Resets the playlist and releases both the player and LibVLC.
     */
    private void stopPlayback() {
        playlist.reset();
        releaseMediaPlayer();
        releaseLibVlc();
    }

    /**
     * Same pattern as loadInterstitialAdClose, for the pause unit.
     */
    private void loadInterstitialAdPause() {
        if(adManager == null)
            throw new IllegalStateException("missing ad manager");
        AppLogger.info("AS/Player", "loadInterstitialAdPause");
        if(adManager.isInterstitialLoaded("pause")) {
            adsWaterfall.showInterstitial("admob_interstitial_pause");
        }
        else {
            adsWaterfall.loadInterstitial("admob_interstitial_pause");
        }
    }

    /**
     * Only items with a known length that can seek; a negative target is clamped to 0, and the
     * text shows the step in seconds and the player's time.
     */
    public void seekRelative(int direction) {
        long length = mediaPlayer.getLength();
        if(length <= 0 || !canSeek())
            return;
        long currentPosition = getPlayerTime();
        long newPosition = currentPosition + direction;
        updateTimeFromLength(newPosition >= 0 ? newPosition : 0);
        StringBuilder sb = new StringBuilder();
        if (direction > 0)
            sb.append('+');
        sb.append((int)((float) direction / 1000.f)).append("s")
                .append(" (").append(NetworkTypes.formatTime(mediaPlayer.getTime())).append(')');

        showAspectText(sb.toString(), 1000);
    }

    /**
     * With no main ad active, a fullscreen request is tried; content resumes unless that request
     * was accepted.
     */
    private void skipBonusAds() {
        Log.v(TAG, "skipBonusAds");
        this.hideCustomAds(!(!isMainAdActive() ? requestAds(true, false, true, false) : false));
    }

    /**
     * Opens the window in which engineStatusListener drops status updates.
     */
    private void recordAdShown(long interval) {
        adLastShownAt = System.currentTimeMillis();
        adMinInterval = interval;
    }

    /**
     * A disabled preroll placement is skipped in the waterfall.
     */
    private void loadInterstitialPreroll() {
        if(adManager == null) {
            throw new IllegalStateException("missing ad manager");
        }

        AppLogger.v(TAG, "loadInterstitialAdPreroll");

        if(adManager.isPlacementEnabled("preroll")) {
            this.adsWaterfall.loadInterstitial("admob_interstitial_preroll");
        }
        else {
            this.adsWaterfall.skipPlacement("admob_interstitial_preroll");
        }
    }

    /**
     * -1 when no manager is connected.
     */
    private int getCurrentPlaylistIndex() {
        if(playbackManager == null) {
            return -1;
        }

        return playbackManager.getPlaylistPosition();
    }

    /**
     * progressIndicatorShown makes show and hide idempotent, so visibility changes only on a real
     * transition.
     */
    private void showProgressIndicator() {
        if(this.progressIndicatorShown)
            return;
        this.progressIndicatorShown = true;
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressIndicator() {
        if(!this.progressIndicatorShown)
            return;
        this.progressIndicatorShown = false;
        this.progressBar.setVisibility(View.INVISIBLE);
    }
    private boolean adsPaused2;
    private boolean progressIndicatorShown;

    /**
     * Called from onResume when the manager is already connected, or from onConnected when it
     * connects in the foreground, so the listeners are added in either order.
     */
    private void onResumeConnected() {
        Log.v(TAG, "onResumeConnected");
        playbackManager.addEngineStatusListener(engineStatusListener);
        playbackManager.addCallback(this);
    }

    /**
     * muted holds the muted state set here, not a decoder setting. The player volume is
     * saved only when muting, and unmuting restores it.
     */
    private void setMuted(boolean mute) {
        if (mediaPlayer == null)
            return;

        int state = mediaPlayer.getPlayerState();
        AppLogger.v(TAG, "mute: want=" + mute + " current=" + muted + " state=" + state);
        if(muted == mute)
            return;

        // Can't mute in these states
        if (state == 0
                || state == 5
                || state == 6
                || state == 7)
            return;

        muted = mute;
        if(mute)
            savedVolume = mediaPlayer.getVolume();

        // Example: muting at player volume 0 stores 100, so unmuting is not silent.
        if(savedVolume <= 0)
            savedVolume = 100;
        mediaPlayer.setVolume(muted ? 0 : savedVolume);
    }

    /**
     * adsLoaded is the flag initPlayback sets, which the log calls started; clearing it lets
     * initPlayback run again.
     */
    private void stopPlayback(boolean stopPlaybackSession) {
        Log.v(TAG, "stopPlayback: started=" + adsLoaded
                + " stopEngineSession=" + stopPlaybackSession
                + " switchingToAnotherPlayer=" + launchedExternal
                + " switchingToAnotherRenderer=" + switchingToAnotherRenderer
                + " stoppingOnDeviceDisconnect=" + stoppingOnDeviceDisconnect
        );

        MediaItem currentMedia = this.playlist.getCurrentItem();

        this.setTunnelingActive(false);

        // launchedExternal and stoppingOnDeviceDisconnect each skip the engine stop once. Each is cleared here, so
        // the next stopPlayback stops the session again.
        if(stopPlaybackSession) {
            if(launchedExternal) {
                launchedExternal = false;
                Log.v(TAG, "stopPlayback: skip stop engine session, switching to another player");
            }
            else if(stoppingOnDeviceDisconnect) {
                stoppingOnDeviceDisconnect = false;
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

        // With an initialized playback it unmutes, turns video off, drops the event listener and
        // removes every callback and message on the handler, including the periodic tasks and a
        // pending delayed stop.
        if (adsLoaded) {
            if (muted) {
                setMuted(false);
            }
            adsLoaded = false;

            mediaPlayer.setVideoTrackEnabled(false);
            mediaPlayer.setEventListener(null);

            // Cancel all pending handler events (if any).
            handler.removeCallbacksAndMessages(null);

            // Detach the vout
            IVLCVout vout = mediaPlayer.getVLCVout();
            vout.removeCallback(this);
            if (vout.areViewsAttached()) {
                EngineLog.log(TAG, "stopPlayback: view are attached, detach now");
                vout.detachViews();
            }
            else {
                EngineLog.log(TAG, "stopPlayback: view are not attached");
            }

            // Seekable items keep their position on stop.
            if (canSeek()) {
                notifyDiscoveryServer(currentMedia);
            }
        }

        // Needs a content player; the stop and playlist reset happen whether or not playback was
        // initialized.
        this.mediaPlayer.stop();

        this.playlist.reset();
    }
    /**
     * When set, a back press shows a toast instead of exiting; lockOrientation sets it, and
     * message 6 sets it again 2 s after a back press cleared it.
     */
    private boolean backPressArmed = false;

    private float aspectRatio = -1;

    /**
     * Closes the playlist and plays the selected item.
     */
    private void onNewItemSelected() {
        EngineLog.debug(TAG, "newItemSelected");

        if (playlistView.getVisibility() == View.VISIBLE) {
            playlistView.setVisibility(View.GONE);
        }
        resetZoom();

        playSelectedItem();
    }

    /**
     * Null tracks (cacheTracks leaves them null when none exist) show nothing; the active track is
     * preselected, or the first entry if none matches.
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

        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleRes);
        builder.setSingleChoiceItems(names, currentIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int listIndex = -1;
                
                for(int i = 0; i < tracks.length; i++) {
                    if(ids[which] == tracks[i].id) {
                        listIndex = i;
                        break;
                    }
                }
                
                // The list index is mapped back to the track id that is passed on.
                listener.onIntValue(listIndex == -1 ? -1 : tracks[listIndex].id);
                dialog.dismiss();
            }
        });
        
        activeDialog = builder.create();
        activeDialog.setCanceledOnTouchOutside(true);
        activeDialog.setOwnerActivity(this);
        activeDialog.show();
    }

    /**
     * Content-frame counterpart of setLayoutListener; coalesced layout changes run
     * resetAspectRatio.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setLayoutListenerEnabled(boolean enabled) {
        if (adsFrame == null)
            return;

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
                            handler.removeCallbacks(relayoutTask);
                            handler.post(relayoutTask);
                        }
                    }
                };
                adsFrame.addOnLayoutChangeListener(layoutChangeListener);
                resetAspectRatio();
            } else {
                adsFrame.removeOnLayoutChangeListener(layoutChangeListener);
                layoutChangeListener = null;
            }
        }
    }
    private MediaItem getCurrentMedia() {
        return playlist.getCurrentItem();
    }

    /**
     * Null unless currentAdIndex is inside the tag array.
     */
    final VastTag getCurrentVastTag() {
        if (vastTags != null && vastTags.length > 0 && this.currentAdIndex >= 0 && this.currentAdIndex < vastTags.length) {
            return vastTags[currentAdIndex];
        }
        return null;
    }

    /**
     * Focus-up targets and the length text margin move with the live button.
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
        this.binding.audioTracksButton.setNextFocusUpId(rightButtonId);
        this.binding.forwardButton.setNextFocusUpId(rightButtonId);
        this.binding.rewindButton.setNextFocusUpId(rightButtonId);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) this.binding.lengthText.getLayoutParams();
        layoutParams.setMargins(0, 0, marginEnd, 0);
        this.binding.lengthText.setLayoutParams(layoutParams);
    }

    /**
     * lockedOrientation 100 leaves the orientation alone; otherwise it is saved for unlockScreen
     * and locked, on older systems through the current fixed orientation.
     */
    private void lockOrientation() {
        if (lockedOrientation != 100) {
            savedOrientation = getRequestedOrientation();
            if(android.os.Build.VERSION.SDK_INT >= 18) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            else {
                setRequestedOrientation(getScreenOrientation(100));
            }
        }

        showAspectMessage(R.string.locked, 1000);
        if(binding != null) {
            binding.lockButton.setImageResource(R.drawable.rci_lock_selector);
            binding.timeText.setEnabled(false);
            binding.seekBar.setEnabled(false);
            binding.lengthText.setEnabled(false);
            binding.rewindButton.setEnabled(false);
            binding.forwardButton.setEnabled(false);
            binding.sizeButton.setEnabled(false);
            binding.advancedOptionsButton.setVisibility(View.GONE);
        }

        hideControls(true);

        // Arming the guard makes the first back press on a locked screen show a toast instead of
        // exiting.
        backPressArmed = true;
        screenLocked = true;
    }

    /**
     * Forwards touches to libVLC, for example for interactive menus.
     */
    private void sendMouseEvent(int action, int x, int y) {
        if(mediaPlayer == null)
            return;

        IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.sendMouseEvent(action, 0, x, y);
    }

    /**
     * Only P2P items can switch player; without a media file the descriptor is parsed and the file
     * fetched from the engine asynchronously.
     */
    private void showResolver() {
        Log.d(TAG, "showResolver");

        hideAdOverlay();
        if(playlist == null) {
            EngineLog.log(TAG, "showResolver: no service");
            return;
        }

        MediaItem currentMedia = playlist.getCurrentItem();
        if(currentMedia == null) {
            EngineLog.log(TAG, "showResolver: no current media");
            return;
        }

        if(!currentMedia.isP2P()) {
            EngineLog.log(TAG, "showResolver: not p2p item");
            return;
        }

        MediaFilesResponse.MediaFile mediaFile = currentMedia.getMediaFile();
        if(mediaFile == null) {
            try {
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

    /**
     * The time text margin moves with the stream selector.
     */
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

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) this.binding.timeText.getLayoutParams();
        layoutParams.setMargins(marginEnd, 0, 0, 0);
        this.binding.timeText.setLayoutParams(layoutParams);
    }

    /**
     * Type 2 switches the engine's stream index, type 1 the current engine playlist index; other
     * types are logged.
     */
    private void switchStream(int streamIndex, int streamType) {
        Log.d(TAG, "switchStream: type=" + streamType + " index=" + streamIndex);

        if(playbackManager == null) {
            Log.e(TAG, "switchStream: missing playback manager");
            return;
        }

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

    /**
     * Throws if no waterfall exists.
     */
    private void startWaterfall() {
        if(adsWaterfall == null) {
            throw new IllegalStateException("missing waterfall");
        }

        adsWaterfall.start();
    }
    /**
     * The first manager's current ad, or null.
     */
    final Ad getCurrentAd() {
        if (adsManagers.size() > 0)
            return adsManagers.get(0).getCurrentAd();
        else
            return null;
    }

    /**
     * The first manager, but only while it has a current ad.
     */
    private AdsManager getCurrentAdsManager() {
        if (adsManagers.size() > 0 && adsManagers.get(0).getCurrentAd() != null) {
            return adsManagers.get(0);
        }
        return null;
    }

    private void broadcastRendererChange(IxriTraSettings renderer) {
        if(registerBroadcastAction == null)
            return;

        Intent i = new Intent(registerBroadcastAction);
        i.putExtra("event", "change_renderer");
        i.putExtra("renderer", renderer.toJson());
        sendBroadcast(i);
    }

    /**
     * Dropped when no remote client is set.
     */
    private void sendRemoteMessage(RemoteMessage message) {
        if(remoteClientId == null)
            return;
        discoveryServer.sendMessage(remoteClientId, message);
    }
    protected boolean switchingToAnotherRenderer = false;
    protected boolean fixAudioVolume = true;

    private boolean controlsLocked = false;
    private boolean progressUpdates = true;

    /**
     * Returns the existing LibVLC or builds one.
     */
    private LibVLC loadLibVlc() {
        if (this.libVlc == null) {
            initLibVlc();
        }

        return this.libVlc;
    }

    /**
     * Besides the list, it also sets hwDecoderMode and fixAudioVolume. A libvlc_options bundle in
     * the intent replaces the preferences as a whole.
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

        if(extras != null) {
            hwDecoderMode = extras.getInt("hardware_acceleration", 0);
            timeStretching = extras.getBoolean("enable_time_stretching_audio", true);
            subtitlesEncoding = extras.getString("subtitle_text_encoding", "");
            frameSkip = extras.getBoolean("enable_frame_skip", false);
            chroma = extras.getString("chroma_format", "RV16");
            deblocking = extras.getInt("deblocking", -1);
            networkCaching = extras.getInt("network_caching_value", 0);
            subtitlesSize = extras.getString("subtitles_size", "16");
            subtitlesBold = extras.getBoolean("subtitles_bold", false);
            subtitlesColor = extras.getString("subtitles_color", "16777215");
            subtitlesBackground = extras.getBoolean("subtitles_background", false);
            opengl = Integer.parseInt(extras.getString("opengl", "-1"));
            resampler = extras.getString("resampler", defaultResampler);
            deinterlaceMode = extras.getString("deinterlace_mode", null);
            fixAudioVolume = extras.getBoolean("fix_audio_volume", true);
        }
        else {
            // The preference default -1 makes configureHwDecoder leave hardware decoding at the
            // Media default; the bundle default is 0, off.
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

        // Options with values are added as pairs of entries, name then value.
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
        // 0 or less keeps libVLC's own caching.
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
        // 1 selects the GLES2 output, 0 the Android display output; other values keep libVLC's
        // choice.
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

    private ViewGroup mRootView;
    private int touchVolume;
    private ArrayList<String> playerOptions = null;
    protected boolean vastAdsLoaded = false;
    protected long playbackRequestTime = 0L;
    protected long playbackStartTime = 0L;
    protected boolean playbackStopped = false;
    private boolean firstPlayback = true;
    private boolean downloading = false;
    private boolean adPlaybackFlag = false;

    protected ObservableInt adProgress = new ObservableInt(0);

    /**
     * The notify methods below walk adPlayerCallbacks and pass one event to each.
     */
    final void notifyImaSdkEnded() {
        EngineLog.log("AS/Player", "ads:notifyImaSdkEnded: callbacks=" + adPlayerCallbacks.size());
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
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        int rotation = getScreenRotation();
        // A device's natural orientation is found from the display shape, corrected for rotations
        // that swap its sides.
        boolean naturalLandscape = display.getWidth() > display.getHeight();
        // rotations 1 and 3 swap width and height
        if(rotation == 1 || rotation == 3) {
            naturalLandscape = !naturalLandscape;
        }

        // The same rotation maps to different orientations on naturally landscape and naturally
        // portrait devices.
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

    /**
     * Delayed calls pause and apply the output 500 ms later, giving the player time to settle.
     */
    private void setAudioOutput(final String audioOutput, boolean delayed) {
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
            // Null means AudioTrack, which also gets the "encoded" device.
            final String aout = audioOutput != null ? audioOutput : "android_audiotrack";
            this.audioOutput = aout;
            final String device = TextUtils.equals(this.audioOutput, "android_audiotrack") ? "encoded" : null;

            EngineLog.log("AS/Player", "selectAudioOutput: aout=" + aout + " device=" + device);
            boolean result = mediaPlayer.setAudioOutput(aout)
                    && (null == device || mediaPlayer.setAudioOutputDevice(device));
            EngineLog.log("AS/Player", "selectAudioOutput: done: success=" + result);

            // switch to another track and back to apply the new output
            int currentTrack = mediaPlayer.getAudioTrack();
            // Example: 3 tracks with track 1 current go 1 to 2 and back to 1; a single track is
            // not cycled.
            int audioTracksCount = mediaPlayer.getAudioTracksCount();
            int newTrack = audioTracksCount > 1 ? (currentTrack + 1) % audioTracksCount : -1;

            if(newTrack != -1) {
                EngineLog.log("AS/Player", "selectAudioOutput: set new track: track=" + newTrack);
                mediaPlayer.setAudioTrack(newTrack);
                EngineLog.log("AS/Player", "selectAudioOutput: set current track: track=" + currentTrack);
                mediaPlayer.setAudioTrack(currentTrack);
                EngineLog.log("AS/Player", "selectAudioOutput: set track done");
            }

            // Plays at the end whether or not the output was applied.
            mediaPlayer.play();
        }
    }

    /**
     * Opening the playlist hides the overlays and scrolls to the current item.
     */
    private void toggleTrackList() {
        if(playlistView.getVisibility() == View.VISIBLE) {
            playlistView.setVisibility(View.GONE);
            playlistView.setOnClickListener(null);
        }
        else {
            hideAdOverlay();
            hideControls(true);
            trackAdapter.refresh();
            playlistView.setVisibility(View.VISIBLE);
            playlistView.setAdapter(trackAdapter);
            playlistView.scrollToPosition(playlist.getPosition());
        }
    }

    private int getScreenRotation() {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");
        if(windowManager == null) {
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        try {
            // Any failure reading the rotation gives 0.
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

    /**
     * The delta parameter is the target stream step, not a change.
     */
    private void adjustVolume(int delta) {
        if(adsShowing) {
            return;
        }

        // Example: not muted with target 0 mutes; muted with target 3 unmutes and returns without
        // applying 3.
        if(AndroidUtil.isNougatOrLater) {
            if(delta <= 0 ^ muted) {
                setMuted(!muted);
                return;
            }
        }

        int vol;
        // Within stream range the player goes to 100% and the stream step carries the volume; if
        // the silent set is not taken, it is repeated with the system UI shown.
        if(delta <= maxVolume) {
            mediaPlayer.setVolume(100);
            savedVolume = 100;
            if(delta != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, delta, 0);
                    if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != delta)
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, delta, AudioManager.FLAG_SHOW_UI);
                } catch(SecurityException e) {
                }
            }
            // Integer division: step 7 of 15 shows 46%.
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
        // Example, forward seek from 30000 to 90000: a report of 31000 still returns 90000, and
        // 90500 clears the target. A backward seek clears once the time drops below lastMediaTime
        // above the target.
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
        return seekTarget != -1L ? seekTarget : time;
    }

    final void notifyImaSdkPause() {
        EngineLog.log("AS/Player", "ads:notifyImaSdkPause: callbacks=" + adPlayerCallbacks.size());
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onPause();
        }
    }

    /**
     * 8 s for the ad to show progress before an error is reported.
     */
    private void scheduleAdPlaybackTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
        handler.postDelayed(adTimeoutRunnable, 8000L);
    }

    final void notifyImaSdkPlay() {
        EngineLog.log("AS/Player", "ads:notifyImaSdkPlay: callbacks=" + adPlayerCallbacks.size());
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
            callback.onPlay();
        }
    }

    /**
     * The second parameter is the device id; setting the same client again changes nothing, and
     * the old client's listener is removed first.
     */
    private void setCurrentRemoteClient(String client, String clientId) {
        EngineLog.log("AS/Player", "setCurrentRemoteClient: current=" + remoteClientId + " new=" + client);
        if(TextUtils.equals(client, remoteClientId)) {
            return;
        }

        if(remoteClientId != null) {
            discoveryServer.unregister(remoteClientId, discoveryMessageListener);
        }

        this.remoteClientId = client;
        if(playbackManager != null) {
            playbackManager.notifyRemoteClient(client, clientId);
        }

        initRemoteClient(clientId);
    }

    private void resetStatusTimes() {
        playbackRequestTime = 0L;
        playbackStartTime = 0L;
    }

    /**
     * Ignored when stopped; "download stopped" is not shown, and "adblock detected" also finishes
     * the activity.
     */
    @Override
    public void onP2PFailed(String error) {
        if(!started) {
            Log.v("AS/Player", "receiver: p2p failed: activity stopped");
            return;
        }

        resetStatusTimes();
        EngineLog.log("AS/Player", "receiver: p2p failed: " + error);
        if(TextUtils.equals(error, "download stopped")) {
            return;
        }

        setEngineStatus(PlaybackStatus.fromError(error));
        if(remoteClientId != null) {
            RemoteMessage message = new RemoteMessage("playbackStartFailed");
            message.put("error", error);
            discoveryServer.sendMessage(remoteClientId, message);
        }

        if(TextUtils.equals(error, "adblock detected")) {
            IxriTraEngineBaseApplication.showAdblockNotification(this);
            finishIfActive();
        }
    }

    /**
     * Marks ads finished for 5 s so an onStop in that time still delays the stop.
     */
    protected void onInterstitialShown() {
        adsFinished = true;
        handler.removeCallbacks(adsHideRunnable);
        handler.postDelayed(adsHideRunnable, 5000L);
    }

    /**
     * Applies the mode and shows its name; 0 to 5 cover the cases here.
     */
    protected void setAspectMode(int mode) {
        aspectMode = mode;
        resetAspectRatio();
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

    /**
     * Toggles shuffle and broadcasts the new state.
     */
    @Override
    public void onPlaylistChanged() {
        playlist.toggleShuffle();
        broadcastShuffle(playlist.isShuffling());
    }

    @Override
    public void onPlaylistItemSelected(int index) {
        MediaItem mi = playlist.getCurrentItem();
        if(mi != null) {
            onPlaylistItemChanged(mi);
            applyPlaybackItem(mi);
        }
    }

    @Override
    public boolean hasPlaylistNext() {
        return canPlayNext();
    }

    /**
     * Stores the status, updates the texts and the play button, and shows the debug panel when
     * status sync is enabled.
     */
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
        savedSpuDelay = delay;
    }

    /**
     * Maps engine states to messages; during ad playback (adPlaybackFlag) prebuffering progress is
     * not shown.
     */
    protected void updateStatusText() {
        final boolean hasInfo = downloading;
        final boolean hasPlayback = hasActivePlayback();
        PlaybackStatus status = currentStatus != null ? currentStatus : PlaybackStatus.fromString("starting");
        String statusText = null;
        String infoText = null;

        if(hasPlayback) {
            switch(status.state) {
                case "engine_failed":
                    statusText = getResources().getString(R.string.start_fail);
                    break;
                case "prebuf":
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

        // A pending close ad overrides everything with an empty status and the spinner.
        if(closeAdPending) {
            statusText = "";
            showProgress = true;
        }
        else if(hasPlayback && !isFinishing()) {
            // With no state-specific text during ad playback, the "dl" info line is shown if
            // present. Otherwise progress shows only when controlsLocked is set. Outside ads the
            // text falls back to peers, seeds and speed.
            if(TextUtils.isEmpty(statusText)) {
                if(adPlaybackFlag) {
                    showInfo = !TextUtils.isEmpty(infoText);
                    showProgress = !showInfo && controlsLocked;
                    showStatus = false;
                }
                else {
                    statusText = getResources().getString(R.string.status_info, status.peers, status.seeds, status.speed);
                }
            }
        }
        else {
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

    /**
     * A hidden overlay with fade false still reapplies fullscreen.
     */
    protected void hideControls(boolean fade) {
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

    /**
     * Persists the answer and reports it to the caller.
     */
    public void setMobileNetworkAvailable(boolean available) {
        IxriTraEngineBaseApplication.getPreferences().edit().putBoolean("mobile_network_available", available).apply();
        sendPreferenceUpdate("mobile_network_available", available);
    }

    /**
     * The engine has a URI for the item, so the current item is played again.
     */
    @Override
    public void onP2PPlaybackStarted(Uri uri) {
        if(!started) {
            Log.v("AS/Player", "receiver: p2p playback started: activity stopped");
            return;
        }

        Log.v("AS/Player", "receiver: p2p playback started: mRemoteClientId=" + remoteClientId);
        prepareNewPlayback();
        startPlayback();
    }

    /**
     * attachAdPlayerViews at the start covers an existing player; for a new one it does nothing
     * until the player exists.
     */
    protected void initAdPlayer() {
        attachAdPlayerViews();
        if(adMediaPlayer != null) {
            EngineLog.log("AS/Player", "ads:player:initAdPlayer: already initialized");
            return;
        }

        EngineLog.log("AS/Player", "ads:player: init");
        // Without a surface adMediaPlayer stays null, so a later call can try again.
        if(surfaceView == null) {
            EngineLog.log("AS/Player", "ads:player: init: no surface");
            return;
        }

        adMediaPlayer = new MediaPlayer(loadLibVlc());
        adMediaPlayer.setEventListener(new AdPlayerEventListener());
        // Ads use AudioTrack with PCM regardless of the content's output settings.
        adMediaPlayer.setAudioOutput("android_audiotrack");
        adMediaPlayer.setAudioOutputDevice("pcm");
        attachAdPlayerViews();
        createAdPlayer();
    }

    /**
     * Called by the waterfall; returns whether the inventory was shown. Lifecycle gates come
     * first.
     */
    @Override
    public boolean showInventory(String placement, String inventory) {
        if(!canShowInventory(placement, inventory)) {
            EngineLog.log("AS/Player", "ads:showInventory: cannot show now: placement=" + placement + " inventory=" + inventory);
            return false;
        }

        EngineLog.log("AS/Player", "ads:showInventory: placement=" + placement + " inventory=" + inventory);
        if(TextUtils.equals(inventory, "vast")) {
            // VAST shows here only on unpause, with loaded managers, by starting the first one.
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
                if(adManager.showInterstitial("close")) {
                    return true;
                }
            }
            else {
                Log.e("AS/Player", "ads:showInventory: missing ad manager: inventory=" + inventory);
            }
        }
        else if(TextUtils.equals(inventory, "admob_rv")) {
            // Rewarded video counts as shown once loaded, even if showing it fails.
            if(adManager != null && adManager.isRewardedVideoLoaded()) {
                if(adManager.showRewardedVideo()) {
                    onInterstitialShown();
                }
                return true;
            }
        }
        else if(TextUtils.equals(inventory, "custom")) {
            // Custom ads go through the waterfall when its preference is on, otherwise the legacy
            // layout.
            if(AdPreferences.isCustomAdsWaterfallEnabled(this)) {
                return adsWaterfall.showCustomInventory();
            }
            return canShowLegacyAd();
        }
        else {
            EngineLog.log("AS/Player", "ads:showInventory: unknown inventory: " + inventory);
        }
        return false;
    }

    /**
     * Idempotent once a waterfall exists; needs the manager and its config.
     */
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

        adLimits.applyConfig(config);
        adsWaterfall = new AdsWaterfall(config, handler, this);
        adsWaterfall.setPlacement("preroll");
        onAdsWaterfallCreated();

        // The waterfall exists even when ads are disabled for tests or non-VAST ads are off, so
        // VAST still works.
        if(!IxriTra.adsEnabled()) {
            AppLogger.warn("AS/Player", "initAds: ads are disabled during tests");
            return;
        }

        if(!IxriTra.enableClickableAds()) {
            EngineLog.log("AS/Player", "initAds: non-vast ads are disabled for this device");
            return;
        }

        Log.v("AS/Player", "initAds: auth_level=" + playbackManager.getAuthLevel());
        // AdMob units load only when the config enables that provider.
        if(config.isProviderEnabled("admob")) {
            initAdManager();
            loadAdMobAds();
        }
    }

    /**
     * A failed manager is dropped; when none is left VAST fails, and when the playing one failed
     * the next tag is requested.
     */
    public void onAdsManagerError(AdsManager manager, AdErrorEvent event) {
        int index = adsManagers.indexOf(manager);
        Log.e("AS/Player", "ads:event:error: manager=" + index + "/" + adsManagers.size() + " error=" + event.getError().getMessage());
        adsManagers.remove(manager);
        if(adsManagers.size() == 0) {
            Log.e("AS/Player", "ads:event:error: all managers failed");
            if(adsWaterfall != null) {
                adsWaterfall.onInventoryFailed("vast");
            }
        }
        else if(index == 0) {
            Log.e("AS/Player", "ads:event:error: request next manager");
            requestNextAdManager();
        }
    }
    private static final int OVERLAY_TIMEOUT = 4000;
    private static final int OVERLAY_INFINITE = -1;

    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_ORIGINAL = 5;

    public final static String PREFS_MOBILE_NETWORK_AVAILABLE = "mobile_network_available";
    private boolean lockBackButton;
    private boolean adViewsEnabled = false;
    protected boolean compactLayout = false;
    protected TextView engineStatusText;
    protected TextView bottomText;

    /**
     * IMA events; the pod position and total are read first for the LOADED prefetch.
     */
    public void onAdsManagerEvent(AdsManager adsManager, final AdEvent event) {
        int managerIndex = adsManagers.indexOf(adsManager);

        Log.v(TAG, "ads:event: " + event.getType() + " ads_loaded=" + adsCount
                + " manager=" + managerIndex + "/" + adsManagers.size());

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
            // LOADED counts the ad and starts the first manager unless this is a midroll; the last
            // ad of a pod, for example position 2 of 2, prefetches the next tag.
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

                // The ad player is released only when the SDK plays the ad itself; the custom
                // player is about to play it.
                if (!useCustomAdPlayer) {
                    hideAdPlayer();
                }

                adsCount++;
                if (!adPlaying && managerIndex == 0) {
                    EngineLog.debug(TAG, "ads: start ad manager");
                    adsManager.start();
                }
                if (adPosition != -1 && adPosition >= adTotal) {
                    requestNextAdManager();
                }
                break;

            // Impressions are reported as midroll or preroll depending on adPlaying.
            case SKIPPED:
            case COMPLETED:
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

            // The finished manager goes, and the next one starts if it has an ad loaded.
            case ALL_ADS_COMPLETED:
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
     * Sets adPlaybackFlag and refreshes the status. With stats collection the first activation per
     * ad cycle reports startup stage 0; onAdsFinished clears adsRequested.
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

    /**
     * Dropped when no manager is connected.
     */
    protected void reportAdPoint(String point, int position, boolean force) {
        if (playbackManager != null) {
            playbackManager.sendAdPoint(point, position, force);
        }
    }

    /**
     * Updates the HUD title and media session for the new item.
     */
    @Override
    public void onCurrentItemChanged(int position) {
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

        updateMediaMetadata();
    }

    /**
     * Detaches first if still attached. The activity is the vout's callback and layout listener,
     * so onNewVideoLayout drives resetAspectRatio.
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
     * Runs once per playback: only when started and not yet initialized.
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

        // Source order: a playlist extra, then a VIEW URI, then restoring the last playlist
        // without a resume prompt.
        if(getIntent().hasExtra("playlist")) {
            playlist.loadPlaylist(getIntent(), true);
        }
        else if(TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW) && getIntent().getData() != null) {
            playlist.loadFromUri(getIntent(), true);
        }
        else {
            askResume = false;
            playFromStart = false;
            playlist.restore(true);
        }
    }

    /**
     * Hides the overlays when the options dialog opens.
     */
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
     * Pauses and asks; both answers call playItem again, and askResume is cleared so the replay
     * does not ask a second time.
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
        builder.setMessage(R.string.confirm_resume);
        builder.setPositiveButton(R.string.resume_from_position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                playFromStart = false;
                playItem(item);
            }
        });
        builder.setNegativeButton(R.string.play_from_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                playFromStart = true;
                playItem(item);
            }
        });
        activeDialog = builder.create();
        activeDialog.setCancelable(false);
        activeDialog.show();
    }

    /**
     * Keys G and H pass ±50000, which libVLC reads as microseconds (50 ms); the result is saved
     * for the next start.
     */
    public void adjustAudioDelay(long offset) {
        long delay = mediaPlayer.getAudioDelay();
        delay += offset;
        mediaPlayer.setAudioDelay(delay);
        savedAudioDelay = delay;
    }

    public void adjustSpuDelay(long offset) {
        long delay = mediaPlayer.getSpuDelay();
        delay += offset;
        mediaPlayer.setSpuDelay(delay);
        savedSpuDelay = delay;
    }

    /**
     * Ignored when stopped; new tags reset the ad cursor before the waterfall is built and a
     * request is made.
     */
    @Override
    public void onVastTagsReceived(VastTag[] tags) {
        if(!started) {
            // we can't show ads while the activity is stopped
            Log.v(TAG, "receiver: p2p session started: activity stopped");
            return;
        }

        resetStatusTimes();
        if(tags == null) {
            Log.v(TAG, "receiver: p2p session started: no vast tags");
        }
        else {
            Log.v(TAG, "receiver: p2p session started: vastTags=" + tags.length);
        }

        if (canInitAds()) {
            IxriTraEngineBaseApplication.getInstance().logAdRequestPreroll();
            resetAds(tags);
            initAds();
            requestNextAds();
        }
    }

    /**
     * Called by the waterfall; always returns false and reports results later by handler posts to
     * onInventoryLoaded or onInventoryFailed.
     */
    @Override
    public boolean loadInventory(final String inventory) {
        EngineLog.debug(TAG, "ads:loadInventory: inventory=" + inventory);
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
        // VAST loads here only for the preroll placement.
        if(TextUtils.equals(inventory, "vast")) {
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
                // Loaded checks are repeated inside the posted runnable, since state can change
                // before it runs. A rewarded video that is not loaded reports nothing here.
                if (adManager.isRewardedVideoLoaded()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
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
        // Ignored when stopped or without an item.
        if(!started) {
            AppLogger.log(TAG, "play: activity is stopped");
            return;
        }

        if(item == null) {
            AppLogger.log(TAG, "play: missing item");
            return;
        }

        if(item.getPlaybackUri() == null) {
            // The engine gives an engine item its URI, then starts the playback again.
            if(item.isP2P() && playbackManager != null) {
                playbackManager.startP2P(item);
                return;
            }
            AppLogger.log(TAG, "play: missing playback uri");
            return;
        }

        AppLogger.log(TAG, "play: item=" + item + " playbackUri=" + item.getPlaybackUri());
        Media media = new Media(loadLibVlc(), item.getPlaybackUri());
        configureHwDecoder(media);
        media.setEventListener(mediaEventListener);
        if(item.getUserAgent() != null) {
            setUserAgent(item.getUserAgent());
        }

        if(TextUtils.isEmpty(currentTitle.get())) {
            currentTitle.set(item.getTitle());
            updateMediaMetadata();
        }

        // The start time from the intent wins over the stored time. Example: stored 120000, not
        // from start, no prompt: playFromTime becomes 120000 and onPlaybackStarted seeks there.
        long savedTime = playFromTime;
        if(playFromTime == -1) {
            savedTime = settings.getLong(item, "saved_time", -1);
        }

        EngineLog.debug(TAG, "play: savedTime=" + savedTime
                + " seekOnStart=" + playFromTime
                + " ask=" + askResume
                + " fromStart=" + playFromStart
        );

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

        // Live state, overlay, boost button and seekability are set before the media starts.
        isLive = item.isLive();
        updateOverlayVisibility();
        updateBoostVisibility();

        // update seekable here
        updateSeekable(canSeek());

        // Unhooking the listener keeps events from the media switch away from vlcEventListener.
        mediaPlayer.setEventListener(null);
        mediaPlayer.setMedia(media);
        mediaPlayer.setEventListener(vlcEventListener);
        mediaPlayer.play();
        // The local Media reference is released once it is handed to the player.
        media.release();
    }

    /**
     * True only after the user allowed mobile networks.
     */
    public boolean isMobileNetworkAvailable() {
        return IxriTraEngineBaseApplication.getPreferences().getBoolean(PREFS_MOBILE_NETWORK_AVAILABLE, false);
    }

    /**
     * Ignored when autoPlay is false. Pausing also asks for pause ads; on unpause an ad may take
     * over, and then playback is not resumed here.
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

            boolean paused = onContentUnpaused();

            if (!paused) {
                EngineLog.debug(TAG, "doPlayPause: play now");
                play();
            } else {
                EngineLog.debug(TAG, "doPlayPause: skip play because ads are going to be displayed");
            }
        }
    }

    /**
     * Portrait puts the progress bar full width below the length text; landscape puts it between
     * the time and length texts.
     */
    @TargetApi(17)
    public void alignOverlayRules() {
        if(binding == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.overlayProgress.getLayoutParams();
        int orientation = getScreenOrientation(100);
        boolean portrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, portrait ? 1 : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, portrait ? 1 : 0);
        layoutParams.addRule(RelativeLayout.BELOW, portrait ? R.id.player_overlay_length : R.id.progress_container);
        layoutParams.addRule(RelativeLayout.END_OF, portrait ? 0 : R.id.player_overlay_time);
        layoutParams.addRule(RelativeLayout.START_OF, portrait ? 0 : R.id.player_overlay_length);

        binding.overlayProgress.setLayoutParams(layoutParams);
    }

    /**
     * Live items can always seek, because seeks go to the engine.
     */
    protected boolean canSeek(){
        if(isLive) {
            return true;
        }
        return mediaPlayer.isSeekable();
    }

    /**
     * Cycles 0 to 5 and wraps 5 back to 0.
     */
    public void cycleAspectRatio() {
        int nextAspectMode = aspectMode;
        if(nextAspectMode < SURFACE_ORIGINAL) {
            nextAspectMode++;
        }
        else {
            nextAspectMode = SURFACE_BEST_FIT;
        }
        setAspectMode(nextAspectMode);
    }

    /**
     * Timeout 0 picks 4000 ms while playing and infinite (-1) otherwise; other values are used as
     * given. A locked screen shows only the header.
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
            if(!screenLocked) {
                setControlsVisible(true);
            }
            else {
                binding.overlayHeader.setVisibility(View.VISIBLE);
            }

            setAdViewActive(false);
            binding.overlayContainer.setVisibility(View.VISIBLE);
            updatePlayButton();
        }
        // message 1 hides the overlay
        handler.removeMessages(1);
        if (overlayTimeout != OVERLAY_INFINITE)
            handler.sendMessageDelayed(handler.obtainMessage(1), overlayTimeout);
    }

    /**
     * Posted to the UI thread, since status can arrive on another thread; null clears the text.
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

    /**
     * As setStatusText, with the font size set by compactLayout.
     */
    protected void setInfoText(final boolean visible, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomText.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (text == null) {
                    bottomText.setText("");
                }
                else {
                    bottomText.setTextSize(compactLayout ? 12.0F : 18.0F);
                    bottomText.setText(text);
                }
            }
        });
    }

    /**
     * Before Nougat there is no picture-in-picture, so false.
     */
    @Override
    public boolean isInPictureInPictureMode() {
        if(AndroidUtil.isNougatOrLater) {
            return super.isInPictureInPictureMode();
        }
        else {
            return false;
        }
    }

    /**
     * Resets the HUD and ads for a new stream and stops the player on a background thread; 5 s
     * later ensurePlayingTask checks that playback runs.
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
        if(adViewsEnabled && adsWaterfall != null) {
            adsWaterfall.setPlacement("preroll", true);
            adsWaterfall.resetInventory("vast");
        }
        showLiveContainer(false);
        showStreamSelectorContainer(false);
        scheduleStatusTimeout(5000);
        resetControls();
        setEngineStatus(PlaybackStatus.fromString("starting"));
        autoPlay2 = false;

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
     * Seeks with the current length, for example to 0 for a rewind.
     */
    protected void updateTimeFromLength(long time) {
        setPositionFromTime(time, mediaPlayer.getLength());
    }

    @Override
    public String getStreamId() {
        return productKey;
    }

    /**
     * Idempotent.
     */
    protected void finishIfActive() {
        if(isFinishing()) {
            return;
        }
        finish();
    }

    /**
     * Advances the playlist and broadcasts the repeat type.
     */
    @Override
    public void pause2() {
        playlist.next();
        broadcastRepeatType(playlist.getRepeatType());
    }

    @Override
    public long getSpuDelay() {
        return mediaPlayer.getSpuDelay();
    }

    /**
     * Two outputs; the current one, or AudioTrack when unset, is preselected, and a choice is
     * applied with the pause and 500 ms delay.
     */
    public void showAudioOutputDialog() {
        if(isFinishing()) {
            return;
        }

        final String[] items = new String[] {
                "android_audiotrack",
                "opensles_android"
        };

        final String[] titles = new String[] { "AudioTrack", "OpenSL ES" };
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
        builder.setTitle(R.string.aout);
        builder.setSingleChoiceItems(titles, indexChecked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newValue = items[which];
                setAudioOutput(newValue, true);
                dialog.dismiss();
            }
        });

        activeDialog = builder.create();
        activeDialog.setCanceledOnTouchOutside(true);
        activeDialog.setOwnerActivity(VideoPlayerActivity.this);
        activeDialog.show();
    }
    private int displayAspectDen;
    private String currentLocation;
    TextView adTimeLeftText;

    /**
     * Returns at once without an ad player. Hides the ad chrome, shows the ad layout over the
     * content, and sets the media with hardware decoding off.
     */
    protected void startAdPlayback(Uri uri, String clickThroughUrl) {
        if(adMediaPlayer == null) {
            return;
        }

        EngineLog.log("AS/Player", "ads:player:start: uri=" + uri + " clickThroughUrl=" + clickThroughUrl);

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

        Media media = new Media(loadLibVlc(), uri);
        media.setHWDecoderEnabled(false, false);
        adMediaPlayer.setMedia(media);
        adMediaPlayer.setVolume(100);
        media.release();
    }

    @Override
    public int getPlaylistPosition() {
        return playlist.getPosition();
    }

    /**
     * The chosen track is stored per item and restored by the ESAdded handler.
     */
    public void selectAudioTrack() {
        cacheTracks();
        showTrackSelectionDialog(audioTracks, mediaPlayer.getAudioTrack(),
                R.string.track_audio, new IntValueListener() {

                    @Override
                    public void onIntValue(int i) {
                        if (i >= -1 && mediaPlayer != null) {
                            mediaPlayer.setAudioTrack(i);
                            settings.putInt(getCurrentMedia(), "audio_track", i);
                        }
                    }
                });
    }

    /**
     * Seeks through updateTimeFromLength, so getPlayerTime reports the target.
     */
    @Override
    public void seekTo(long position) {
        updateTimeFromLength(position);
    }

    /**
     * Streams whose names start with "Audio" are left out of the list.
     */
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
        builder.setTitle(getString(R.string.select_stream));
        builder.setSingleChoiceItems(streamNames, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switchStream(i, streams.get(i).streamType);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Request code 1 comes from openExternalPlayer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EngineLog.debug("AS/Player", "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);

        if(requestCode == 1) {

            if(resultCode == RESULT_OK) {
                IxriTraSettings settings = IxriTraSettings.fromIntent(data);

                // Player type 3 means the same device, so nothing changes.
                if(settings.playerType == 3) {
                    EngineLog.log("AS/Player", "onActivityResult: skip same device");
                    return;
                }

                if(playbackManager != null) {
                    playbackManager.setSwitchingPlayer(true);
                }

                // With the VLC bridge the position is saved and the renderer is told before
                // finishing.
                if(IxriTraEngineBaseApplication.useVlcBridge() && settings.isVlcBridgePlayer()) {
                    if(playbackManager == null) {
                        Log.e("AS/Player", "onActivityResult: missing pm");
                        return;
                    }
                    playbackManager.setVlcBridgeActive(true);
                    if(canSeek()) {
                        onPlaylistItemChanged(playlist.getCurrentItem());
                    }
                    applyPlaybackItem(playlist.getCurrentItem());
                    startRemotePlayback(settings);
                    finishIfActive();
                }
                else {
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
                            ContentStartActivity.createIntent(
                                    this,
                                    descriptor,
                                    settings)
                    );
                    // launchedExternal makes the next stopPlayback keep the engine session for the
                    // new player.
                    launchedExternal = true;
                    finishIfActive();
                }
            }
            else if (resultCode == 2) {
                // Result code 2 closes the player.
                finishIfActive();
            }
        }
    }

    /**
     * Loader-level errors move on to the next tag; with none left VAST fails.
     */
    @Override
    public void onAdError(AdErrorEvent event) {
        Log.e("AS/Player", "ads:event:error: " + event.getError().getMessage());
        if(!requestNextAdManager()) {
            if(adsWaterfall != null) {
                adsWaterfall.onInventoryFailed("vast");
            }
        }
    }

    public void onAudioOptionsClick(View v) {
        // A null view anchors the menu on the HUD's audio button. setupHud runs first so that
        // binding.audioTracksButton exists.
        if (v == null) {
            setupHud();
            v = binding.audioTracksButton;
        }

        PopupMenu popupMenu = new PopupMenu(this, v);
        Menu menu = popupMenu.getMenu();

        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.audio_options, menu);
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

                hideControls(true);
                return false;
            }
        });
        popupMenu.show();

        resetZoom();
    }

    /**
     * Back presses go through a guard, the playlist, the TV overlay and then the close ad, in that
     * order.
     */
    @Override
    public void onBackPressed() {
        boolean exitDelayed = false;
        // An armed guard shows a toast and re-arms after 2 s, so a second press within that time
        // goes on to exit.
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
            // A close ad accepted by the waterfall delays the exit with a spinner; closing it, or
            // the 5 s fallback after resume, finishes.
            if(isCloseAdEnabled() && adsWaterfall != null) {
                IxriTraEngineBaseApplication.getInstance().logAdRequestClose();
                adsWaterfall.setPlacement("close");
                if(requestAds(false, false, false, true)) {
                    AppLogger.info("AS/Player", "delay exit until ad is closed");
                    closeAdPending = true;
                    showProgressIndicator();
                    exitDelayed = true;
                }
            }

            if(!exitDelayed) {
                finishIfActive();
                super.onBackPressed();
            }
        }
    }

    /**
     * Routes the ad, bonus, playlist, PiP, switch-player and options buttons.
     */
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

    /**
     * Display sizes and orientation are refreshed for gestures and layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        orientation = newConfig.orientation;
        displayHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        largerScreenSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        alignOverlayRules();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("AS/Player", "onCreate");

        super.onCreate(savedInstanceState);

        // The TV UI has no bonus ads.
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

                mediaSession = service.getMediaSession();
                service.setPlayerActivity(VideoPlayerActivity.this);
                updateMediaMetadata();
            }

            @Override
            public void onDisconnected() {
                AppLogger.info("AS/Player", "media session disconnected");
                mediaSession = null;
            }
        });

        readIntentExtras();

        // Without the TV UI, volume and brightness swipes are on and double-tap zones off.
        if (!isReadyState())
            flags = 3;
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.ace_player);
        // adViewsEnabled is set to true before the ad views are looked up. So the ad blocks below
        // always run, and the ad fields are non-null once onCreate returns.
        adViewsEnabled = true;

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.player_action_bar);

        keepScreenView = findViewById(R.id.player_root);
        touchArea = (ViewGroup) keepScreenView;
        actionBarContainer = (ViewGroup) actionBar.getCustomView();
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

        if(adViewsEnabled) {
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
            customAdsLayout = findViewById(R.id.custom_ads_container);
            showBonusAdsButton = findViewById(R.id.button_show_bonus_ads);
            skipBonusAdsButton = findViewById(R.id.button_skip_bonus_ads);
            bonusCheckBox = findViewById(R.id.checkbox_show_rewarded_ads);
            showBonusAdsButton.setOnClickListener(this);
            skipBonusAdsButton.setOnClickListener(this);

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
        subtitlesSurface.setZOrderMediaOverlay(true);
        subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);

        adsFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
        progressBar = (ProgressBar) findViewById(R.id.player_overlay_loading);

        setAdViewActive(true);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The caller's orientation extra, 99 by default, picks the starting orientation.
        setRequestedOrientation(getScreenOrientation(lockedOrientation));

        // TV UI gets overscan margins around the player layout.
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
        invertVolumeGesture = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A timed 5 s wake lock wakes the screen on launch; updateWakeLock holds it while touch
        // controls are on.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ixritra:player_wake_lock");
            if(wakeLock != null) {
                wakeLock.acquire(5000L);
            }
        }

        if(adViewsEnabled) {
            adContainer = (ViewGroup) findViewById(R.id.ad_container);
            adsManagers = new ArrayList<>();
        }

        discoveryServer = new IxriTraDiscoveryServerService.ClientRegistryHolder(
                this, discoveryConnectionListener);

        if(PlayerPreferences.showDebugInfo(this)) {
            debugInfoText.setVisibility(View.VISIBLE);
        }

        // Created last; Playlist reports to this activity.
        settings = new MediaMetadataStore(this);
        playlist = new Playlist(this, this);
    }

    /**
     * Restores the system automatic brightness that saveScreenBrightness turned off.
     */
    @Override
    protected void onDestroy() {
        Log.v("AS/Player", "onDestroy: started=" + started);

        super.onDestroy();

        if (restoreAutoBrightness != -1 && ButtonStyler.canWriteSettings(this)) {
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, restoreAutoBrightness);
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            restoreAutoBrightness = -1;
        }

        audioManager = null;

        // internalStop runs here only if onStop did not already run it.
        if(started) {
            internalStop();
        }
    }

    /**
     * Back keys, showing ads and a missing playlist skip all handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(playlist != null && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_BUTTON_B && !adsShowing) {
            // A locked screen handles only S and stop, which finish.
            if(screenLocked) {
                if(keyCode != KeyEvent.KEYCODE_S && keyCode != KeyEvent.KEYCODE_MEDIA_STOP) {
                    return false;
                }
                finishIfActive();
                return true;
            }

            // With the playlist focused, the arrows move the selection.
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

            // A shown overlay, or the down arrow, restarts the overlay timeout.
            if(overlayShown || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                resetZoom();
            }

            if(binding != null && binding.seekBar.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                doSeek(binding.seekBar.getProgress());
                return true;
            }

            // With the overlay shown the arrows fall through to the default, so they move focus;
            // without it left and right seek 10 s, up opens options and center toggles.
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(!overlayShown) {
                        seekRelative(-10000);
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(!overlayShown) {
                        seekRelative(10000);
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
                    cycleAspectRatio();
                    return true;
                case KeyEvent.KEYCODE_C:
                    cycleAspectRatio();
                    return true;
                case KeyEvent.KEYCODE_F:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    seekRelative(10000);
                    return true;
                case KeyEvent.KEYCODE_G:
                    adjustAudioDelay(-50000L);
                    return true;
                case KeyEvent.KEYCODE_H:
                    adjustAudioDelay(50000L);
                    return true;
                case KeyEvent.KEYCODE_J:
                    adjustSpuDelay(-50000L);
                    return true;
                case KeyEvent.KEYCODE_K:
                    adjustSpuDelay(50000L);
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
                    seekRelative(-10000);
                    return true;
                case KeyEvent.KEYCODE_S:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    finishIfActive();
                    return true;
                // BUTTON_A on a visible overlay is left to focus handling; otherwise it falls into
                // play and pause.
                case KeyEvent.KEYCODE_BUTTON_A:
                    if(binding != null && binding.overlayContainer.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // Media play-pause goes to the default handling.
                    if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        return super.onKeyDown(keyCode, event);
                    }
                    togglePlayPause();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    // Each press changes the rate by a factor of 1.2: 1.0, 1.2, 1.44.
                    mediaPlayer.setRate(mediaPlayer.getRate() / 1.2f);
                    return true;
                case KeyEvent.KEYCODE_EQUALS:
                    if(event.isShiftPressed()) {
                        mediaPlayer.setRate(mediaPlayer.getRate() * 1.2f);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_PLUS:
                    mediaPlayer.setRate(mediaPlayer.getRate() * 1.2f);
                    return true;
                case KeyEvent.KEYCODE_BUTTON_L1:
                    seekRelative(-60000);
                    return true;
                case KeyEvent.KEYCODE_BUTTON_R1:
                    seekRelative(60000);
                    return true;
                case KeyEvent.KEYCODE_CAPTIONS:
                    showSubtitleTracks();
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
	private int debugLevel = 0;
	protected boolean remotePlaybackStarted = false;
	TextView status;
	private View videoContainer;
	private GestureDetectorCompat gestureDetector = null;
	boolean wasPaused = false;
	private float lastTouchY = -1.0f;
	private float lastScale;
	private boolean initialized;
	private int layoutMode;

	private long lastAdsTime = -1L;

	/**
	 * Ad player events: volume is forced to 100 on Playing, and time, end and error events cancel
	 * the timeout and reach IMA.
	 */
	private class AdPlayerEventListener implements MediaPlayer.EventListener {
		@Override
		public void onEvent(MediaPlayer.Event event) {
			switch (event.type) {
				case MediaPlayer.Event.Opening:
					EngineLog.debug(TAG, "ads:player:event:Opening");
					break;
				case MediaPlayer.Event.Playing:
					if (adMediaPlayer != null) {
						EngineLog.debug(TAG, "ads:player:event:Playing: volume=" + adMediaPlayer.getVolume());
						adMediaPlayer.setVolume(100);
					}
					break;
				case MediaPlayer.Event.Paused:
					EngineLog.debug(TAG, "ads:player:event:Paused");
					updateAdPlaybackState();
					break;
				case MediaPlayer.Event.Stopped:
					EngineLog.debug(TAG, "ads:player:event:Stopped");
					updateAdPlaybackState();
					break;
				case MediaPlayer.Event.EndReached:
					EngineLog.debug(TAG, "ads:player:event:EndReached");
					updateAdPlaybackState();
					onAdPlaybackCompleted();
					break;
				case MediaPlayer.Event.EncounteredError:
					EngineLog.debug(TAG, "ads:player:event:EncounteredError");
					updateAdPlaybackState();
					onAdPlaybackFailed();
					break;
				case MediaPlayer.Event.TimeChanged:
					onAdTimeChanged();
					break;
				default:
					break;
			}
		}
	}

	/***********************
	 *                     *
	 *      Lifecycle      *
	 *                     *
	 ***********************/
	@Override
	protected void onNewIntent(Intent intent) {
		// Only start_player intents with a playlist count. The same playlist moves to the
		// requested position, and a new one restarts playback once the manager is there.
		EngineLog.debug(TAG, "onNewIntent: started=" + started + " action=" + intent.getAction());
		if(TextUtils.equals(intent.getAction(), "org.ixritra.action.start_player")
				&& intent.hasExtra("playlist")) {
			setIntent(intent);
			readIntentExtras();

			if(started) {
				if(playlist.matches(intent.getStringExtra("playlist"))) {
					int pos = intent.getIntExtra("playlist_position", 0);
					if(pos != playlist.getPosition()) {
						EngineLog.debug(TAG, "onNewIntent: change pos in current playlist: newpos=" + pos);
						playlist.setPosition(pos);
					}
				} else {
					if(playbackManager != null) {
						EngineLog.debug(TAG, "onNewIntent: load new playlist");
						stopPlayback(true);
						initPlayback();
					} else {
						EngineLog.debug(TAG, "onNewIntent: wait pm");
					}
				}
			}
		}
	}

	/**
	 * Stores the content video sizes and lays out the surfaces.
	 */
	@Override
	public void onNewVideoLayout(IVLCVout vlcVout, int width, int height,
								 int videoVisibleWidth, int videoVisibleHeight, int sarNum, int sarDen) {
		videoWidth = width;
		videoHeight = height;
		this.videoVisibleWidth = videoVisibleWidth;
		this.videoVisibleHeight = videoVisibleHeight;
		this.sarNum = sarNum;
		this.sarDen = sarDen;
		resetAspectRatio();
	}

	// Playback is stopped in onStop. When ads are active the stop is delayed,
	// so that onStart can cancel the pending stop and resume the ads.

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		Log.v(TAG, "onPause: finishing=" + isFinishing());
		if (isFinishing())
			overridePendingTransition(0, 0);
		else {
			hideControls(true);
		}
		super.onPause();
		setSeekBarListenerEnabled(false);
		// Picture-in-picture keeps playing. Otherwise playback stops when finishing, or on Nougat
		// to before Oreo when visible-behind is supported but refused.
		if (!isInPictureInPictureMode()) {
			if (isFinishing()
					|| (AndroidUtil.isNougatOrLater
						&& !AndroidUtil.isOOrLater
						&& DeviceCapabilities.get(this).supportsVisibleBehind()
						&& !requestVisibleBehind(true))) {
				stopPlayback(true);
			}

			// In the background status, remote messages and periodic tasks stop.
			inBackground = true;
			if(playbackManager != null) {
				playbackManager.removeEngineStatusListener(engineStatusListener);
				playbackManager.removeCallback(this);
			}
			this.discoveryServer.removeServerListener(discoveryListener);
			this.discoveryServer.pauseRemoteClients();
			handler.removeCallbacks(statusReportTask);
			handler.removeCallbacks(periodicStatusTask);
		}
	}

	/**
	 * Relayouts the surface for the new window.
	 */
	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode);
		Log.v(TAG, "onPictureInPictureModeChanged: is_pip=" + isInPictureInPictureMode);
		inPictureInPicture = isInPictureInPictureMode;
		resetAspectRatio();
	}

	// PlaylistListener

	@Override
	public void onPlaylistUpdated() {
		if(trackAdapter == null) {
			setupPlaylist();
		} else {
			playlistVisible = playlist.size() > 1;
			playlistToggle.setVisibility(playlistVisible ? View.VISIBLE : View.GONE);

			if(binding != null) {
				binding.nextButton
						.setVisibility(playlistVisible ? View.VISIBLE : View.GONE);
				binding.prevButton.setVisibility(playlistVisible ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Stops the player, and ensurePlayingTask plays again after 5 s if needed.
	 */
	@Override
	public void onRestartPlayer() {
		if(mediaPlayer == null) {
			Log.d(TAG, "onRestartPlayer: no media player");
			return;
		}

		Log.d(TAG, "onRestartPlayer");

		buffering = true;
		mediaPlayer.stop();
		handler.postDelayed(ensurePlayingTask, 5000L);
	}

	/**
	 * Restores a locked orientation, reconnects listeners and a remote client from the intent, and
	 * starts the periodic tasks.
	 */
	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");

		overridePendingTransition(0, 0);
		super.onResume();
		setSeekBarListenerEnabled(true);
		if (screenLocked && lockedOrientation == 99)
			setRequestedOrientation(savedOrientation);

		inBackground = false;
		if (playbackManager != null) {
			onResumeConnected();
		}

		this.discoveryServer.addServerListener(discoveryListener);
		Intent intent = getIntent();
		String remoteIntentClientId = intent.getStringExtra("remote_client_id");
		if(remoteIntentClientId != null) {
			Log.v(TAG, "onResume: got remote client id from intent: " + remoteIntentClientId);
			setRemoteClientId(remoteIntentClientId);
		}

		if(remoteClientId != null) {
			handler.postDelayed(statusReportTask, 0L);
			discoveryServer.resumeRemoteClients();
		}
		if(progressUpdates) {
			handler.postDelayed(this.periodicStatusTask, 0L);
		}

		// A pending pause-ad request from onContentResumeRequested runs now.
		if(adsRequestPending) {
			EngineLog.debug(TAG, "onResume: request ads");
			adsRequestPending = false;
			requestNextAds();
		}

		if(closeAdPending) {
			handler.postDelayed(this::closeAdIfActive, 5000L);
		}
	}

	/**
	 * Cancels a pending delayed stop, resumes IMA managers and either starts everything or
	 * reattaches views.
	 */
	@Override
	protected void onStart() {
		Log.v(TAG, "onStart: started=" + started + " wasPaused=" + wasPaused + " ads=" + adsShowing);
		super.onStart();

		handler.removeCallbacks(delayedStopRunnable);

		setAdsMuteOverride(false);
		if(adViewsEnabled) {
			for(AdsManager manager : adsManagers) {
				manager.resume();
			}
		}

		if(!started) {
			internalStart();
		} else {
			attachVideoViews();
			attachAdPlayerViews();

			// Content resumes unless the user had paused; then the overlay shows.
			if(!adsShowing) {
				if(!wasPaused) {
					mediaPlayer.play();
				} else {
					showOverlay(0);
				}
			}
		}
	}

	/**
	 * Pauses IMA managers and releases touch controls, then stops, delayed two minutes while ads
	 * are showing or just finished.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onStop() {
		// Initialized playback counts as attached, so ads still delay the stop.
		boolean viewsAttached =
				adsLoaded
						? true
						: isVideoViewAttached();

		Log.v(TAG, "onStop: finishing=" + isFinishing() + " pip=" + inPictureInPicture
				+ " ads=" + adsShowing + " playing=" + viewsAttached);
		super.onStop();

		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		if(adViewsEnabled) {
			for(AdsManager manager : adsManagers) {
				manager.pause();
			}
		}

		// Leaving picture-in-picture by stopping finishes the activity.
		if (!isFinishing() && inPictureInPicture) {
			finishIfActive();
		}

		// Blocks ads until onStart.
		setAdsMuteOverride(true);

		if(isVideoViewAttached()) {
			wasPaused = !mediaPlayer.isPlaying();
		}

		EngineLog.debug(TAG, "onStop: mWasPaused=" + wasPaused);

		Dialog dialog = activeDialog;
		if(dialog != null && dialog.isShowing()) {
			activeDialog.dismiss();
		}
		releaseTouchControls();

		int delay = 0;
		// The content player is detached and paused rather than released so ads can resume.
		if((adsShowing || adsFinished) && mediaPlayer != null && viewsAttached) {
			// do not release player as we will resume ads
			IVLCVout vout = mediaPlayer.getVLCVout();
			if(vout.areViewsAttached()) {
				EngineLog.debug(TAG, "onStop: got ads, view are attached, detach now");
				vout.detachViews();
			} else {
				EngineLog.debug(TAG, "onStop: got ads, view are not attached");
			}
			mediaPlayer.pause();

			delay = 120000; // wait 2 minutes
		}

		if(delay > 0) {
			EngineLog.debug(TAG, "schedule delayed internal stop in " + delay + " ms");

			if(adMediaPlayer != null) {
				IVLCVout vout = adMediaPlayer.getVLCVout();
				if(vout.areViewsAttached()) {
					EngineLog.debug(TAG, "onStop: ad player views are attached, detach now");
					vout.detachViews();
				} else {
					EngineLog.debug(TAG, "onStop: ad player views are not attached");
				}
			}

			handler.postDelayed(delayedStopRunnable, delay);
		} else {
			internalStop();
		}
	}

	@Override
	public void onSurfacesCreated(IVLCVout ivlcVout) {}
	@Override
	public void onSurfacesDestroyed(IVLCVout ivlcVout) {}

	/**
	 * Touch pipeline: the playlist closes first, then locked or no-gesture modes toggle the
	 * overlay, then the gesture detector, then swipe handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mediaPlayer == null)
			return true;

		if (gestureDetector == null) {
			gestureDetector = new GestureDetectorCompat(this, gestureListener);
			gestureDetector.setOnDoubleTapListener(gestureListener);
		}
		if (playlistView.getVisibility() == View.VISIBLE) {
			gestureInProgress = true;
			toggleTrackList();
			return true;
		}
		// After a playlist-closing touch the rest of that gesture is swallowed.
		if (gestureInProgress && event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}

		if(flags == 0 || screenLocked) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(!overlayShown) {
					showOverlay(0);
				} else {
					hideControls(true);
				}
			}
			return false;
		}

		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			return true;
		}

		float deltaX = 0f;
		float deltaY = 0f;
		if (lastTouchX != -1.0f && lastTouchY != -1.0f) {
			deltaX = event.getRawX() - lastTouchX;
		}
		// vertical distance is only measured when there is a horizontal one
		if (deltaX != 0f) {
			deltaY = event.getRawY() - lastTouchY;
		}
		// With no horizontal motion the ratio is 0/0, not a number, so the comparison below fails
		// and the move goes to seekByGesture, which ignores moves under 1 cm.
		float sensitivity = Math.abs(deltaY / deltaX);
		float horizontalCm = deltaX / displayMetrics.xdpi * 2.54f;
		// Vertical drift since the touch began: each 2.54 cm adds about 2 to the seek divisor used
		// by seekByGesture.
		float delta = Math.max(1.0f, (Math.abs(lastScale - event.getRawY()) / displayMetrics.xdpi + 0.5f) * 2.0f);

		int x = Math.round(event.getRawX());
		int y = Math.round(event.getRawY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			gestureInProgress = false;
			lastScale = event.getRawY();
			lastTouchY = lastScale;
			// Amplified volume is converted to stream steps so the gesture continues from the
			// heard level.
			if (mediaPlayer.getVolume() <= 100) {
				initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			} else {
				initialVolume = (float) mediaPlayer.getVolume() * maxVolume / 100.0f;
			}
			gestureMode = 0;
			lastTouchX = event.getRawX();
			sendMouseEvent(MotionEvent.ACTION_DOWN, x, y);
			break;
			case MotionEvent.ACTION_UP:
			sendMouseEvent(MotionEvent.ACTION_UP, x, y);
			// The seek happens on release.
			if(gestureMode == 4) {
				seekByGesture(Math.round(delta), invertVolumeGesture ? -horizontalCm : horizontalCm, true);
			}
			lastTouchX = -1.0f;
			lastTouchY = -1.0f;
			break;
			case MotionEvent.ACTION_MOVE:
			sendMouseEvent(MotionEvent.ACTION_MOVE, x, y);
			// A mostly vertical move (ratio above 2) becomes volume or brightness unless a seek
			// already claimed the touch; moves under 5% of the short side, 54 px on 1080, are
			// ignored.
			if (!(gestureMode != 4 && sensitivity > 2.0f)) {
				seekByGesture(Math.round(delta), invertVolumeGesture ? -horizontalCm : horizontalCm, false);
			} else {
				if (Math.abs(deltaY / displayHeight) < 0.05)
					return false;

				lastTouchY = event.getRawY();
				lastTouchX = event.getRawX();
				onScrollGesture(deltaY);
			}
			break;
		}

		return gestureMode != 0;
	}

	/**
	 * Losing the visible-behind slot stops and finishes.
	 */
	@Override
	public void onVisibleBehindCanceled() {
		super.onVisibleBehindCanceled();
		stopPlayback(true);
		finishIfActive();
	}

	@Override
	public boolean hasPlaylist() {
		return playlist.size() > 1;
	}

	/**
	 * The chosen track is stored per item.
	 */
	public void showSubtitleTracks() {
		cacheTracks();
		showTrackSelectionDialog(subtitleTracks, mediaPlayer.getSpuTrack(), R.string.track_text, new IntValueListener() {
			@Override
			public void onIntValue(int trackId) {
				if (trackId >= -1 && mediaPlayer != null) {
					mediaPlayer.setSpuTrack(trackId);
					settings.putInt(getCurrentMedia(), "subtitle_track", trackId);
				}
			}
		});
	}

	/**
	 * Both also toggle keep-screen-on on videoContainer when it is set.
	 */
	@Override
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		if (videoContainer != null) {
			videoContainer.setKeepScreenOn(false);
		}
	}

	@Override
	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.play();
		}
		if (videoContainer != null) {
			videoContainer.setKeepScreenOn(true);
		}
	}

	@Override
	public float getSpeed() {
		return mediaPlayer.getRate();
	}

	/**
	 * Clears per-playback state; views already attached keep their attachment, otherwise
	 * initPlayback runs.
	 */
	protected void newPlayback() {
		boolean viewsAttached = isVideoViewAttached();
		Log.v(TAG, "newPlayback: viewsAttached=" + viewsAttached);
		autoPlay2 = true;
		adRequested = false;
		closeAdPending = false;
		resetPlaybackState();
		resetTracks();
		lastMediaTime = -1L;
		seekTarget = -1L;
		refreshControls();
		prepareNewPlayback();
		if (!viewsAttached) {
			initPlayback();
		}
	}

	/**
	 * On Oreo the video ratio is clamped to 2.39:1: 3000x1000 becomes 2390:1000; a rejected ratio
	 * falls back to the default.
	 */
	@SuppressLint("NewApi")
	public void switchToPopup() {
		EngineLog.debug(TAG, "switchToPopup");
		if (DeviceCapabilities.get(this).supportsPictureInPicture()) {
			try {
				if (AndroidUtil.isOOrLater) {
					try {
						int height = videoHeight;
						// clamp to the widest aspect ratio allowed for PiP
						int width = Math.min(videoWidth, (int) (height * 2.39f));
						enterPictureInPictureMode(new PictureInPictureParams.Builder()
								.setAspectRatio(new Rational(width, height)).build());
					} catch (IllegalArgumentException e) {
						enterPictureInPictureMode();
					}
				} else {
					enterPictureInPictureMode();
				}
			} catch (IllegalStateException e) {
				AppLogger.error(TAG, "Failed to enter pip", e);
				IxriTra.toast("Failed to enter PiP");
			}
		}
	}

	public void shufflePlaylist() {
		if (playlist != null) {
			playlist.shuffle();
		}
	}

	public void showReportProblemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Write description");
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String description = input.getText().toString();
				IxriTra.toast("Sending report...");
				ReportProblemActivity.sendReport("from_player", description, true);
				// The report button is disabled for 5 s after sending.
				if (binding != null) {
					binding.reportProblemButton.setEnabled(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (binding != null) {
								binding.reportProblemButton.setEnabled(true);
							}
						}
					}, 5000L);
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Cycles 0, 1, 2, 0 and sends the level to the engine.
	 */
	public void cycleDebugLevel() {
		debugLevel = (debugLevel + 1) % 3;
		IxriTra.toast("Debug level " + debugLevel);
		if (apiClient != null) {
			apiClient.setDebugLevel(debugLevel, null);
		}
	}

	@Override
	public void stop() {
		finishIfActive();
	}

	public boolean isLive() {
		return isLive;
	}

	/**
	 * The downloading flag makes updateStatusText show peer and speed info.
	 */
	public void toggleDownloading() {
		downloading ^= true;
		updateControls();
	}

	@Override
	public void onDateSelected(Calendar calendar) {
		if (IxriTraEngineBaseApplication.useVlcBridge()) {
			seekToDate(calendar);
		}
	}

	/**
	 * Switches between lockOrientation and unlockScreen.
	 */
	public void toggleLock() {
		if (screenLocked) {
			unlockScreen();
		} else {
			lockOrientation();
		}
	}

	@Override
	public boolean isShuffling() {
		return playlist.isShuffling();
	}

	/**
	 * Marks that the remote client was told playback started.
	 */
	protected void sendRemotePlaybackStarted() {
		if (remoteClientId != null) {
			Log.v(TAG, "sendRemotePlaybackStarted");
			RemoteMessage message = new RemoteMessage("playbackStarted");
			message.put("selectedPlayer", PlayerSelection.getInstance().getSelectedPlayer());
			discoveryServer.sendMessage(remoteClientId, message);
			remotePlaybackStarted = true;
		}
	}

	/**
	 * Switches the repeat type between 1 and 0 and shows which.
	 */
	public boolean toggleRepeatMode(View view) {
		if (playlist == null) {
			return false;
		}
		if (playlist.getRepeatType() == 1) {
			showAspectText(getString(R.string.repeat), 1000);
			playlist.setRepeatType(0);
		} else {
			playlist.setRepeatType(1);
			showAspectText(getString(R.string.repeat_single), 1000);
		}
		return true;
	}

	@Override
	public void setAudioDelay(long delay) {
		mediaPlayer.setAudioDelay(delay);
		savedAudioDelay = delay;
	}

	/**
	 * Changes the lock flag without the lock UI.
	 */
	protected void setControlsLocked(boolean locked) {
		screenLocked = locked;
		updateControls();
	}

	/**
	 * Ends an ad cycle for the stats in setTunnelingActive.
	 */
	@Override
	public void onAdsFinished() {
		adsRequested = false;
		lastAdsTime = System.currentTimeMillis();
	}

	/**
	 * Only when behind live: asks the engine to jump to live, moves the bar to the end and holds
	 * status updates for 5 s.
	 */
	public void goLive() {
		Log.d(TAG, "goLive");
		if (liveRange != null && !liveRange.isLive) {
			if (playbackManager != null) {
				playbackManager.liveSeek(-1);
			}
			if (binding != null) {
				ButtonStyler.setDrawableRes(binding.liveButton, R.drawable.button_live_blue);
				binding.liveButton.setTextColor(getResources().getColor(R.color.live_status_yes));
			}
			adsPosition.set((int) liveDuration.get());
			lastSeekTime = new Date().getTime();
			lastGoLiveTime = new Date().getTime();
		}
	}

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a new sleep time
     * replaces the earlier alarm.
     */
    public void setSleepTime(Calendar calendar) {
        sendSleepTimer(calendar);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                PendingIntent.getBroadcast(this, 0, new Intent(SLEEP_INTENT_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void stop2() {
        stop();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getVolume() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVolume();
    }

    public boolean isMuted() {
        return muted;
    }

    boolean hasAds() {
        return adsShowing;
    }

    /** The person has no-ads. */
    private boolean canPlayAudio() {
        return playbackManager != null && playbackManager.hasNoAds();
    }

    /**
     * Ads are allowed unless the user has the no-ads flag and turned ads off.
     */
    private boolean adsAllowed() {
        return !canPlayAudio() || AdPreferences.shouldShowAds(this);
    }

    /**
     * Depends only on the lifecycle: started, in the foreground and not finishing.
     */
    private boolean canShowInventory(String placement, String inventory) {
        return started && !inBackground && !isFinishing();
    }

    private boolean isCloseAdEnabled() {
        return adsEnabled && adsAllowed();
    }

    /**
     * Custom ads do not count as the main ad.
     */
    private boolean isMainAdActive() {
        return adsShowing && adSource != AdSource.CUSTOM_ADS;
    }

    private String getAuthStatus() {
        return playbackManager == null ? "none" : String.valueOf(playbackManager.getAuthLevel());
    }

    private void initAdManager() {
        adManager = playbackManager.getAdManager();
    }

    private void loadAdMobAds() {
        initInterstitialAds();
        loadAdMobBanner();
    }

    /** The new waterfall learns the VAST tags; it starts once the engine has given them. */
    private void onAdsWaterfallCreated() {
        initAdsListeners();
        if (vastTags != null) {
            startWaterfall();
        }
    }

    private void showPrerollInterstitial() {
        loadInterstitialPreroll();
    }

    private void onCloseAdOpened() {
        hideProgressIndicator();
    }

    private void hideAdOverlay() {
        hideOverlay();
    }

    private void prepareAdLayout() {
        adSkipContainer.setVisibility(View.GONE);
        adTimeLeftText.setText("");
    }

    /**
     * Set between onStop and onStart; canShowAds refuses ads then.
     */
    private void setAdsMuteOverride(boolean override) {
        adsMuteOverride = override;
    }

    /** The item's saved position goes to whoever keeps the item's metadata. */
    private void applyPlaybackItem(MediaItem item) {
        broadcastSaveMetadata(item);
    }

    /** The item's position is kept, and handed on, when its playback stops. */
    private void notifyDiscoveryServer(MediaItem item) {
        onPlaylistItemChanged(item);
    }

    private void startRemotePlayback(IxriTraSettings renderer) {
        broadcastRendererChange(renderer);
    }

    private void setRemoteClientId(String clientId) {
        setCurrentRemoteClient(clientId, null);
    }

    private void playSelectedItem() {
        playItem(playlist.getCurrentItem());
    }

    private void startPlayback() {
        playItem(playlist.getCurrentItem());
    }

    /**
     * Clears the start time, captured volume and seek bookkeeping.
     */
    private void prepareNewPlayback() {
        playFromTime = -1;
        savedVolume = -1;
        lastMediaTime = -1L;
    }

    private void resetPlaybackState() {
        currentStatus = null;
        liveRange = null;
        isLive = false;
    }

    private void resetTracks() {
        audioTracks = null;
        subtitleTracks = null;
        videoTracks = null;
        updateTrackButtons();
    }

    private void refreshControls() {
        updatePlayButton();
        updateTrackButtons();
        updateSeekable(canSeek());
    }

    private void updateControls() {
        refreshControls();
    }

    private void resetControls() {
        hideInfoText();
        refreshControls();
    }

    private void refreshStatus() {
        updatePlayPauseVisibility();
    }

    private void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        if (binding != null) {
            binding.playPauseButton.setEnabled(enabled);
            binding.seekBar.setEnabled(enabled && isSeekAllowed());
        }
    }

    /**
     * Locking detaches the seek bar listener.
     */
    private void setSeekLocked(boolean locked) {
        setSeekBarListenerEnabled(!locked && isSeekAllowed());
    }

    /** After the timeout the screen checks that playback runs. */
    private void scheduleStatusTimeout(int timeout) {
        handler.removeCallbacks(ensurePlayingTask);
        handler.postDelayed(ensurePlayingTask, timeout);
    }

    /**
     * Dates become epoch seconds for the engine's live seek.
     */
    private void seekToDate(Calendar calendar) {
        if (playbackManager != null) {
            playbackManager.liveSeek((int) (calendar.getTimeInMillis() / 1000));
        }
    }

    /** Stops playback, keeping the item's position; a finishing screen also releases libVLC. */
    private void stopPlayer(boolean release) {
        stopPlayback(release);
        if (release) {
            releaseMediaPlayer();
            releaseLibVlc();
        }
    }

    /**
     * Holds the lock indefinitely while touch controls are on; releaseTouchControls and onStop
     * release it.
     */
    private void updateWakeLock(boolean on) {
        if (wakeLock == null) {
            return;
        }
        if (on && !wakeLock.isHeld()) {
            wakeLock.acquire();
        } else if (!on && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void onAdPlaybackCompleted() {
        cancelPlaybackTimeout();
        notifyImaSdkEnded();
    }

    private void onAdPlaybackFailed() {
        cancelPlaybackTimeout();
        notifyImaSdkError();
    }

    private void onAdTimeChanged() {
        cancelPlaybackTimeout();
    }

    /**
     * adPlaying follows the ad player after pause, stop, end and error.
     */
    private void updateAdPlaybackState() {
        adPlaying = adMediaPlayer != null && adMediaPlayer.isPlaying();
    }
}
