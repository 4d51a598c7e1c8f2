/*
 * Computes once, at class load, whether the device's API level is at least each listed level.
 */
package org.ixritra.engine.platform;

import android.os.Build;

public class SdkVersionFlags {
    public static final boolean apiAtLeast24;
    public static final boolean apiAtLeast23;
    public static final boolean apiAtLeast21;
    public static final boolean apiAtLeast19;
    public static final boolean apiAtLeast18;
    public static final boolean apiAtLeast17;
    public static final boolean apiAtLeast16;
    public static final boolean apiAtLeast14;
    public static final boolean apiAtLeast13;
    public static final boolean apiAtLeast12;

    static {
        apiAtLeast24 = Build.VERSION.SDK_INT >= 24;

        // Each flag ORs in the next higher flag, so the flags nest. For example, SDK_INT 22 makes
        // apiAtLeast21 down to apiAtLeast12 true, and apiAtLeast23 and apiAtLeast24 false.
        apiAtLeast23 = apiAtLeast24 || Build.VERSION.SDK_INT >= 23;
        apiAtLeast21 = apiAtLeast23 || Build.VERSION.SDK_INT >= 21;
        apiAtLeast19 = apiAtLeast21 || Build.VERSION.SDK_INT >= 19;
        apiAtLeast18 = apiAtLeast19 || Build.VERSION.SDK_INT >= 18;
        apiAtLeast17 = apiAtLeast18 || Build.VERSION.SDK_INT >= 17;
        apiAtLeast16 = apiAtLeast17 || Build.VERSION.SDK_INT >= 16;
        apiAtLeast14 = apiAtLeast16 || Build.VERSION.SDK_INT >= 14;
        apiAtLeast13 = apiAtLeast14 || Build.VERSION.SDK_INT >= 13;
        apiAtLeast12 = apiAtLeast13 || Build.VERSION.SDK_INT >= 12;
    }
}
