/*
 * Drives each generated Thrift Client against its Processor over LoopbackThrift, with a recording
 * proxy as the service implementation. Each test checks the value that crosses the wire and the
 * calls the implementation saw, written as the method name plus its argument list.
 */
package com.amazon.whisperlink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TProtocol;
import org.junit.Test;

import com.amazon.whisperlink.service.dial.ApplicationStatus;
import com.amazon.whisperlink.service.dial.DialApplicationInfo;
import com.amazon.whisperlink.service.dial.DialClientService;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerCondition;
import com.amazon.whisperlink.service.fling.media.SimplePlayerException;
import com.amazon.whisperlink.service.fling.media.SimplePlayerState;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCb;

/** Each service's generated Client against its Processor over a loopback connection. */
public class ServiceCallsTest {
    /**
     * Synchronized because the proxy adds entries on the server thread while the test thread reads
     * them.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static Device device(String uuid) {
        Device device = new Device("Kitchen", uuid, 1);
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(4000);
        device.putToRoutes("inet", route);
        return device;
    }

    @Test
    public void registrarRegistersAServiceAndAnswersWithTheRegisteredDescription() throws Exception {
        Description asked = new Description("amzn.test", "Test", AccessLevel.ALL.getValue(), 0, 0, (short) 1);
        Description registered = new Description(asked);
        registered.setAppData("app");
        // Every call answers with registered, which differs from asked by its app data, so
        // equality shows the reply came from the server and not from the argument.
        Registrar.Iface impl = LoopbackThrift.recorder(Registrar.Iface.class, calls, (name, args) -> registered);
        TProtocol protocol = LoopbackThrift.serve(new Registrar.Processor<>(impl));

        Description answer = new Registrar.Client.Factory().getClient(protocol).registerService(asked, Arrays.asList("inet", "unx"));

        assertEquals(registered, answer);
        // The record holds the description's toString and the transport list as passed.
        assertEquals(Arrays.asList("registerService[" + asked + ", [inet, unx]]"), calls);
    }

    @Test
    public void deviceManagerReturnsTheDeviceWithItsServices() throws Exception {
        Description service = new Description("amzn.test", "Test", 1, 0, 0, (short) 1);
        DeviceServices services = new DeviceServices(device("uuid-1"), Arrays.asList(service));
        DeviceManager.Iface impl = LoopbackThrift.recorder(DeviceManager.Iface.class, calls, (name, args) -> services);
        TProtocol protocol = LoopbackThrift.serve(new DeviceManager.Processor<>(impl));

        // A call without arguments is recorded with empty brackets.
        assertEquals(services, new DeviceManager.Client.Factory().getClient(protocol).getDeviceServices());
        assertEquals(Arrays.asList("getDeviceServices[]"), calls);
    }

    @Test
    public void authDaemonChecksATokenAndListsTheCurrentAuthorizations() throws Exception {
        AuthResult granted = new AuthResult(AuthResultCode.SUCCESS, AccessLevel.GUEST.getValue());
        java.util.Map<String, Integer> auths = java.util.Collections.singletonMap("uuid-1", AccessLevel.GUEST.getValue());
        AuthDaemonInternal.Iface impl = LoopbackThrift.recorder(AuthDaemonInternal.Iface.class, calls,
                (name, args) -> name.equals("checkToken") ? granted : auths);
        AuthDaemonInternal.Iface client = new AuthDaemonInternal.Client.Factory()
                .getClient(LoopbackThrift.serve(new AuthDaemonInternal.Processor<>(impl)));

        AuthToken token = new AuthToken("hashed", 12L);
        assertEquals(granted, client.checkToken(token, "amzn.test", "uuid-1", (short) 1));
        assertEquals(auths, client.getCurrentAuths());
        // The short argument 1 and the token's toString appear in the record as passed.
        assertEquals(Arrays.asList("checkToken[" + token + ", amzn.test, uuid-1, 1]", "getCurrentAuths[]"), calls);
    }

    @Test
    public void unknownMethodIsAnsweredWithAnApplicationException() throws Exception {
        DeviceManager.Iface impl = LoopbackThrift.recorder(DeviceManager.Iface.class, calls, (name, args) -> null);
        TProtocol protocol = LoopbackThrift.serve(new DeviceManager.Processor<>(impl));
        try {
            // A Registrar client sends getDevice to a DeviceManager processor, which does not know
            // that method name. It replies with UNKNOWN_METHOD without calling the implementation,
            // so calls stays empty.
            new Registrar.Client.Factory().getClient(protocol).getDevice("uuid-1");
            fail();
        } catch (TApplicationException e) {
            assertEquals(TApplicationException.UNKNOWN_METHOD, e.getType());
        }
        assertTrue(calls.isEmpty());
    }

    @Test
    public void simplePlayerCommandsReachThePlayerAndItsErrorsReachTheCaller() throws Exception {
        SimplePlayerStatus status = new SimplePlayerStatus(SimplePlayerState.PLAYING, SimplePlayerCondition.GOOD);
        SimplePlayer.Iface impl = LoopbackThrift.recorder(SimplePlayer.Iface.class, calls, (name, args) -> {
            if (name.equals("seek")) {
                // seek throws the service's declared exception, which travels back and is rethrown
                // by the client with its message.
                throw new SimplePlayerException("cannot seek");
            }
            // play gets null, which fits its void result.
            return name.equals("getStatus") ? status : null;
        });
        SimplePlayer.Iface client = new SimplePlayer.Client.Factory().getClient(LoopbackThrift.serve(new SimplePlayer.Processor<>(impl)));

        client.play();
        assertEquals(status, client.getStatus());
        try {
            client.seek(com.amazon.whisperlink.service.fling.media.SimplePlayerSeekMode.ABSOLUTE, 10L);
            fail();
        } catch (SimplePlayerException e) {
            assertEquals("cannot seek", e.message);
        }
        assertEquals(Arrays.asList("play[]", "getStatus[]", "seek[" + com.amazon.whisperlink.service.fling.media.SimplePlayerSeekMode.ABSOLUTE + ", 10]"), calls);
    }

    @Test
    public void statusCallbackDeliversTheStatusToTheListener() throws Exception {
        SimplePlayerStatus status = new SimplePlayerStatus(SimplePlayerState.PAUSED, SimplePlayerCondition.GOOD);
        SimplePlayerStatusCb.Iface impl = LoopbackThrift.recorder(SimplePlayerStatusCb.Iface.class, calls, (name, args) -> null);
        SimplePlayerStatusCb.Client client = new SimplePlayerStatusCb.Client.Factory().getClient(LoopbackThrift.serve(new SimplePlayerStatusCb.Processor<>(impl)));

        client.onStatusChanged("uuid-1", status, 1500L);

        // The record may arrive after the call returns, so the test polls for up to 5 s before
        // comparing.
        long deadline = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("onStatusChanged[uuid-1, " + status + ", 1500]"), calls);
    }

    @Test
    public void dialClientLaunchesAnApplicationAndReadsItsInfo() throws Exception {
        DialApplicationInfo info = new DialApplicationInfo(ApplicationStatus.RUNNING, true);
        info.putToAdditionalData("key", "value");
        DialClientService.Iface impl = LoopbackThrift.recorder(DialClientService.Iface.class, calls,
                (name, args) -> name.equals("launchApplication") ? (Object) Boolean.TRUE : info);
        DialClientService.Client client = new DialClientService.Client.Factory().getClient(LoopbackThrift.serve(new DialClientService.Processor<>(impl)));

        assertTrue(client.launchApplication("Player", "v=1"));
        assertEquals(info, client.getApplicationInfo("Player"));
        assertEquals(Arrays.asList("launchApplication[Player, v=1]", "getApplicationInfo[Player]"), calls);
    }
}
