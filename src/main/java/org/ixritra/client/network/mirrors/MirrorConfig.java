package org.ixritra.client.network.mirrors;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * A set of mirrors of one server: the fixed URLs, the URLs known only at run time (read when the
 * function is invoked), and the preference key under which the last good URL is kept.
 */
public class MirrorConfig {
    private final String name;
    final String prefsKey;
    final List<String> hardcoded;
    final Function0<List<String>> dynamic;

    public MirrorConfig(String name, String prefsKey, List<String> hardcoded, Function0<List<String>> dynamic) {
        this.name = name;
        this.prefsKey = prefsKey;
        this.hardcoded = hardcoded;
        this.dynamic = dynamic;
    }

    public String getName() {
        return name;
    }
}
