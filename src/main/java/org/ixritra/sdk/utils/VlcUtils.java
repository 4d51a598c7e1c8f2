package org.ixritra.sdk.utils;

/**
 * libVLC option values that depend on the device.
 */
public class VlcUtils {
    /** The audio resampler: the fast one on 32-bit ARM, the better one elsewhere. */
    public static String getDefaultResampler() {
        String abi = android.os.Build.SUPPORTED_ABIS.length > 0 ? android.os.Build.SUPPORTED_ABIS[0] : "";
        return abi.startsWith("armeabi") ? "ugly" : "soxr";
    }

    /**
     * The loop-filter skip level for libVLC: the stored choice 0-4, or, for -1 (automatic), 4 on
     * a low-end device (few cores) and 1 elsewhere.
     */
    public static int getDeblocking(int deblocking) {
        if (deblocking >= 0 && deblocking <= 4) {
            return deblocking;
        }
        return Runtime.getRuntime().availableProcessors() <= 2 ? 4 : 1;
    }
}
