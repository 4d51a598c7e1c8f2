/*
 * Covers AppFiles version and file helpers, NetworkAvailability's reading of the active network
 * and UI mode, and the SDK level flags, each under Robolectric's application context.
 */
package org.ixritra.engine.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void versionIsStaleUntilMainPyAndMatchingVersionFileExist() {
        // With no files written, main.py is absent and the version counts as stale.
        assertTrue(AppFiles.isVersionStale());
        AppFiles.writeFile("main.py", "print('engine')");
        // main.py alone is not enough; a version file must also be present.
        assertTrue(AppFiles.isVersionStale());
        AppFiles.writeFile(".version", "0.9");
        // A version file whose first line is not the app's version name is still stale.
        assertTrue(AppFiles.isVersionStale());
        // Only the first line has to equal versionName, so the text after the newline is ignored.
        AppFiles.writeFile(".version", IxriTraEngineBaseApplication.versionName() + "\nrest");
        assertFalse(AppFiles.isVersionStale());
    }

    @Test
    public void readFirstLineGivesEmptyForMissingOrEmptyFileAndWriteReplaces() {
        // A missing file and an empty file both yield an empty string rather than null or an
        // exception.
        assertEquals("", AppFiles.readFirstLine("none.txt"));
        AppFiles.writeFile("empty.txt", "");
        assertEquals("", AppFiles.readFirstLine("empty.txt"));
        AppFiles.writeFile("a.txt", "first\nsecond");
        // The second write replaces the first content rather than appending, so the first line
        // read back is "other".
        AppFiles.writeFile("a.txt", "other");
        assertEquals("other", AppFiles.readFirstLine("a.txt"));
    }

    @Test
    public void networkAvailability() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // With no active network, the check fails even with a true argument.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkAvailability.isNetworkAvailable(true));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network counts only when the argument is true.
        assertTrue(NetworkAvailability.isNetworkAvailable(true));
        assertFalse(NetworkAvailability.isNetworkAvailable(false));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // A Wi-Fi network still in CONNECTING state counts even with a false argument.
        assertTrue(NetworkAvailability.isNetworkAvailable(false));

        // A TV counts as online without asking the system.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Television mode is set while the active network is null, so a true result can only come
        // from the UI mode.
        shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(NetworkAvailability.isNetworkAvailable(false));
    }

    @Test
    public void sdkFlagsFollowTheRunningLevel() {
        // Both flags hold at the SDK level Robolectric runs these tests at, which is therefore 24
        // or higher.
        assertTrue(SdkVersionFlags.apiAtLeast24);
        assertTrue(SdkVersionFlags.apiAtLeast12);
    }
}
