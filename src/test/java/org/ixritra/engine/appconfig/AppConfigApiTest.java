/*
 * Checks how AppConfigApi.execute fails over across the mirrors listed in the Resolver's app
 * config endpoints preference, using two MockWebServers on loopback. One is enqueued with a single
 * 500 and the other answers "{}". The first test expects the good mirror to be reached after the
 * bad one and then asked first on the next call. The second expects the last error, an IOException
 * starting with "HTTP 500", when every mirror fails.
 */
package org.ixritra.engine.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.ixritra.resolver.Resolver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AppConfigApiTest {
    /**
     * Gets one 500; its request count shows whether a later call went there again.
     */
    private final MockWebServer bad = new MockWebServer();
    private final MockWebServer good = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        bad.start(InetAddress.getByName("127.0.0.1"), 0);
        good.start(InetAddress.getByName("127.0.0.1"), 0);
        bad.enqueue(new MockResponse().setResponseCode(500));
    }

    @After
    public void tearDown() throws IOException {
        bad.shutdown();
        good.shutdown();
    }

    /** The Resolver's mirrors as the setting has them: a path without a trailing "/". */
    private static void setMirrors(MockWebServer... servers) {
        StringBuilder urls = new StringBuilder();
        for (MockWebServer server : servers) {
            urls.append("http://127.0.0.1:").append(server.getPort()).append("/app ");
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Resolver.PREF_APP_CONFIG_ENDPOINTS, urls.toString()).commit();
    }

    @Test
    public void configComesFromTheFirstGoodMirrorWhichIsTriedFirstNextTime() throws Exception {
        // One body for each of the two calls the test makes.
        good.enqueue(new MockResponse().setBody("{}"));
        good.enqueue(new MockResponse().setBody("{}"));
        setMirrors(bad, good);

        // The fixed mirror (nothing listens there) and the one answering 500 fail over to the good one.
        Response<AppConfig> response = AppConfigApi.execute(api -> api.getAppConfig());
        assertNotNull(response.body());
        assertEquals(1, bad.getRequestCount());
        // The path shows the request path appended to the mirror's "/app" base.
        assertEquals("/app/config/app", good.takeRequest().getPath());

        response = AppConfigApi.execute(api -> api.getAppConfig());
        assertTrue(response.isSuccessful());
        // Still one: the second call went straight to the mirror that answered last time.
        assertEquals(1, bad.getRequestCount());
        assertEquals(2, good.getRequestCount());
    }

    @Test
    public void allMirrorsFailingGivesTheLastError() {
        setMirrors(bad);
        IOException error = assertThrows(IOException.class, () -> AppConfigApi.execute(api -> api.getAppConfig()));
        // The message doubles as the assertion text, so a failure shows what came back.
        assertTrue(error.getMessage(), error.getMessage().startsWith("HTTP 500"));
    }
}
