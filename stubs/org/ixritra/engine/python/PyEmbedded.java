// Stand-in for the embedded engine runtime (a host program with native code that is not part of this build).
package org.ixritra.engine.python;

public class PyEmbedded {
    /** The ABI the engine was built for: this stand-in runs on the JVM's own. */
    public static String getCompiledABI() {
        return "jvm-" + System.getProperty("os.arch");
    }
}
