/*
 * Runs a recording DeviceManager service behind the WhisperLink server handshake on a
 * TestPlatform's channels and calls it from the client side through Connection and ConnectionV2.
 * setUp installs the platform and an in-process authorization daemon whose checkToken answer comes
 * from authAnswer. serve starts a server thread for a channel and returns the route that reaches
 * it, and tearDown stops every server and the inet channel. Two lists record, in order, the
 * service calls and the daemon calls, so each test can assert what reached which side: failover
 * between routes, protocol switching, refused authorization and a refusing connection handler.
 */
package com.amazon.whisperlink.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.LoopbackThrift;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.util.Connection;

/** A Thrift service served by TThreadPoolServer2 over the WhisperLink handshake, called through Connection. */
public class ConnectionOverWhisperLinkTest {
    /**
     * Synchronized because server and handshake threads add to these lists while the test thread
     * reads them.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> authCalls = Collections.synchronizedList(new ArrayList<String>());
    private final Description service = new Description("amzn.test", "Test", AccessLevel.ALL.getValue(), 0, 0, (short) 1);
    private final DeviceServices answer = new DeviceServices(new Device("Remote", "remote-uuid", 1), Arrays.asList(service));
    /**
     * Read on each call to the daemon's checkToken, so a test can change it before connecting.
     */
    private AuthResultCode authAnswer = AuthResultCode.SUCCESS;
    private TestPlatform platform;
    private final List<TThreadPoolServer2> servers = new ArrayList<TThreadPoolServer2>();

    @Before
    public void setUp() throws Exception {
        platform = new TestPlatform("local-uuid").install();
        // The local authorization daemon, called in process over the cache channel.
        TWpObjectCacheTransport.setProcImpl("amzn.auth.in", LoopbackThrift.recorder(AuthDaemonInternal.Iface.class,
                authCalls, (name, args) -> name.equals("checkToken")
                        ? new AuthResult(authAnswer, AccessLevel.ALL.getValue()) : (Object) Boolean.TRUE));
    }

    @After
    public void tearDown() {
        for (TThreadPoolServer2 server : servers) {
            server.stop();
        }
        platform.inet.stop();
        TWpObjectCacheTransport.removeProcImpl("amzn.auth.in");
    }

    /**
     * Wraps the channel's server transport in the WhisperLink handshake and serves a DeviceManager
     * that records every call and answers each with answer. It runs on a daemon thread, so a stuck
     * server cannot keep the JVM alive. The returned route is where clients reach this channel.
     */
    private Route serve(TExternalSocketFactory channel) throws Exception {
        TServerTransport transport = new TWhisperLinkServerTransport(channel.getServerTransport(),
                channel.getCommunicationChannelId(), false);
        DeviceManager.Iface impl = LoopbackThrift.recorder(DeviceManager.Iface.class, calls, (name, args) -> answer);
        TThreadPoolServer2 server = new TThreadPoolServer2(new TThreadPoolServer2.Args(transport)
                .processor(new DeviceManager.Processor<DeviceManager.Iface>(impl)));
        servers.add(server);
        Thread thread = new Thread(server::serve);
        thread.setDaemon(true);
        thread.start();
        return channel.getLocalConnInfo();
    }

    private Connection<DeviceManager.Iface, DeviceManager.Client> connection(Device remote) {
        return new Connection<DeviceManager.Iface, DeviceManager.Client>(remote, service, new DeviceManager.Client.Factory());
    }

    private static Device remote(String channel, Route route) {
        Device remote = new Device("Remote", "remote-uuid", 1);
        remote.putToRoutes(channel, route);
        return remote;
    }

    @Test
    public void serviceIsCalledThroughConnection() throws Exception {
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = connection(remote("inet", serve(platform.inet)));
        try {
            assertEquals(answer, connection.connect().getDeviceServices());
        } finally {
            connection.close();
        }
        assertEquals(Arrays.asList("getDeviceServices[]"), calls);
        // The one connection made exactly one call to the authorization daemon.
        assertEquals(1, authCalls.size());
    }

    @Test
    public void serviceIsCalledThroughConnectionV2() throws Exception {
        ConnectionV2<DeviceManager.Iface> connection = new ConnectionV2<DeviceManager.Iface>(
                remote("inet", serve(platform.inet)), service, DeviceManager.Iface.class, null, null);
        try {
            assertEquals(answer, connection.connect().getDeviceServices());
        } finally {
            connection.close();
        }
        assertEquals(Arrays.asList("getDeviceServices[]"), calls);
    }

