/*
 * Keeps process-wide copies of the user's auth level and Android config as the engine reports
 * them, and stores the last purchase in private preferences. start creates the single instance
 * once, registers a local receiver for app events and sends the first fetch; later, a refresh-auth
 * event fetches both again. Screens reach it through a Client, which posts to the main looper and,
 * if still started and an instance exists, hands it over by onConnected, while stop reports
 * onDisconnected only after a hand-over.
 */
package org.ixritra.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.controller.Callback;
import org.ixritra.sdk.controller.EngineApi;
import org.ixritra.sdk.controller.api.response.AndroidConfig;
import org.ixritra.sdk.controller.api.response.AuthInfo;
import org.ixritra.sdk.utils.Logger;

/**
 * Keeps the user's state from the engine (auth level, Android config) and the local package
 * info. One per process, started by the engine manager. A "refresh-auth" app event asks the
 * engine again.
 */
public class PlaybackManager extends BasePlaybackManager implements PlaybackController {
    /**
     * Name of the private preferences file that setLocalPackageInfo writes.
     */
    private static final String PREFS = "local_package_info";

    private static PlaybackManager sInstance;

    private final EngineApi mEngineApi;
    /**
     * Stays 0 until the first auth answer arrives, and keeps its last value when a later request
     * fails.
     */
    private int mAuthLevel = 0;
    /**
     * Null until getAndroidConfig succeeds, so callers of getConfig must handle null.
     */
    private AndroidConfig mConfig = null;

    private final BroadcastReceiver mAppEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other events on the same action are ignored; calling equals on the constant makes a
            // missing extra simply fail to match.
            if ("refresh-auth".equals(intent.getStringExtra(IxriTra.EXTRA_EVENT_NAME))) {
                updateAuth();
            }
        }
    };

    /** A screen's link to the playback manager: start() hands it over once it runs. */
    public static class Client {
        public interface Callback {
            void onConnected(PlaybackManager playbackManager);

            void onDisconnected();
        }

        private final Callback mCallback;
        private boolean mConnected;
        private boolean mStarted;

        public Client(Context context, Callback callback) {
            mCallback = callback;
        }

        public void start() {
            mStarted = true;
            // The checks run when the post is delivered, so a stop() in between, a missing
            // instance or an earlier hand-over cancels it; there is no retry if the instance did
            // not exist yet.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mStarted && sInstance != null && !mConnected) {
                    mConnected = true;
                    mCallback.onConnected(sInstance);
                }
            });
        }

        public void stop() {
            // onDisconnected fires only after onConnected did, keeping the two calls paired.
            mStarted = false;
            if (mConnected) {
                mConnected = false;
                mCallback.onDisconnected();
            }
        }
    }

    private PlaybackManager(Context context, EngineApi engineApi) {
        super(context);
        mEngineApi = engineApi;
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mAppEventReceiver, new IntentFilter(IxriTra.ACTION_APP_EVENT));
    }

    static void start(Context context, EngineApi engineApi) {
        // Later calls do nothing, so the first EngineApi passed is the one kept.
        if (sInstance == null) {
            sInstance = new PlaybackManager(context, engineApi);
            sInstance.updateAuth();
        }
    }

    public static PlaybackManager getInstance() {
        return sInstance;
    }

    public int getAuthLevel() {
        return mAuthLevel;
    }

    public AndroidConfig getConfig() {
        return mConfig;
    }

    /** Asks the engine for the user's auth level and the Android config. */
    public void updateAuth() {
        // The two requests are independent: either may answer first or fail, and a failure only
        // logs, leaving the earlier value in place.
        mEngineApi.getAuthInfo(new Callback<AuthInfo>() {
            @Override
            public void onSuccess(AuthInfo data) {
                mAuthLevel = data.auth_level;
            }

            @Override
            public void onError(String error) {
                Logger.e("AS/PlaybackManager", "updateAuth: " + error);
            }
        });
        mEngineApi.getAndroidConfig(new Callback<AndroidConfig>() {
            @Override
            public void onSuccess(AndroidConfig data) {
                mConfig = data;
            }

            @Override
            public void onError(String error) {
                Logger.e("AS/PlaybackManager", "getAndroidConfig: " + error);
            }
        });
    }

    /** Remembers the last purchased package and when it was bought. */
    public void setLocalPackageInfo(String sku, long purchaseTime) {
        // Both keys go in one edit so they stay paired; apply writes without blocking the caller.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putString("sku", sku)
                .putLong("purchase_time", purchaseTime)
                .apply();
    }
}
