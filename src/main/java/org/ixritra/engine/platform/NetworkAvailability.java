/*
 * Reports whether a network is usable, optionally rejecting mobile connections. Android TV devices
 * and a missing connectivity service count as available.
 */
package org.ixritra.engine.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.utils.NetworkTypes;

public class NetworkAvailability {
    public static boolean isNetworkAvailable(boolean allowMobile) {
        if(IxriTra.isAndroidTv()) {
            return true;
        }

        ConnectivityManager cm = (ConnectivityManager) IxriTra.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // No connectivity service: assume the network is available
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no default network; a disconnected one is rejected
        // too.
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            return false;
        }

        // With allowMobile false, any network that NetworkTypes.isMobile() classifies as mobile
        // counts as unavailable.
        if (!allowMobile && NetworkTypes.isMobile(activeNetwork)) {
            return false;
        }

        return true;
    }
}
