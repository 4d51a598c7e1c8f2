package org.ixritra.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK-wide settings that the host app sets before the player starts.
 */
public class SdkConfig {
    private static final List<String> playerOptions = new ArrayList<>();

    /** Options the player hands to the engine session. */
    public static List<String> getPlayerOptions() {
        return playerOptions;
    }
}
