package org.ixritra.client.network.mirrors;

import org.ixritra.sdk.utils.AppLogger;

/** Log lines of the mirror failover, tagged with the mirror set's name. */
public class MirrorLogger {
    public static void verbose(String name, String message) {
        AppLogger.v("AS/Mirrors/" + name, message);
    }
}
