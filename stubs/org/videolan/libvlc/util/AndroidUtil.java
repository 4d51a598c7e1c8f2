// Stand-in for libVLC's AndroidUtil: SDK level flags.
package org.videolan.libvlc.util;

import android.os.Build;

/**
 * Flags are set once at class load from the device SDK level.
 */
public class AndroidUtil {
    public static final boolean isOOrLater = Build.VERSION.SDK_INT >= 26;
    public static final boolean isNougatOrLater = Build.VERSION.SDK_INT >= 24;
    public static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= 19;
    public static final boolean isJellyBeanMR2OrLater = Build.VERSION.SDK_INT >= 18;
}
