package org.ixritra.sdk.utils;

import android.content.Context;

/**
 * Makes sure libVLC can be used before the player creates it.
 */
public class VlcLoader {
    private static String errorMessage;

    /** True when libVLC is present; otherwise getErrorMessage tells why not. */
    public static boolean loadLibraries(Context context) {
        try {
            Class.forName("org.videolan.libvlc.LibVLC", true, context.getClassLoader());
            errorMessage = null;
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            errorMessage = "Cannot load libVLC: " + e;
            return false;
        }
    }

    public static String getErrorMessage() {
        return errorMessage;
    }
}
