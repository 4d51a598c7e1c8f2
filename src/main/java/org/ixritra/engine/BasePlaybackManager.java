/*
 * Keeps the player-screen side of playback as a Context wrapper: listeners and callbacks register
 * here, the engine's DebugHandler arrives through initEngine and onEngineConnected, and startP2P
 * opens an engine session whose status a main-thread Handler polls each second. Each poll
 * refreshes the content playlist, forwards the status to the status listeners, and, once the
 * engine leaves prebuffering, gives the item its playback URI and tells the callbacks.
 * stopEngineSession ends the polling and drops the session state; without a DebugHandler most
 * engine calls are skipped or answered locally.
 */
package org.ixritra.engine;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.ixritra.engine.ads.AdManager;
import org.ixritra.engine.api.DebugHandler;
import org.ixritra.sdk.EngineConnection;
import org.ixritra.sdk.EngineSession;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.callback.ResultCallback;
import org.ixritra.sdk.connection.ConnectionCallbacks;
import org.ixritra.sdk.controller.api.TransportFileDescriptor;
import org.ixritra.sdk.preferences.AdPreferences;
import org.ixritra.sdk.controller.api.response.AdConfig;
import org.ixritra.sdk.controller.api.response.MediaFilesResponse;
import org.ixritra.sdk.controller.api.response.RequestAdsResponse;
import org.ixritra.sdk.controller.api.response.VastTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of the playback manager that serves the player screen: the listeners of the engine and
 * its status, the screen's callbacks, the engine session and its ad config, the remote client and
 * the current content's playlists.
 */
public abstract class BasePlaybackManager extends ContextWrapper {
    /**
     * These are plain ArrayLists, and every notification loop iterates over a copy, so a listener
     * may add or remove itself from inside its callback without a ConcurrentModificationException.
     */
    protected final List<PlaybackController.EngineListener> engineListeners = new ArrayList<>();
    protected final List<EngineConnection.ConnectionState> statusListeners = new ArrayList<>();
    protected final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    protected DebugHandler engineApi;
    protected EngineSession engineSession;
    protected AdConfig adConfig;
    protected ContentPlaylist contentPlaylist;
    protected EnginePlaylist currentPlaylist;
    private AdManager adManager;
    private Boolean option;
    protected boolean noAds;
    private boolean playerActive;
    private boolean switchingPlayer;
    private boolean vlcBridgeActive;
    private int idleTimeout;
    private List<String> playerOptions;
    private String remoteClientId;
    private String remoteDeviceId;
    private int startupStage = -1;

    protected BasePlaybackManager(Context context) {
        super(context);
    }

    public Boolean getOption() {
        return option;
    }

    /** The person has no-ads (a purchase the engine confirmed). */
    public boolean hasNoAds() {
        return noAds;
    }

    public void addEngineListener(PlaybackController.EngineListener listener) {
        engineListeners.add(listener);
        // A listener added after the engine connected gets the API at once, so adding before or
        // after onEngineConnected gives the same result.
        if (engineApi != null) {
            listener.onEngineConnected(engineApi);
        }
    }

    public void removeEngineListener(PlaybackController.EngineListener listener) {
        engineListeners.remove(listener);
    }

    public void addEngineStatusListener(EngineConnection.ConnectionState listener) {
        statusListeners.add(listener);
    }

    public void removeEngineStatusListener(EngineConnection.ConnectionState listener) {
        statusListeners.remove(listener);
    }

