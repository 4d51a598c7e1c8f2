package org.ixritra.client.network.mirrors;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Runs one request against a set of mirrors until one succeeds: the last good URL first, then the
 * fixed URLs, then the dynamic ones. The URL that succeeds is remembered in the default
 * SharedPreferences under the config's key.
 */
public class MirrorFailover {

    /** One attempt against one mirror; an IOException moves on to the next mirror. */
    public interface Attempt<R> {
        R run(String baseUrl) throws IOException;
    }

    /** Blocks the calling thread; throws the last mirror's error when all of them fail. */
    public static <R> R executeBlocking(Context context, MirrorConfig config, Attempt<R> attempt) throws IOException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> urls = new LinkedHashSet<>();
        String lastGood = prefs.getString(config.prefsKey, null);
        if (lastGood != null) {
            urls.add(lastGood);
        }
        urls.addAll(config.hardcoded);
        urls.addAll(config.dynamic.invoke());

        IOException error = new IOException(config.getName() + ": no mirrors");
        for (String url : urls) {
            try {
                R result = attempt.run(url);
                prefs.edit().putString(config.prefsKey, url).apply();
                return result;
            } catch (IOException e) {
                MirrorLogger.verbose(config.getName(), "failed " + url + ": " + e.getMessage());
                error = e;
            }
        }
        throw error;
    }
}
