/*
 * Wraps a PlaybackManager to grant coins, start purchases and read auth credentials. The
 * constructor registers two listeners: one reloads the player permission flags when preferences
 * change, and one creates the PrivateEngineApi when the engine connects. addCoins needs that API,
 * a non-zero auth level and, when requested, no-ads status before it calls the server.
 * doPurchaseOnAuth goes through the manager's auth step, then opens either the main activity with
 * a purchase action or the login screen with the same purchase extras.
 */
package org.ixritra.app;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.prefs.ExtendedEnginePreferences;
import org.ixritra.privatesdk.controller.api.response.AddCoinsResponse;
import org.ixritra.privatesdk.utils.CryptoUtils;
import org.ixritra.privatesdk.utils.VersionChecker;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.MediaItem;
import org.ixritra.sdk.client.EngineClient;
import org.ixritra.sdk.controller.api.response.AuthData;
import org.ixritra.sdk.interfaces.Callback;
import org.ixritra.sdk.interfaces.DebugSink;
import org.ixritra.sdk.utils.AuthUtils;

public class PurchaseController {
    private final PlaybackManager playbackManager;
    private PrivateEngineApi privateApi = null;
    /**
     * Both flags start as true and change only when preferences are loaded; any value other than 1
     * turns the player off.
     */
    private boolean externalPlayersAllowed = true;
    private boolean ourPlayerAllowed = true;

    public PurchaseController(PlaybackManager playbackManager) {
        this.playbackManager = playbackManager;

        this.playbackManager.addPreferencesListener(new EngineClient.PreferencesListener() {
            @Override
            public void onPreferencesUpdated(org.ixritra.sdk.controller.api.EnginePreferences data) {
                loadPreferences();
            }
        });
        this.playbackManager.addEngineConnectedListener(new EngineClient.ConnectListener() {
            @Override
            public void onEngineConnected(EngineClient service, DebugSink engineService) {
                // Only the first connection creates the API object; later connections keep it.
                if(privateApi == null) {
                    privateApi = new PrivateEngineApi(engineService.getService());
                }
            }
        });

        // Loaded once now, so the flags reflect any preferences the manager already holds.
        loadPreferences();
    }

    private void loadPreferences() {
        ExtendedEnginePreferences prefs = playbackManager.getEnginePreferences();
        // Null preferences leave the previous flag values unchanged.
        if(prefs != null) {
            externalPlayersAllowed = prefs.allow_external_players == 1;
            ourPlayerAllowed = prefs.allow_our_player == 1;
        }
    }

    public void addCoins(String source, int amount, boolean needNoAds) {
        if(privateApi == null) {
            Log.e("AS/PMP", "addCoins: missing engine api controller");
            return;
        }

        // The auth level serves as the user id. A value of 0 means not logged in, and the value is
        // passed to AuthUtils.hasNoAds.
        int userId = playbackManager.getAuthLevel();
        if(userId == 0) {
            Log.v("AS/PMP", "addCoins: user not logged in");
            return;
        }

        // With needNoAds set, the grant goes ahead only for users with no-ads status; with
        // needNoAds false the check is skipped.
        if(needNoAds && !AuthUtils.hasNoAds(userId)) {
            Log.v("AS/PMP", "addCoins: need no ads");
            return;
        }

        // convert to dollars
        double dollars = amount;
        // Cents to dollars, for example an amount of 250 becomes 2.5.
        dollars /= 100;

        privateApi.addCoins(source, dollars, new Callback<AddCoinsResponse>() {
            @Override
            public void onSuccess(AddCoinsResponse addCoinsResponse) {
                Log.v("AS/PMP", "coins added: " + addCoinsResponse.amount);
                // The balance is set from the amount the server returns, not from the amount
                // requested.
                playbackManager.updateBalance(addCoinsResponse.amount);
                IxriTraEngineBaseApplication.toast(ResourceIds.messageResId);
            }

            @Override
            public void onError(String errorMessage) {
                // Failures are only logged, with no balance change and no toast.
                Log.v("AS/PMP", "failed to add coins: " + errorMessage);

            }
        });
    }

