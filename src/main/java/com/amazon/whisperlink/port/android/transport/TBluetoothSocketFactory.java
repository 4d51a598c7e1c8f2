/*
 * Supplies Thrift client and server transports over insecure RFCOMM Bluetooth sockets for the
 * communication channel with id "bt". initialize must run first, because it creates the
 * BluetoothConnectionManager that every other instance method reads and locks on. start and stop
 * then register or drop that manager's broadcast receiver and set the shared readiness flag.
 * Outgoing transports are built from the hardware address in a Route, using one of two service
 * UUIDs for the plain or secure variant. SimpleBtServerSocket listens under the matching UUID and
 * service name and reopens its listening socket after each accepted connection.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.util.UUID;

import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

public class TBluetoothSocketFactory implements TExternalCommunicationChannelFactory {
    public static final String COMM_CHANNEL_ID = "bt";
    /**
     * Each UUID pairs with one service name: server sockets advertise under it, and client sockets
     * connect to the service record with the same UUID.
     */
    private static final UUID CONNECTION_PROXY_INSECURE_UUID = UUID.fromString("8ce255c0-211a-12e0-ac64-0800200c9a66");
    private static final UUID CONNECTION_PROXY_SECURE_UUID = UUID.fromString("fa86d04e-afac-2dde-8a39-0800200c9a66");
    private static final String INSECURE_SERVICE_NAME = "Amazon WhisperPlay";
    /**
     * Ordering value placed in TransportFeatures, which compareTo uses to rank this factory
     * against other channel factories.
     */
    private static final int PRIORITY = 3;
    private static final String SECURE_SERVICE_NAME = "Amazon WhisperPlay (Secure)";
    private static final String TAG = "TBluetoothSocketFactory";
    private static final boolean USE_PORTS_DIRECTLY = false;
    /**
     * Static, so it is shared by every factory instance; start sets it and stop clears it.
     */
    private static boolean channelReady = false;
    private BluetoothConnectionManager btManager;
    private TransportFeatures features;

    /**
     * Serves one incoming connection at a time. Each accept is followed by closing and re-creating
     * the listening socket, which is also why listen does nothing: the socket is already listening
     * once constructed.
     */
    public static class SimpleBtServerSocket extends TServerTransport {
        private static String TAG = "SimpleBtServerSocket";
        private final BluetoothConnectionManager btManager;
        private final String name;
        private final UUID uuid;
        private BluetoothServerSocket serverSocket;

        /**
         * Starts listening at once, holding the manager lock so adapter use does not overlap with
         * the factory's start and stop. An IOException leaves no object and surfaces as a
         * TTransportException.
         */
        public SimpleBtServerSocket(BluetoothConnectionManager manager, String name, UUID uuid, int port) {
            this.btManager = manager;
            manager.getBluetoothAdapter();
            try {
                if (this.serverSocket == null) {
                    synchronized (manager) {
                        this.serverSocket = manager.getBluetoothAdapter().listenUsingInsecureRfcommWithServiceRecord(name, uuid);
                    }
                }

                this.name = name;
                this.uuid = uuid;
            } catch (IOException e) {
                throw sneakyThrow(new TTransportException("Failed to create BT service discovery socket", e));
            }
        }

        // Throws a checked exception from a constructor that declares none.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public void listen() {
        }

        /**
         * The field is set to null before closing, so a concurrent acceptImpl sees null and
         * reports NOT_OPEN. Close failures are only logged.
         */
        public void close() {
            if (this.serverSocket != null) {
                BluetoothServerSocket copy = this.serverSocket;
                this.serverSocket = null;
                try {
                    copy.close();
                } catch (IOException e) {
                    Log.warning(TAG, "Failed to close Bluetooth server socket", e);
                }
            }
        }

        /**
         * Closing the server socket makes a thread blocked in accept on it fail at once, which is
         * how a pending accept is interrupted.
         */
        public void interrupt() {
            close();
        }

        @Override
        protected TTransport acceptImpl() throws TTransportException {
            // Works on a local copy because close may set the field to null from another thread
            // while accept is blocked.
            BluetoothServerSocket copy = this.serverSocket;
            if (copy == null) {
                throw new TTransportException(TTransportException.NOT_OPEN, "No underlying server socket.");
            }
            try {
                BluetoothSocket socket = copy.accept();
                TTransport client = new TBtReceiverSocket(socket);
                try {
                    // Re-listening under the same name and UUID gives the next acceptImpl a fresh
                    // socket. If that fails, the accepted client is closed before the error
                    // propagates, so no connection is returned half set up.
                    this.serverSocket.close();
                    synchronized (this.btManager) {
                        this.serverSocket = this.btManager.getBluetoothAdapter().listenUsingInsecureRfcommWithServiceRecord(this.name, this.uuid);
                    }
                } catch (IOException | NullPointerException e) {
                    client.close();
                    throw e;
                }
                return client;
            } catch (NullPointerException e) {
                // A null field here means close or interrupt ran, so the failure is reported as
                // NOT_OPEN; otherwise it is a general transport error.
                if (this.serverSocket == null) {
                    throw new TTransportException(TTransportException.NOT_OPEN, e);
                } else {
                    throw new TTransportException(e);
                }
            } catch (IOException e2) {
                if (this.serverSocket == null) {
                    throw new TTransportException(TTransportException.NOT_OPEN, e2);
                } else {
                    throw new TTransportException(e2);
                }
            }
        }
    }

    /**
     * A null route is an error, but a route without a hardware address returns null instead of a
     * transport, so callers must check for null.
     */
    private static TTransport createSocket(BluetoothAdapter btAdapter, Route route, UUID uuid, int port) throws TTransportException {
        if (route == null) {
            throw new TTransportException("Route not supported for this device");
        }
        String blueAddress = route.hardwareAddr;
        if (StringUtil.isEmpty(blueAddress)) {
            return null;
        }

        return createSocket(btAdapter.getRemoteDevice(blueAddress), uuid, port);
    }

    private static TTransport createSocket(BluetoothDevice btDevice, UUID uuid, int port) throws TTransportException {
        try {
            // The socket is only created here and is not yet connected when it is wrapped.
            BluetoothSocket socket = btDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            return new TBtSocket(socket);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    public static TBtSocket getBtSocketTransport(BluetoothDevice btDevice, UUID uuid, int port) throws TTransportException {
        return (TBtSocket) createSocket(btDevice, uuid, port);
    }

    /**
     * Ranks factories by their TransportFeatures; this factory sets only the priority there.
     */
    public int compareTo(TCommunicationChannelFactory o) {
        return getTransportFeatures().compareTo(o.getTransportFeatures());
    }

    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    public BluetoothConnectionManager getCommunicationManager() {
        BluetoothConnectionManager bluetoothConnectionManager;
        // Locking on btManager throws NullPointerException if initialize has not run yet.
        synchronized (this.btManager) {
            bluetoothConnectionManager = this.btManager;
        }
        return bluetoothConnectionManager;
    }

    public String getConnectionMetadata(Route route) {
        return null;
    }

    /**
     * The returned route holds only the local adapter's hardware address. A disabled adapter or a
     * missing address is reported as a transport error.
     */
    public Route getLocalConnInfo() throws TTransportException {
        Route route;
        synchronized (this.btManager) {
            BluetoothAdapter adapter = this.btManager.getBluetoothAdapter();
            if (adapter == null || !adapter.isEnabled() || adapter.getAddress() == null) {
                throw new TTransportException("Route not available via this interface");
            }
            route = new Route();
            route.setHardwareAddr(adapter.getAddress());
        }
        return route;
    }

    public String getLocalTransportConnInfo(TTransport apacheTransport) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    public SSLKeys getPublicKeys(TTransport transport) {
        return null;
    }

    public Route getRouteFromConnectionMetadata(String requestId, TTransport client) {
        return null;
    }

    public TServerTransport getSecureServerTransport() {
        return new SimpleBtServerSocket(btManager, SECURE_SERVICE_NAME, CONNECTION_PROXY_SECURE_UUID, 0);
    }

    /**
     * Differs from getTransport only in the service UUID and in passing the route's secure port. A
     * non-zero connect timeout is logged and otherwise ignored.
     */
    public TTransport getSecureTransport(TransportOptions tOptions) throws TTransportException {
        if (tOptions == null) {
            throw new TTransportException("No transport options specified");
        }
        Route remoteRoute = tOptions.getConnInfo();
        if (remoteRoute == null) {
            throw new TTransportException("No connection info specified");
        }
        if (tOptions.getConnectTimeout() != 0) {
            Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
        }
        return createSocket(this.btManager.getBluetoothAdapter(), tOptions.getConnInfo(), CONNECTION_PROXY_SECURE_UUID, remoteRoute.getSecurePort());
    }

    public TServerTransport getServerTransport() {
        return new SimpleBtServerSocket(btManager, INSECURE_SERVICE_NAME, CONNECTION_PROXY_INSECURE_UUID, 0);
    }

    public TTransport getTransport(TransportOptions tOptions) throws TTransportException {
        if (tOptions == null) {
            throw new TTransportException("No transport options specified");
        }
        Route remoteRoute = tOptions.getConnInfo();
        if (remoteRoute == null) {
            throw new TTransportException("No connection info specified");
        }
        if (tOptions.getConnectTimeout() != 0) {
            Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
        }
        // The remote device is chosen by the route's hardware address and the service by the UUID.
        return createSocket(this.btManager.getBluetoothAdapter(), tOptions.getConnInfo(), CONNECTION_PROXY_INSECURE_UUID, remoteRoute.getUnsecurePort());
    }

    public TransportFeatures getTransportFeatures() {
        // Built lazily on the first call and reused afterwards.
        if (this.features == null) {
            this.features = new TransportFeatures();
            this.features.setPriority(PRIORITY);
        }
        return this.features;
    }

    public void initialize(Object initData, PasswordProvider passwordProvider) throws InstantiationException {
        try {
            // initData must be an Android Context, since the cast does not check it. A device
            // without a usable adapter turns into InstantiationException here.
            this.btManager = new BluetoothConnectionManager((Context) initData);
        } catch (NotSupportedException ex) {
            Log.warning(TAG, "Failed to load BT Manager", ex);
            throw new InstantiationException("Failed to load BT manager");
        }
    }

    public boolean isAvailableOnSleep() {
        return false;
    }

    public boolean isChannelReady() {
        return channelReady;
    }

    public boolean isDiscoverable() {
        return true;
    }

    /**
     * Network connectivity events simply start or stop the Bluetooth channel.
     */
    public void onNetworkConnected() {
        start();
    }

    public void onNetworkDisconnected() {
        stop();
    }

    public Route parseRoute(String communicationChannelInfo) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    public void start() {
        Log.debug(TAG, "starting bluetooth factory");
        synchronized (this.btManager) {
            this.btManager.start();
            BluetoothAdapter adapter = this.btManager.getBluetoothAdapter();
            // The channel is marked ready only if the adapter is enabled and has an address at the
            // moment start runs; later adapter changes do not update the flag.
            if (adapter != null && adapter.isEnabled() && adapter.getAddress() != null) {
                channelReady = true;
            }
        }
    }

    public void stop() {
        Log.debug(TAG, "stopping bluetooth factory");
        synchronized (this.btManager) {
            this.btManager.stop();
            // Cleared unconditionally, even if start never marked the channel ready.
            channelReady = false;
        }
    }

    public boolean supportInterface(String interfaceInfo) {
        return false;
    }
}
