/*
 * Exercises TBluetoothSocketFactory against Robolectric's Bluetooth shadows. The tests cover four
 * things: readiness and the local route follow the shadow adapter, a server accepts a simulated
 * remote connection, a client opens a socket to a remote address, and adapter state broadcasts
 * reach registered listeners. Each test gets a started factory from setUp, and tearDown stops it.
 * Data written through a transport is read back from the shadow socket's output sink.
 */
package com.amazon.whisperlink.port.android.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.transport.TTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.os.Looper;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.TransportUtil;

/** The bt channel over Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK runs without the app's own Application
public class BluetoothChannelTest {
    private static final String LOCAL_ADDRESS = "00:11:22:33:44:55";
    private static final String REMOTE_ADDRESS = "AA:BB:CC:DD:EE:FF";
    private BluetoothAdapter adapter;
    private TBluetoothSocketFactory bt;

    @Before
    public void setUp() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter's address and enabled state are set before the factory is initialized and
        // started, so the factory picks them up as its route and reports itself ready.
        shadowOf(adapter).setAddress(LOCAL_ADDRESS);
        shadowOf(adapter).setEnabled(true);
        bt = new TBluetoothSocketFactory();
        bt.initialize(RuntimeEnvironment.getApplication(), null);
        bt.start();
    }

    @After
    public void tearDown() {
        bt.stop();
    }

    @Test
    public void channelIsReadyWithTheAdaptersAddressAsRoute() throws Exception {
        assertTrue(bt.isChannelReady());
        assertEquals(LOCAL_ADDRESS, bt.getLocalConnInfo().getHardwareAddr());
        // Stopping makes the channel not ready; tearDown then stops the factory a second time.
        bt.stop();
        assertFalse(bt.isChannelReady());
    }

    @Test
    public void serverAcceptsARemoteDevice() throws Exception {
        TBluetoothSocketFactory.SimpleBtServerSocket server = (TBluetoothSocketFactory.SimpleBtServerSocket) bt.getServerTransport();
        // The listening BluetoothServerSocket sits in a private field, read here by reflection so
        // its shadow can simulate an incoming connection.
        Field field = TBluetoothSocketFactory.SimpleBtServerSocket.class.getDeclaredField("serverSocket");
        field.setAccessible(true);
        ShadowBluetoothServerSocket listening = shadowOf((BluetoothServerSocket) field.get(server));
        BluetoothDevice remote = adapter.getRemoteDevice(REMOTE_ADDRESS);
        // deviceConnected queues a connection from the remote device, so the accept below returns
        // without any real hardware.
        ShadowBluetoothSocket socket = shadowOf(listening.deviceConnected(remote));

        TTransport accepted = server.accept();
        TransportUtil.writeInt(42, accepted);
        accepted.flush();
        // DataInputStream.readInt reads four bytes big-endian, so this holds only if
        // TransportUtil.writeInt writes the int that way and flush has pushed it through.
        assertEquals(42, new DataInputStream(socket.getOutputStreamSink()).readInt());
        server.close();
    }

    @Test
    public void clientConnectsToARemoteDevicesRoute() throws Exception {
        Route route = new Route();
        route.setHardwareAddr(REMOTE_ADDRESS);
        // The route carries only a hardware address; the factory builds a TBtSocket aimed at it,
        // which open connects through the shadow device.
        TBtSocket client = (TBtSocket) bt.getTransport(new TransportOptions.Builder().connInfo(route).build());
        client.open();
        assertTrue(client.isOpen());
        TransportUtil.writeInt(7, client);
        client.flush();
        ShadowBluetoothSocket socket = shadowOf(client.socket);
        assertEquals(7, new DataInputStream(socket.getOutputStreamSink()).readInt());
    }

    @Test
    public void managerTellsListenersOfTheAdaptersState() {
        final List<Boolean> enabled = new ArrayList<Boolean>();
        bt.getCommunicationManager().registerListener(new BluetoothConnectionManager.BTListener() {
            public void connected(boolean connected, BluetoothDevice device) {
            }

            public void deviceFound(BluetoothDevice device) {
            }

            public void discoverableFinished() {
            }

            public void discoveryStarted() {
            }

            public void discoveryStopped() {
            }

            public void setEnabled(boolean on) {
                enabled.add(on);
            }
        });
        for (int state : new int[] {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            // Sends OFF and then ON as adapter state broadcasts, which are delivered only once the
            // main looper runs.
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        // Runs the queued broadcasts, so the listener sees false and then true in that order and
        // the manager ends up enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), enabled);
        assertTrue(bt.getCommunicationManager().isEnabled());
    }
}
