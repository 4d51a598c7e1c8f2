package org.ixritra.sdk.utils;

import java.util.Arrays;

public class MiscUtils {
    /** The items as one line for the log, e.g. "[a, b]". */
    public static String dump(String[] items) {
        return Arrays.toString(items);
    }
}
