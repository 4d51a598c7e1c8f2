package org.ixritra.sdk.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypes {
    /** A mobile (cellular) network, or one of its special-purpose variants. */
    public static boolean isMobile(NetworkInfo info) {
        int type = info.getType();
        return type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_MMS
                || type == ConnectivityManager.TYPE_MOBILE_SUPL;
    }
}
