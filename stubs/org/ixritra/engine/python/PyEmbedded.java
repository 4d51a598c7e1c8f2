// Stand-in for the embedded engine runtime (a host program with native code that is not part of this build).
package org.ixritra.engine.python;

import java.util.List;

public class PyEmbedded {
    /** What a running script reports back to the app: its output, line by line. */
    public interface Callback {
        void onOutput(String line);
    }

    /** The ABI the engine was built for: this stand-in runs on the JVM's own. */
    public static String getCompiledABI() {
        return "jvm-" + System.getProperty("os.arch");
    }

    /**
     * Runs a script with its arguments and returns its exit code. The stand-in runs no Python: it
     * performs the maintenance run in Java, which has nothing to clean here, and reports the mode.
     */
    public static int run(String script, List<String> args, Callback callback) {
        int i = args == null ? -1 : args.indexOf("--mode");
        String mode = i >= 0 && i + 1 < args.size() ? args.get(i + 1) : "default";
        if (callback != null) {
            callback.onOutput("maintenance done: mode=" + mode);
        }
        return 0;
    }
}
