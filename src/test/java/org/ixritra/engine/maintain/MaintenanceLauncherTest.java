/*
 * Checks that MaintenanceLauncher runs its task and reports through the output callback, then
 * signals completion, when started for the main app, and that it completes without running
 * anything once the SDK has been initialized with a context reporting another package name.
 */
package org.ixritra.engine.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.ixritra.sdk.IxriTra;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceLauncherTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void mainAppRunsTheTaskWithItsModeAndCompletes() throws Exception {
        // The list is thread-safe and completion is a latch because the task may report from
        // another thread; await bounds the wait to five seconds and returns false on timeout, so
        // the test fails rather than hangs.
        List<String> output = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        new MaintenanceLauncher("full", app, output::add, done::countDown).start();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[maintenance done: mode=full]", output.toString());
    }

    @Test
    public void otherAppCompletesAtOnceWithoutARun() {
        // The wrapper reports a different package name and returns itself as application context,
        // so anything the SDK derives from the application context sees the other package too.
        IxriTra.initialize(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "org.example.other";
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
        List<String> output = new CopyOnWriteArrayList<>();
        // A one-element array lets the lambda set the flag; it is checked straight after start
        // with no waiting, so this case requires the completion callback to run inside start
        // itself.
        boolean[] completed = {false};
        new MaintenanceLauncher("full", app, output::add, () -> completed[0] = true).start();

        assertTrue(completed[0]);
        assertTrue(output.isEmpty());
    }
}
