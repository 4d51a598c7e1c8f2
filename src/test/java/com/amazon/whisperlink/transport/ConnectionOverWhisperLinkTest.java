package com.amazon.whisperlink.transport;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.thrift.transport.TServerTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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
import com.amazon.whisperlink.util.Connection;

/** A Thrift service served by TThreadPoolServer2 over the WhisperLink handshake, called through Connection. */
public class ConnectionOverWhisperLinkTest {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private TestPlatform platform;
    private TThreadPoolServer2 server;

    @Before
    public void setUp() throws Exception {
        platform = new TestPlatform("local-uuid").install();
        // The local authorization daemon, called in process over the cache channel.
        TWpObjectCacheTransport.setProcImpl("amzn.auth.in", LoopbackThrift.recorder(AuthDaemonInternal.Iface.class,
                new ArrayList<String>(), (name, args) -> new AuthResult(AuthResultCode.SUCCESS, AccessLevel.ALL.getValue())));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        platform.inet.stop();
        TWpObjectCacheTransport.removeProcImpl("amzn.auth.in");
    }

    private Device serve(Object impl) throws Exception {
        TServerTransport serverSocket = platform.inet.getServerTransport();
        TWhisperLinkServerTransport transport = new TWhisperLinkServerTransport(serverSocket, "inet", false);
        server = new TThreadPoolServer2(new TThreadPoolServer2.Args(transport)
                .processor(new DeviceManager.Processor<DeviceManager.Iface>((DeviceManager.Iface) impl)));
        Thread thread = new Thread(server::serve);
        thread.setDaemon(true);
        thread.start();
        Device remote = new Device("Remote", "remote-uuid", 1);
        Route route = platform.inet.getLocalConnInfo();
        remote.putToRoutes("inet", route);
        return remote;
    }

    @Test
    public void serviceIsCalledThroughConnection() throws Exception {
        Description service = new Description("amzn.test", "Test", 2, 0, 0, (short) 1);
        DeviceServices answer = new DeviceServices(new Device("Remote", "remote-uuid", 1), Arrays.asList(service));
        Device remote = serve(LoopbackThrift.recorder(DeviceManager.Iface.class, calls, (name, args) -> answer));

        Connection<DeviceManager.Iface, DeviceManager.Client> connection =
                new Connection<DeviceManager.Iface, DeviceManager.Client>(remote, service, new DeviceManager.Client.Factory());
        try {
            assertEquals(answer, connection.connect().getDeviceServices());
        } finally {
            connection.close();
        }
        assertEquals(Arrays.asList("getDeviceServices[]"), calls);
    }
}
