package org.ixritra.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import org.ixritra.sdk.MemoryInfo;

public class NetworkTypes {
    /** A time in ms as the player shows it: "1:23" or "1:02:03". */
    public static String formatTime(long millis) {
        return TimeUtils.formatMillis(millis);
    }

    /** The whole seconds left of a duration in ms, rounded up: 1500 gives "2". */
    public static String formatDuration(long millis) {
        return String.valueOf(Math.max(0, (millis + 999) / 1000));
    }

    public static MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return new MemoryInfo(info.totalMem - info.availMem, info.totalMem);
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && isMobile(info);
    }

    /** A mobile (cellular) network, or one of its special-purpose variants. */
    public static boolean isMobile(NetworkInfo info) {
        int type = info.getType();
        return type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_MMS
                || type == ConnectivityManager.TYPE_MOBILE_SUPL;
    }

    /** The hour of the day (0-23) in the device's time zone. */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