    @Test
    public void connectionFailsOverToTheSecondRoute() throws Exception {
        // A second external channel, inet2, is served while the inet route points at a port with
        // nothing listening, so the connect must move on to inet2.
        TExternalSocketFactory second = platform.addExternalChannel("inet2", 2);
        Device remote = remote("inet2", serve(second));
        Route dead = new Route();
        dead.setIpv4("127.0.0.1");
        // Binding port 0 picks a free port, and the try closes the socket again, leaving nothing
        // listening on it for the dead route.
        try (ServerSocket closed = new ServerSocket(0)) {
            dead.setUnsecurePort(closed.getLocalPort());
        }
        remote.putToRoutes("inet", dead);

        Connection<DeviceManager.Iface, DeviceManager.Client> connection = connection(remote);
        try {
            assertEquals(answer, connection.connect().getDeviceServices());
            // getChannel reports which route carried the call.
            assertEquals("inet2", connection.getChannel());
        } finally {
            connection.close();
            second.stop();
        }
    }

    @Test
    public void unsupportedProtocolIsAnsweredWithTheSupportedOnesAndTheConnectionSwitches() throws Exception {
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = connection(remote("inet", serve(platform.inet)));
        try {
            // Asking for a protocol named xp that the server does not take makes it answer with
            // the ones it does. The connection retries with one of them, so the daemon is asked
            // twice, once per handshake.
            assertEquals(answer, connection.connect(null, "xp", 0).getDeviceServices());
        } finally {
            connection.close();
        }
        assertEquals(2, authCalls.size());
    }

    @Test
    public void refusedAuthorizationIsRetriedOnceAfterTheTokensAreRevoked() throws Exception {
        authAnswer = AuthResultCode.NOT_AUTHORIZED;
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = connection(remote("inet", serve(platform.inet)));
        try {
            connection.connect();
            fail();
        } catch (WPTException e) {
            // The last attempt's refusal (1005) is kept as the cause of an unknown failure.
            assertEquals(-1, e.getType());
            assertEquals(1005, ((WPTException) e.getCause()).getType());
        } finally {
            connection.close();
        }
        // Each refusal makes the client revoke its token, and the connect tries once more, so two
        // check-and-revoke pairs reach the daemon and the service itself is never called.
        assertEquals(Arrays.asList("checkToken", "revokeToken", "checkToken", "revokeToken"), names(authCalls));
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void requestRefusedByTheConnectionHandlerFailsTheConnect() throws Exception {
        // Instead of a served processor, a bare handshake thread accepts on the inet socket with a
        // connection handler that records who asked for which sid and returns 403, refusing the
        // request.
        TServerSocket server = (TServerSocket) platform.inet.getServerTransport();
        server.listen();
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        Thread handshake = new Thread(() -> {
            try {
                new TWhisperLinkTransport(server.accept(), (sid, uuid, name, type) -> {
                    asked.add(sid + " from " + uuid);
                    return 403;
                }, "inet", false, false).open();
            } catch (Exception refused) {
                // The server side ends the handshake with an error.
            }
        });
        handshake.start();
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = connection(remote("inet", platform.inet.getLocalConnInfo()));
        try {
            connection.connect();
            fail();
        } catch (WPTException e) {
            // The refusal reaches the client as a WPTException of type 650, not as a successful
            // connect.
            assertEquals(650, e.getType());
        } finally {
            connection.close();
        }
        // join waits for the handshake thread, so asked holds its entry before it is checked.
        handshake.join();
        assertEquals(Arrays.asList("amzn.test from local-uuid"), asked);
    }

    @Test
    public void unsetServicesHashDoesNotReachTheServerAsText() throws Exception {
        TServerSocket server = (TServerSocket) platform.inet.getServerTransport();
        server.listen();
        List<String> hashes = Collections.synchronizedList(new ArrayList<String>());
        Thread handshake = new Thread(() -> {
            try {
                // The server side opens the handshake with no handler, records the services hash
                // it read from the client and flushes. Any failure is recorded in its place, so
                // the assertion shows it.
                TWhisperLinkTransport accepted = new TWhisperLinkTransport(server.accept(), null, "inet", false, false);
                accepted.open();
                hashes.add(accepted.getServicesHash());
                accepted.flush();
            } catch (Exception failed) {
                hashes.add("failed: " + failed);
            }
        });
        handshake.start();
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = connection(remote("inet", platform.inet.getLocalConnInfo()));
        try {
            connection.connect();
        } finally {
            connection.close();
        }
        handshake.join();
        // The client never set a services hash, so the server must read null, not a text form of
        // the unset value.
        assertNull("the services hash the server read", hashes.get(0));
    }

    /**
     * Keeps each recorded call up to its first bracket, so getDeviceServices[] gives
     * getDeviceServices; a record with no bracket would make substring throw.
     */
    private static List<String> names(List<String> calls) {
        List<String> names = new ArrayList<String>();
        for (String call : calls) {
            names.add(call.substring(0, call.indexOf('[')));
        }
        return names;
    }
}
