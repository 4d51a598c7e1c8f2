package com.amazon.whisperlink.core.android.explorers.util;

public final class AndroidMdnsUtil {
    private AndroidMdnsUtil() {
    }

    /** Sequences start at 0 and only grow; a negative one (an unparsable name gives -1) is invalid. */
    public static boolean hasValidSequence(int sequence) {
        return sequence >= 0;
    }
}