    public boolean isExternalPlayerAllowed() {
        return externalPlayersAllowed;
    }

    public PrivateEngineApi getPrivateApi() {
        return privateApi;
    }

    public boolean isOurPlayerAllowed() {
        return ourPlayerAllowed;
    }

    /**
     * forceLogout is passed to runWithAuth. The runnable checks the login state itself when it
     * runs, so both outcomes lead to a screen.
     */
    public void doPurchaseOnAuth(final String skuType, final String productId, boolean forceLogout) {
        Runnable afterAuthRunnable = new Runnable() {
            @Override
            public void run() {
                if(playbackManager.isUserLoggedIn()) {
                    // Login success, start purchase process
                    Log.v("AS/PMP", "doPurchaseOnAuth: user authenticated");
                    Intent intent = new Intent(playbackManager, IxriTraEngineBaseApplication.getMainActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("org.ixritra.EXTRA_ACTION", "org.ixritra.EXTRA_ACTION_DO_PURCHASE");
                    intent.putExtra("org.ixritra.EXTRA_PURCHASE_SKU_TYPE", skuType);
                    intent.putExtra("org.ixritra.EXTRA_PURCHASE_PRODUCT_ID", productId);
                    playbackManager.startActivity(intent);
                }
                else {
                    // Start login
                    Log.v("AS/PMP", "doPurchaseOnAuth: need to authenticate");
                    Intent intent = new Intent(playbackManager, IxriTraEngineBaseApplication.getLoginActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // login_target holds the purchase action name, and the same SKU type and
                    // product id extras go with it.
                    intent.putExtra("login_target", "org.ixritra.EXTRA_ACTION_DO_PURCHASE");
                    intent.putExtra("org.ixritra.EXTRA_PURCHASE_SKU_TYPE", skuType);
                    intent.putExtra("org.ixritra.EXTRA_PURCHASE_PRODUCT_ID", productId);
                    playbackManager.startActivity(intent);
                }
            }
        };

        playbackManager.runWithAuth(afterAuthRunnable, forceLogout);
    }

    /**
     * Returns null when there is no auth data, for an AUTH_IXRITRA user with an empty token or
     * auth level 0, and for any other method. AUTH_GOOGLE users get the manager's Google token.
     */
    public String getAuthCredential() {
        AuthData authData = playbackManager.getAuthData();
        if (authData == null) {
            return null;
        }

        String token = null;
        switch (authData.getAuthMethod()) {
            case AUTH_IXRITRA:
                String mailToken = authData.token;
                if (!TextUtils.isEmpty(mailToken) && authData.auth_level > 0) {
                    token = CryptoUtils.encodeToken(mailToken);
                }
                break;
            case AUTH_GOOGLE:
                token = playbackManager.getGoogleAuthToken();
                break;
        }

        return token;
    }

    /**
     * Waits for an engine connection before checking. onDone runs after the user agent is set on
     * both the success and the error path.
     */
    public static void checkAppVersion(
            final PlaybackManager playbackManager,
            final MediaItem mediaItem,
            final Runnable onDone) {
        playbackManager.addEngineConnectedListener(
                new EngineClient.ConnectListener() {
                    @Override
                    public void onEngineConnected(EngineClient service, DebugSink engineService) {
                        VersionChecker versionChecker = new VersionChecker(playbackManager.getApplicationContext());
                        versionChecker.checkVersion(IxriTra.getApplicationVersionName(), mediaItem, new Callback<String>() {
                            @Override
                            public void onSuccess(String userAgent) {
                                mediaItem.setUserAgent(userAgent);
                                onDone.run();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // Fallback value of the form IxriTra/<version name> (Linux;Android
                                // <release>).
                                String userAgent = "IxriTra/" + IxriTra.getApplicationVersionName()
                                        + " (Linux;Android " + Build.VERSION.RELEASE + ")";
                                mediaItem.setUserAgent(userAgent);
                                onDone.run();
                            }
                        });
                    }
                }
        );
    }
}
