/*
 * Exercises the lifecycle of the WhisperLink platform under Robolectric. bind starts the platform
 * and reports to a listener, the registrar then answers over local sockets, and unbind by the last
 * listener stops it. Events queues listener callbacks for reading with a timeout, and
 * registrarAnswersWithin probes the registrar until it stops answering or time runs out.
 * aThreadIsBlockedIn finds a thread waiting on a monitor, so two tests can hold a lock while a
 * stop or start runs into it. Other tests cover shared binds, the WhisperPlay listener, settings
 * through the content provider, and the auth daemon's answer to a caller without a token.
 */
package com.amazon.whisperlink.services.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.thrift.TException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.amazon.whisperlink.android.util.WhisperLinkSettingsManager;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.platform.AndroidPlatformContext;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.WhisperPlayImpl;
import com.amazon.whisperlink.port.android.transport.ShadowLocalSockets;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.settings.WhisperLinkSettingsProvider;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.LifecycleListener;

/** The platform started by bind, reached through its registrar, and stopped by unbind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, // the SDK runs without the app's own Application
        shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class, ShadowLocalSockets.ShadowLocalSocket.class})
public class WhisperLinkPlatformTest {
    // Each callback appends one word to a queue, letting a test wait for events in the order they
    // arrived instead of polling flags.
    public static class Events implements WhisperLinkPlatformListener {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

        public void onConnected() {
            events.add("connected");
        }

        public void onDisconnected() {
            events.add("disconnected");
        }

        public void onConnectFailed(int errCode) {
            events.add("connect failed " + errCode);
        }

        public void onDisconnectFailed(int errCode) {
            events.add("disconnect failed " + errCode);
        }

        /**
         * Returns null when no event arrives within 20 s, so an assertEquals on the expected word
         * fails instead of hanging.
         */
        public String next() throws InterruptedException {
            return events.poll(20, TimeUnit.SECONDS);
        }
    }

    @BeforeClass
    public static void onThisMachine() {
        // Pins the platform's inet address to loopback, so every test reaches its own platform on
        // this machine.
        System.setProperty(AndroidPlatformContext.INET_ADDRESS_PROPERTY, "127.0.0.1");
    }

    private static List<String> sids(List<Description> services) {
        List<String> sids = new ArrayList<String>();
        for (Description service : services) {
            sids.add(service.getSid());
        }
        return sids;
    }

    @Test
    public void bindStartsThePlatformAndUnbindStopsIt() throws Exception {
        Events app = new Events();
        assertTrue(WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app));
        assertEquals("connected", app.next());

        Connection<Registrar.Iface, Registrar.Client> registrar = WhisperLinkUtil.getRegistrarConnection();
        try {
            List<String> sids = sids(registrar.getClient().getLocalRegisteredServices());
            // The device manager's sid must be among the registered services; the whole list is
            // the failure message, so a miss shows what was registered.
            assertTrue(sids.toString(), sids.contains("amzn.dmgr"));
        } finally {
            registrar.close();
        }

        assertTrue(WhisperLinkPlatform.unbind(app));
        // registrarAnswersWithin returns false as soon as one connection fails, so this waits up
        // to 10 s for the stop to take effect.
        assertFalse("the registrar still answers", registrarAnswersWithin(10000));
    }

    @Test
    public void stopLeavesThePlatformFreeForTheRegistrarAndABindAfterItStarts() throws Exception {
        Events app = new Events();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        assertEquals("connected", app.next());
        // The test takes this registrar's monitor itself, as an announcement would. The stop
        // started by unbind then blocks on it while the test checks that the platform can still be
        // used.
        RegistrarService registrar = ((PlatformCoreManager) PlatformManager.getPlatformManager()).getRegistrar();
        final List<String> warnings = new CopyOnWriteArrayList<String>();
        // TaskExecutor warnings are collected, so the test can require that the stop and restart
        // logged none.
        Logger taskExecutorLog = Logger.getLogger("TaskExecutor");
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.WARNING) {
                    warnings.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        taskExecutorLog.addHandler(handler);
        // While the stop notifies the registrar, which holds its monitor (as its announcements
        // do) and asks the platform for the local device.
        synchronized (registrar) {
            WhisperLinkPlatform.unbind(app);
            // Waits until some thread is blocked with onServerStop as its innermost frame, meaning
            // the stop has reached the registrar and is waiting for the monitor held here.
            while (!aThreadIsBlockedIn("onServerStop")) {
                Thread.sleep(10);
            }
            // getLocalDevice runs on another thread while the stop is blocked; if the stop held
            // the platform's lock, this thread would block too and still be alive after the 10 s
            // join.
            Thread announcement = new Thread(new Runnable() {
                public void run() {
                    PlatformManager.getPlatformManager().getLocalDevice(true);
                }
            });
            announcement.start();
            announcement.join(10000);
            assertFalse("the stop holds the platform while it waits for the registrar", announcement.isAlive());
        }
        // Once the monitor is released, a new bind must start the platform again;
        // registrarAnswersWithin(500) is true only if the registrar answers for the whole half
        // second.
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        assertEquals("connected", app.next());
        assertTrue("the start behind the stop was lost", registrarAnswersWithin(500));
        assertEquals(Collections.emptyList(), warnings);
        taskExecutorLog.removeHandler(handler);
        WhisperLinkPlatform.unbind(app);
    }

    @Test
    public void unbindWhileTheStartRunsLeavesTheNextBindToStartThePlatform() throws Exception {
        Events app = new Events();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        assertEquals("connected", app.next());
        // The private lifecycle lock is reached by reflection through the singleton holder's
        // INSTANCE field, so the test can hold it while a start is running.
        Field instance = Class.forName(WhisperLinkPlatform.class.getName() + "$SingletonHolder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field lock = WhisperLinkPlatform.class.getDeclaredField("lifeCycleLock");
        lock.setAccessible(true);
        Object lifeCycleLock = lock.get(instance.get(null));
        // The listener unbinds while the start, its platform started, waits to set the state.
        synchronized (lifeCycleLock) {
            WhisperLinkPlatform.unbind(app);
            WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
            // Waits until a thread is blocked with run as its innermost frame, before the second
            // unbind is issued while that start is still pending.
            while (!aThreadIsBlockedIn("run")) {
                Thread.sleep(10);
            }
            WhisperLinkPlatform.unbind(app);
        }
        // After the lock is released, waiting until no thread is blocked in run lets the pending
        // start and stop finish. The final bind must then start the platform by itself.
        while (aThreadIsBlockedIn("run")) {
            Thread.sleep(10);
        }
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        assertEquals("connected", app.next());
        assertTrue("the platform was not started again", registrarAnswersWithin(500));
        WhisperLinkPlatform.unbind(app);
    }

    // Only the innermost frame is checked, so a thread matches when it is BLOCKED on a monitor
    // inside any method with exactly this name, whatever its class; a thread with an empty stack
    // never matches.
    private static boolean aThreadIsBlockedIn(String method) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() == Thread.State.BLOCKED && thread.getValue().length > 0
                    && thread.getValue()[0].getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void secondBindSharesTheRunningPlatform() throws Exception {
        Events first = new Events();
        Events second = new Events();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), first);
        assertEquals("connected", first.next());
        PlatformManager platform = PlatformManager.getPlatformManager();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), second);
        assertEquals("connected", second.next());
        // The second bind gets the same PlatformManager instance, and the platform stays up until
        // the last of the two listeners unbinds.
        assertSame(platform, PlatformManager.getPlatformManager());

        WhisperLinkPlatform.unbind(first);
        assertTrue("the platform stopped while bound", registrarAnswersWithin(500));
        WhisperLinkPlatform.unbind(second);
        assertFalse(registrarAnswersWithin(10000));
    }

    @Test
    public void whisperPlayReportsReadyOnceThePlatformAnswers() throws Exception {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
        LifecycleListener app = new LifecycleListener() {
            public void onCreate() {
                events.add("create");
            }

            public void onReady() {
                events.add("ready");
            }

            public void onNotReady() {
                events.add("not ready");
            }

            public void onDestroy(Exception exception) {
                events.add("destroy");
            }
        };
        WhisperPlayImpl whisperPlay = WhisperPlayImpl.getInstance();
        // With the tear-down delay at zero, removing the only listener is expected to stop the
        // platform within the 10 s checked below.
        whisperPlay.setTearDownDelay(0);
        whisperPlay.addListener(RuntimeEnvironment.getApplication(), app);
        // Events must arrive in this order: create when the listener is added, then ready once the
        // platform answers.
        assertEquals("create", events.poll(20, TimeUnit.SECONDS));
        assertEquals("ready", events.poll(20, TimeUnit.SECONDS));
        assertTrue(whisperPlay.isReady());

        whisperPlay.removeListener(app);
        assertEquals("not ready", events.poll(20, TimeUnit.SECONDS));
        assertEquals("destroy", events.poll(20, TimeUnit.SECONDS));
        assertFalse("the platform did not stop", registrarAnswersWithin(10000));
        assertFalse(whisperPlay.isReady());
    }

    @Test
    public void settingsAreReadAndWrittenThroughTheManager() throws Exception {
        Events app = new Events();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        assertEquals("connected", app.next());
        // Robolectric registers the settings provider under the manager's authority, so the
        // manager's queries reach a real provider instance.
        Robolectric.setupContentProvider(WhisperLinkSettingsProvider.class, WhisperLinkSettingsManager.AUTHORITY);
        WhisperLinkSettingsManager settings = new WhisperLinkSettingsManager(RuntimeEnvironment.getApplication());
        // The local device is used as the guest; its uuid is what the connected-guest set must
        // hold after it is accepted.
        Device guest = WhisperLinkUtil.getLocalDevice(false);
        try {
            assertTrue(settings.getConnectedGuests().isEmpty());
            settings.acceptNewGuestRequest(guest);
            assertEquals(Collections.singleton(guest.getUuid()), uuids(settings.getConnectedGuests()));
            settings.removeConnectedGuest(guest);
            assertTrue(settings.getConnectedGuests().isEmpty());
            assertFalse(settings.isAutoConnectGuest());
        } finally {
            WhisperLinkPlatform.unbind(app);
        }
    }

    @Test
    public void callerWithoutTokenGetsLevelZeroThoughItClaimsATrustedDevice() throws Exception {
        Events app = new Events();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        assertEquals("connected", app.next());
        ((PlatformCoreManager) PlatformManager.getPlatformManager()).getAuthData().createSecret("trusted-uuid", 1000);
        // The daemon is asked as the handshake of an incoming connection asks it.
        Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> daemon = new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(
                WhisperLinkUtil.getLocalDevice(false), WhisperLinkUtil.getAuthDaemonInternalDescription(),
                new AuthDaemonInternal.Client.Factory());
        try {
            // checkToken with a null token, for a uuid that has a secret, must still give level 0:
            // claiming that device alone earns no higher level.
            assertEquals(0, daemon.connect().checkToken(null, "amzn.dmgr", "trusted-uuid", (short) 1).currentHighLevel);
        } finally {
            daemon.close();
            WhisperLinkPlatform.unbind(app);
        }
    }

    private static Set<String> uuids(Set<Device> devices) {
        Set<String> uuids = new HashSet<String>();
        for (Device device : devices) {
            uuids.add(device.getUuid());
        }
        return uuids;
    }

    // Opens and closes a registrar connection every 20 ms until the deadline. The first TException
    // means the registrar has stopped and returns false. Answering every time returns true, so a
    // true result takes the whole wait while a false one can come early.
    static boolean registrarAnswersWithin(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            try {
                WhisperLinkUtil.getRegistrarConnection().close();
            } catch (TException stopped) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
