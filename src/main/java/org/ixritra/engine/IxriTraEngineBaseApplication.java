/*
 * Holds process-wide engine state in static fields and runs a periodic maintenance loop. The
 * constructor stores the application context, builds the engine manager (which starts the playback
 * manager), registers a local receiver for maintenance requests and schedules the first timer tick
 * on the main looper. Both the timer task and the receiver go through maintain, which cancels the
 * pending tick, runs the subclass's doInternalMaintain and reschedules, so each instance keeps one
 * tick queued. The static helpers (toasts, preferences, version name) dereference sContext, so an
 * instance must have been constructed before they are called; every log helper ends in logEvent.
 */
package org.ixritra.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.ixritra.sdk.utils.AppLogger;

/**
 * The engine application: one per process, created by the Application's onCreate. It keeps the
 * registry of activity classes and runs the maintenance loop: a "do_internal_maintain" local
 * broadcast or the timer of internalMaintainInterval() calls doInternalMaintain.
 */
public abstract class IxriTraEngineBaseApplication {
    /**
     * Action of the local broadcast that asks for a maintenance pass right away, outside the
     * timer.
     */
    public static final String ACTION_DO_INTERNAL_MAINTAIN = "do_internal_maintain";
    /**
     * Boolean extra of that broadcast, handed to doInternalMaintain; a missing extra counts as
     * false.
     */
    public static final String EXTRA_NOTIFY_SUCCESS = "notify_success";

    /**
     * Protected so a subclass can assign it; this class only reads it, in getInstance.
     */
    protected static IxriTraEngineBaseApplication sInstance;
    /**
     * The application context rather than the caller's, so this static reference does not keep an
     * activity alive.
     */
    private static Context sContext;

    /**
     * Screen classes registered from outside, so engine code can start them without depending on
     * their concrete types; each stays null until its setter runs.
     */
    private static Class<?> sWebViewActivityClass;
    private static Class<?> sLoginActivityClass;
    private static Class<?> sResolverActivityClass;
    private static Class<?> sMainActivityClass;

    private final IxriTraManagerImpl mManager;
    /**
     * Main-looper handler, so timer ticks and therefore doInternalMaintain run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A timer tick never asks for a success notice.
     */
    private final Runnable mMaintainTask = new Runnable() {
        @Override
        public void run() {
            maintain(false);
        }
    };

