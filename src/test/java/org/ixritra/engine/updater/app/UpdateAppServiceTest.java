/*
 * Runs the update check three times against a local MockWebServer whose address is stored in the
 * default shared preferences. A version_code 1 answer posts no notification. A version_code 2
 * answer posts one on the default channel, titled with its version name. Once the server is
 * closed, the check returns false.
 */
package org.ixritra.engine.updater.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.ixritra.engine.BuildConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppServiceTest {
    @Test
    public void newerVersionOnTheServerIsNotifiedOlderIsNotAndNoServerMeansRetry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"version_code\":1,\"version_name\":\"1.0\",\"url\":\"http://127.0.0.1/app.apk\"}"));
            server.enqueue(new MockResponse().setBody("{\"version_code\":2,\"version_name\":\"2.0\",\"url\":\"http://127.0.0.1/app.apk\"}"));
            // commit() writes synchronously, so the URL is stored before update() runs.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(UpdateAppService.PREF_UPDATE_SERVER_URL, server.url("/app/update.json").toString()).commit();

            assertTrue(UpdateAppService.getInstance().update());
            // MockWebServer serves responses in queue order, so this first call receives
            // version_code 1.
            assertEquals(0, shadowOf(nm).size());

            assertTrue(UpdateAppService.getInstance().update());
            Notification notification = shadowOf(nm).getNotification(UpdateAppService.NOTIFICATION_ID);
            assertEquals(BuildConfig.DEFAULT_NOTIFICATION_CHANNEL_ID, notification.getChannelId());
            assertEquals("Update available: 2.0", shadowOf(notification).getContentTitle());
            // takeRequest() returns recorded requests oldest first, so this checks the path of the
            // first fetch.
            assertEquals("/app/update.json", server.takeRequest().getPath());
        }
        // The try-with-resources block has shut the server down, so this call cannot connect.
        assertFalse(UpdateAppService.getInstance().update());
    }
}
