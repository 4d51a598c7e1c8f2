/*
 * Asks the update server for its newest version and posts a notification when that version is
 * newer than the installed one. update reads the server URL from the default SharedPreferences,
 * fetches the body and parses its JSON into UpdateInfo with Gson. It then compares version_code
 * with the installed long version code, and a newer one gets a notification whose tap opens the
 * reported URL. The single instance is created lazily under the class lock and holds no state;
 * update blocks on network I/O, so it must not run on the main thread.
 */
package org.ixritra.engine.updater.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ixritra.engine.BuildConfig;
import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.R;
import org.ixritra.sdk.utils.Logger;

/**
 * Asks the update server (setting "update_server_url", default R.string.update_server_url) for
 * the newest version and shows a notification when it is newer than this one.
 */
public class UpdateAppService {
    /**
     * A value stored under this key replaces the built-in server address.
     */
    public static final String PREF_UPDATE_SERVER_URL = "update_server_url";
    /**
     * A fixed id, so a later notice replaces the earlier one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1001;

    private static UpdateAppService sInstance;

    /** The update server's answer. */
    static class UpdateInfo {
        /**
         * The field names match the JSON keys Gson fills; absent keys leave 0 or null.
         */
        int version_code;
        String version_name;
        String url;
    }

    public static synchronized UpdateAppService getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateAppService();
        }
        return sInstance;
    }

    /** Returns false when the server could not be asked. */
    public boolean update() {
        Context context = IxriTraEngineBaseApplication.context();
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_UPDATE_SERVER_URL, context.getString(R.string.update_server_url));
        UpdateInfo info;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // An empty body makes Gson return null, which the check below handles.
                info = new Gson().fromJson(reader, UpdateInfo.class);
            } finally {
                // Runs after the reader closes, whether or not parsing succeeded.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            Logger.e("AS/UpdateApp", "update check failed: " + e);
            return false;
        }

        // A missing url or a version_code of 0 never notifies. If the installed version can't be
        // read it counts as 0, so any positive server code then notifies.
        if (info != null && info.url != null && info.version_code > currentVersionCode(context)) {
            Logger.i("AS/UpdateApp", "update available: " + info.version_name);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and puts the
            // latest URL in it.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID,
                    new NotificationCompat.Builder(context, BuildConfig.DEFAULT_NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_ixritra)
                            .setContentTitle(context.getString(R.string.update_available, info.version_name))
                            .setContentIntent(intent)
                            .setAutoCancel(true)
                            .build());
        }
        // True even when no update was found; only a failed fetch or parse returns false.
        return true;
    }

    private static long currentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            // Any failure to read the package info counts as version 0.
            return 0;
        }
    }
}