    public void addCallback(ConnectionCallbacks callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    /** Hands the engine's API to the listeners once the engine runs. */
    protected void onEngineConnected(DebugHandler api) {
        // The API is stored before notifying, so a listener that calls back into this manager
        // during onEngineConnected already sees it, and later addEngineListener calls get it too.
        engineApi = api;
        for (PlaybackController.EngineListener listener : new ArrayList<>(engineListeners)) {
            listener.onEngineConnected(api);
        }
    }

    /** Passes an engine status to the screens that want it. */
    protected void onEngineStatus(PlaybackStatus status) {
        for (EngineConnection.ConnectionState listener : new ArrayList<>(statusListeners)) {
            // Only listeners whose updatePlayerActivity() returns true receive the status; the
            // others stay registered but are skipped on this pass.
            if (listener.updatePlayerActivity()) {
                listener.onEngineStatus(status, new EngineConnection.StatusDetails("engine"));
            }
        }
    }

    public void setPlayerActive(boolean active) {
        playerActive = active;
    }

    public boolean isPlayerActive() {
        return playerActive;
    }

    public void setPlayerOptions(List<String> options) {
        playerOptions = options;
    }

    public void setSwitchingPlayer(boolean switching) {
        switchingPlayer = switching;
    }

    public void setVlcBridgeActive(boolean active) {
        vlcBridgeActive = active;
    }

    public void setIdleTimeout(int seconds) {
        idleTimeout = seconds;
    }

    public void reportStartupStage(int stage) {
        startupStage = stage;
    }

    public EngineSession getEngineSession() {
        return engineSession;
    }

    /**
     * Starts an engine item: the screens tune in and the engine starts its content. Its status goes
     * to the screens every second; once prebuffered, the item gets the engine's URL and plays.
     */
    public void startP2P(final MediaItem item) {
        // Without an engine the callbacks hear of the failure and the item is not marked active.
        if (engineApi == null) {
            onP2PFailed("engine not connected");
            return;
        }
        item.setActive(true);
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.tune();
        }
        // The callbacks' tune() has already run when the engine is asked, even if startContent
        // then reports an error.
        engineApi.startContent(item.getId(), new ResultCallback<EngineSession>() {
            @Override
            public void onSuccess(EngineSession session) {
                // A successful start replaces both playlists with empty ones and records the item
                // so the status task can later give it its playback URI.
                engineSession = session;
                engineItem = item;
                contentPlaylist = new ContentPlaylist();
                currentPlaylist = new EnginePlaylist();
                requestPrerollAds(session);
                // Removing before posting keeps a single polling chain: calling startP2P twice
                // would otherwise run two tasks, each reposting itself every second.
                statusHandler.removeCallbacks(statusTask);
                statusHandler.post(statusTask);
            }

            @Override
            public void onError(String error) {
                onP2PFailed(error);
            }
        });
    }

    /** The engine's VAST tags for the session's start go to the screens (none when it has none). */
    private void requestPrerollAds(EngineSession session) {
        // The show-ads flag is false only when noAds is set and AdPreferences.shouldShowAds also
        // says no; with noAds false it is always true.
        engineApi.requestAds("preroll", session.infohash, session.isLive,
                !noAds || AdPreferences.shouldShowAds(getBaseContext()), null, new ResultCallback<RequestAdsResponse>() {
            @Override
            public void onSuccess(RequestAdsResponse response) {
                onVastTags(response.vast_tags);
            }

            @Override
            public void onError(String error) {
                // A failed request still reaches the screens, as null tags, so they get one answer
                // either way.
                onVastTags(null);
            }
        });
    }