    private final BroadcastReceiver mMaintainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            maintain(intent.getBooleanExtra(EXTRA_NOTIFY_SUCCESS, false));
        }
    };

    protected IxriTraEngineBaseApplication(Context context) {
        sContext = context.getApplicationContext();
        mManager = new IxriTraManagerImpl(sContext);
        LocalBroadcastManager.getInstance(sContext).registerReceiver(
                mMaintainReceiver, new IntentFilter(ACTION_DO_INTERNAL_MAINTAIN));
        // internalMaintainInterval is overridden by the subclass but called here, before the
        // subclass constructor body runs, so an override that reads subclass fields sees their
        // default values for this first delay.
        mHandler.postDelayed(mMaintainTask, internalMaintainInterval());
    }

    public static IxriTraEngineBaseApplication getInstance() {
        return sInstance;
    }

    public static Context context() {
        return sContext;
    }

    public static void toast(String message) {
        // Uses the application context, so no activity is needed, but the call must come from a
        // thread with a looper, normally the main thread.
        Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        toast(sContext.getString(resId));
    }

    /**
     * Version of this app's own package; an empty string when the package manager cannot find it.
     */
    public static String versionName() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setWebViewActivityClass(Class<?> cls) {
        sWebViewActivityClass = cls;
    }

    public static Class<?> getWebViewActivityClass() {
        return sWebViewActivityClass;
    }

    public static void setLoginActivityClass(Class<?> cls) {
        sLoginActivityClass = cls;
    }

    public static Class<?> getLoginActivityClass() {
        return sLoginActivityClass;
    }

    public static void setResolverActivityClass(Class<?> cls) {
        sResolverActivityClass = cls;
    }

    public static Class<?> getResolverActivityClass() {
        return sResolverActivityClass;
    }

    public static void setMainActivityClass(Class<?> cls) {
        sMainActivityClass = cls;
    }

    public static Class<?> getMainActivityClass() {
        return sMainActivityClass;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    /** The TV layout, the person's setting (a TV device turns it on by default). */
    public static boolean showTvUi() {
        // The isAndroidTv() default applies only until a value is stored under show_tv_ui.
        return getPreferences().getBoolean("show_tv_ui", org.ixritra.sdk.IxriTra.isAndroidTv());
    }

    /** Playback through the separate VLC bridge app, the person's setting. */
    public static boolean useVlcBridge() {
        return getPreferences().getBoolean("use_vlc_bridge", false);
    }

    public static boolean isDebugLoggingEnabled() {
        // Follows the logger's verbose switch, not a stored preference.
        return AppLogger.isVerbose();
    }

    public static boolean collectEngineStats() {
        return getPreferences().getBoolean("collect_engine_stats", false);
    }

    public static Intent getBrowserIntent(Context context, String url, boolean newTask) {
        // The url goes through Uri.parse as given; newTask lets a caller whose context is not an
        // activity start the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startBrowserIntent(Context context, Intent intent) {
        // The platform throws ActivityNotFoundException if no installed app handles the intent.
        context.startActivity(intent);
    }

    /** Ads were blocked: the person is told once by a toast. */
    public static void showAdblockNotification(Context context) {
        toast("Ads seem to be blocked on this network");
    }

    public void runBackground(Runnable task) {
        org.ixritra.sdk.utils.ThreadManager.getInstance().postBackground(task, 0);
    }

    public void logPlayRequest(int playerType) {
        Bundle bundle = new Bundle();
        bundle.putInt("player_type", playerType);
        logEvent("play_request", bundle);
    }

    /**
     * Writes into the caller's bundle, so a reused bundle keeps the placement key afterwards.
     */
    public void logAdRequest(String placement, Bundle bundle) {
        bundle.putString("placement", placement);
        logEvent("ad_request", bundle);
    }

    public void logAdRequestPreroll() { logAdRequest("preroll", new Bundle()); }

    public void logAdRequestPause() { logAdRequest("pause", new Bundle()); }

    public void logAdRequestUnpause() { logAdRequest("unpause", new Bundle()); }

    public void logAdRequestClose() { logAdRequest("close", new Bundle()); }

    public void logAdImpression(String provider, String placement, String type) {
        logAdImpression(provider, placement, type, new Bundle());
    }

    /**
     * Any provider, placement or type key already in the bundle is overwritten.
     */
    public void logAdImpression(String provider, String placement, String type, Bundle bundle) {
        bundle.putString("provider", provider);
        bundle.putString("placement", placement);
        bundle.putString("type", type);
        logEvent("ad_impression", bundle);
    }

    public void logAdImpressionPreroll(String provider, String type) { logAdImpression(provider, "preroll", type); }

    public void logAdImpressionPause(String provider, String type) { logAdImpression(provider, "pause", type); }

    public void logAdImpressionUnpause(String provider, String type) { logAdImpression(provider, "unpause", type); }

    public void logAdImpressionClose(String provider, String type) { logAdImpression(provider, "close", type); }

    public void logEvent(String name, Bundle bundle) {
        // In this class the event only reaches the verbose log, as its name and the bundle's
        // toString.
        AppLogger.v("AS/App", "event: " + name + " " + bundle);
    }

    /**
     * Delay in milliseconds before the next pass; it is read again after each pass, so a pass can
     * change the pace.
     */
    public abstract long internalMaintainInterval();

    /**
     * Runs on the main thread with the shared manager; notifySuccess is true only when a broadcast
     * set the extra.
     */
    public abstract void doInternalMaintain(IxriTraManagerImpl manager, boolean notifySuccess);

    /** One maintenance pass, then the timer starts again with the interval that pass left. */
    private void maintain(boolean notifySuccess) {
        // Cancelling first makes a broadcast-triggered pass restart the countdown, instead of
        // leaving the old tick to fire soon after.
        mHandler.removeCallbacks(mMaintainTask);
        doInternalMaintain(mManager, notifySuccess);
        mHandler.postDelayed(mMaintainTask, internalMaintainInterval());
    }
}
