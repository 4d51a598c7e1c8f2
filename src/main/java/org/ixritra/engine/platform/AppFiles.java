/*
 * Static helpers for files under IxriTra.filesDir(): a staleness check for installed files,
 * reading a file's first line, overwriting a file with text, and starting a service.
 */
package org.ixritra.engine.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.sdk.IxriTra;

public class AppFiles {
    /**
     * Stale when main.py is missing, or when the first line of .version is empty or differs from
     * versionName(). For example, ".version" holding "1.2" against versionName "1.3" returns true.
     */
    public static boolean isVersionStale() {
        File rst = new File(IxriTra.filesDir(), "main.py");

        if (!rst.exists()) return true;

        String installedVersion = readFirstLine(".version");

        return (installedVersion == null || installedVersion.compareTo("") == 0 || installedVersion.compareTo(IxriTraEngineBaseApplication.versionName()) != 0);
    }

    /**
     * Returns "" when the file is missing or empty. Only the first line is read, without its line
     * terminator. An IOException is printed, not thrown.
     */
    public static String readFirstLine(String filename) {
        String line = "";

        File file = new File(IxriTra.filesDir(), filename);
        if (!file.exists()) return line;

        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
            line = reader.readLine();
            reader.close();
            if (line == null)
                line = "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * From API 26 (O) the service is started as a foreground service, which Android requires to
     * call startForeground() soon after it starts.
     */
    public static void startServiceCompat(Context context, Intent i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * The path is relative to filesDir, and the parent directory must already exist. Existing
     * content is replaced, since append is false. IOExceptions are only printed, so callers cannot
     * detect a failed write.
     */
    public static void writeFile(String path, String text) {
        File file = new File(IxriTra.filesDir(), path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedWriter output = new BufferedWriter(new FileWriter(file.getAbsolutePath(), false));
            try {
                output.write(text);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