    private void onVastTags(VastTag[] tags) {
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onVastTagsReceived(tags);
        }
    }

    private void onP2PFailed(String error) {
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onP2PFailed(error);
        }
    }

    /**
     * The item of the current session; a null playback URI on it means the engine has not yet been
     * seen past prebuffering.
     */
    private MediaItem engineItem;
    /**
     * Bound to the main looper, so every poll starts on the main thread.
     */
    private final Handler statusHandler = new Handler(Looper.getMainLooper());

    private final Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting is what ends the polling once the session or the API is
            // gone.
            if (engineSession == null || engineApi == null) {
                return;
            }
            engineApi.getStatus(new ResultCallback<PlaybackStatus>() {
                @Override
                public void onSuccess(PlaybackStatus status) {
                    if (contentPlaylist != null) {
                        // The engine's stream list replaces the playlist's contents rather than
                        // being merged into them.
                        contentPlaylist.getStreams().clear();
                        contentPlaylist.getStreams().addAll(status.streams);
                        contentPlaylist.setCurrentStreamIndex(status.currentStreamIndex);
                    }
                    onEngineStatus(status);
                    // Fires once per item: after setPlaybackUri the URI is no longer null, so
                    // later polls skip this block. Example: two polls in state "prebuf" then one
                    // in any other state give a single onP2PPlaybackStarted, on the third poll.
                    if (!"prebuf".equals(status.state) && engineSession != null && engineItem.getPlaybackUri() == null) {
                        Uri uri = Uri.parse(engineSession.playbackUrl);
                        engineItem.setPlaybackUri(uri);
                        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                            callback.onP2PPlaybackStarted(uri);
                        }
                    }
                    statusHandler.postDelayed(statusTask, 1000);
                }

                @Override
                public void onError(String error) {
                    onEngineStatus(PlaybackStatus.fromError(error));
                    // Errors do not end polling; the screens get a status built from the error and
                    // the next poll comes a second later.
                    statusHandler.postDelayed(statusTask, 1000);
                }
            });
        }
    };

    public void stopEngineSession(boolean force) {
        // A status reply already in flight may still repost the task once, but that run finds
        // engineSession null and stops.
        statusHandler.removeCallbacks(statusTask);
        engineSession = null;
        contentPlaylist = null;
        currentPlaylist = null;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    /** Asks the engine for its ad config; without an engine connection the known one is given. */
    public void getAdConfigAsync(final PlaybackController.AdConfigCallback callback) {
        // With no engine, and likewise when the engine call fails, the callback gets the last
        // cached config, which may be null.
        if (engineApi == null) {
            callback.onAdConfig(adConfig);
            return;
        }
        engineApi.getAdConfig(new ResultCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig config) {
                adConfig = config;
                callback.onAdConfig(config);
            }

            @Override
            public void onError(String error) {
                callback.onAdConfig(adConfig);
            }
        });
    }

    /** Starts using the engine: its API goes to the engine listeners. */
    public void initEngine() {
        // Creating the DebugHandler only once keeps repeated calls from notifying the listeners
        // again.
        if (engineApi == null) {
            onEngineConnected(new DebugHandler(getBaseContext()));
        }
    }

    public AdManager getAdManager() {
        // Created lazily once an ad config is known and then kept, so this returns null before
        // that and the manager is not rebuilt when adConfig later changes.
        if (adManager == null && adConfig != null) {
            adManager = new AdManager(adConfig);
        }
        return adManager;
    }

    public void sendAdPoint(String point, int position, boolean force) {
        if (engineApi != null) {
            engineApi.sendAdPoint(point, position, force);
        }
    }

    public void liveSeek(int position) {
        if (engineApi != null) {
            engineApi.liveSeek(position);
        }
    }

    public void setStreamIndex(int index) {
        // The local index changes at once; the next status poll replaces it with the engine's own
        // currentStreamIndex.
        if (contentPlaylist != null) {
            contentPlaylist.setCurrentStreamIndex(index);
        }
        if (engineApi != null) {
            engineApi.setStreamIndex(index);
        }
    }

    public int getQueueSize() {
        return 0;
    }

    public int getPlaylistPosition() {
        return currentPlaylist == null ? -1 : currentPlaylist.getCurrentIndex();
    }

    public EnginePlaylist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public ContentPlaylist getContentPlaylist() {
        return contentPlaylist;
    }

    /** The item's media file, from the engine the first time. */
    public void requestMediaFile(TransportFileDescriptor descriptor, final MediaItem item,
                                 final ResultCallback<Pair<String, MediaFilesResponse.MediaFile>> callback) {
        // A media file already on the item is answered synchronously without asking the engine.
        if (item.getMediaFile() != null) {
            callback.onSuccess(new Pair<>(item.getId(), item.getMediaFile()));
        } else if (engineApi == null) {
            callback.onError("no media file");
        } else {
            engineApi.getMediaFiles(descriptor, new ResultCallback<MediaFilesResponse>() {
                @Override
                public void onSuccess(MediaFilesResponse response) {
                    // Only the first file is kept: a reply with three files stores files[0], and a
                    // null or empty list counts as an error.
                    if (response.files == null || response.files.length == 0) {
                        callback.onError("no media file");
                        return;
                    }
                    item.setMediaFile(response.files[0]);
                    callback.onSuccess(new Pair<>(item.getId(), item.getMediaFile()));
                }

                @Override
                public void onError(String error) {
                    callback.onError(error);
                }
            });
        }
    }

    public void setRemoteClient(String clientId, String deviceId) {
        remoteClientId = clientId;
        remoteDeviceId = deviceId;
    }

    public void notifyRemoteClient(String client, String clientId) {
        // Replaces only the client id; the device id from setRemoteClient is kept.
        remoteClientId = clientId;
    }
}
