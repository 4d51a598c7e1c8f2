package org.ixritra.sdk;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import org.ixritra.engine.BuildConfig;
import org.ixritra.sdk.events.AppEvent;
import org.ixritra.sdk.utils.ThreadManager;

/**
 * The SDK facade: the application context and what the app's manifest says of itself. Set up once
 * by the Application's onCreate.
 */
public class IxriTra {
    /** Local broadcast that carries each published AppEvent: its name and its parameters. */
    public static final String ACTION_APP_EVENT = "org.ixritra.ACTION_APP_EVENT";
    public static final String EXTRA_EVENT_NAME = "org.ixritra.EXTRA_EVENT_NAME";
    public static final String EXTRA_EVENT_PARAMETERS = "org.ixritra.EXTRA_EVENT_PARAMETERS";

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context context() {
        return sContext;
    }

    public static String getApplicationId() {
        return sContext.getPackageName();
    }

    public static String getApplicationVersionName() {
        try {
            return sContext.getPackageManager().getPackageInfo(getApplicationId(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** What the app adds to a user agent: its name and version. */
    public static String getUserAgentSuffix() {
        return "IxriTra/" + getApplicationVersionName();
    }

    /** A meta-data value of the app's manifest, or null when it has none. */
    public static String getStringAppMetadata(String name) {
        try {
            ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(getApplicationId(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A build with no native engine names no arch in its manifest. */
    public static boolean isBaseApp() {
        return getStringAppMetadata("arch") == null;
    }

    /** The main app is the one that carries the engine under the engine's own package. */
    public static boolean isMainApp() {
        return BuildConfig.LIBRARY_PACKAGE_NAME.equals(getApplicationId());
    }

    public static boolean isAndroidTv() {
        UiModeManager uiModeManager = (UiModeManager) sContext.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static File filesDir() {
        return sContext.getFilesDir();
    }

    /** Ads run unless the app's manifest says adsEnabled=false. */
    public static boolean adsEnabled() {
        return !"false".equals(getStringAppMetadata("adsEnabled"));
    }

    public static boolean enableClickableAds() {
        return "true".equals(getStringAppMetadata("enableClickableAds"));
    }

    public static boolean allowVastClickthrough() {
        return "true".equals(getStringAppMetadata("allowVastClickthrough"));
    }

    public static boolean showOnlyPreloadedInterstitial() {
        return "true".equals(getStringAppMetadata("showOnlyPreloadedInterstitial"));
    }

    public static void toast(String message) {
        ThreadManager.getInstance().postOnMainThread(
                () -> Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show(), 0);
    }

    public static void publishAppEvent(AppEvent event) {
        Intent intent = new Intent(ACTION_APP_EVENT);
        intent.putExtra(EXTRA_EVENT_NAME, event.getName());
        intent.putExtra(EXTRA_EVENT_PARAMETERS, event.getParameters());
        LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
    }

    /** Publishes the "got-notifications" AppEvent: whether an info notification waits for the user. */
    public static void notifyGotNotifications(boolean value) {
        publishFlag("got-notifications", value);
    }

    /** Publishes the "got-pending-updates" AppEvent: whether a pending (maintenance) notification waits. */
    public static void notifyGotPendingUpdates(boolean value) {
        publishFlag("got-pending-updates", value);
    }

    private static void publishFlag(String name, boolean value) {
        AppEvent event = AppEvent.create(name);
        event.getParameters().putBoolean("value", value);
        publishAppEvent(event);
    }
}
