package org.ixritra.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.ixritra.sdk.utils.AppLogger;

/**
 * The engine application: one per process, created by the Application's onCreate. It keeps the
 * registry of activity classes and runs the maintenance loop: a "do_internal_maintain" local
 * broadcast or the timer of internalMaintainInterval() calls doInternalMaintain.
 */
public abstract class IxriTraEngineBaseApplication {
    public static final String ACTION_DO_INTERNAL_MAINTAIN = "do_internal_maintain";
    public static final String EXTRA_NOTIFY_SUCCESS = "notify_success";

    protected static IxriTraEngineBaseApplication sInstance;
    private static Context sContext;

    private static Class<?> sWebViewActivityClass;
    private static Class<?> sLoginActivityClass;
    private static Class<?> sResolverActivityClass;

    private final IxriTraManagerImpl mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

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
        mHandler.postDelayed(mMaintainTask, internalMaintainInterval());
    }

    public static IxriTraEngineBaseApplication getInstance() {
        return sInstance;
    }

    public static Context context() {
        return sContext;
    }

    public static void toast(String message) {
        Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        toast(sContext.getString(resId));
    }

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

    public void logEvent(String name, Bundle bundle) {
        AppLogger.v("AS/App", "event: " + name + " " + bundle);
    }

    public abstract long internalMaintainInterval();

    public abstract void doInternalMaintain(IxriTraManagerImpl manager, boolean notifySuccess);

    /** One maintenance pass, then the timer starts again with the interval that pass left. */
    private void maintain(boolean notifySuccess) {
        mHandler.removeCallbacks(mMaintainTask);
        doInternalMaintain(mManager, notifySuccess);
        mHandler.postDelayed(mMaintainTask, internalMaintainInterval());
    }
}
