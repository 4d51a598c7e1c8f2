/*
 * Implements the inet channel on TCP: clients connect to a route's IPv4 address and unsecure port,
 * or over TLS to its secure port. initialize fixes the local address and password provider, and
 * the two server sockets are made on demand, shared under the object's lock and closed by stop.
 * Outgoing connection metadata carries only ports, and the receiving side adds the caller's socket
 * address to rebuild its route.
 */
package com.amazon.whisperlink.transport;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TransportUtil;

/**
 * The "inet" channel: TCP to a route's ipv4 address and unsecure port, TLS to its secure port.
 * It serves on one address of this device (the one given to initialize, or its first non-loopback
 * IPv4 address) on ports the system picks.
 */
public class TExternalSocketFactory implements TExternalCommunicationChannelFactory {
    private static final String TAG = "TExternalSocketFactory";
    /**
     * TransportFeatures prefers lower numbers, so inet (1) sorts after the cache channel, whose
     * priority stays 0.
     */
    private static final int PRIORITY = 1;
    private final TransportFeatures features = new TransportFeatures();
    private InetAddress address;
    private PasswordProvider passwordProvider;
    /**
     * Kept after the first creation so every caller sees the same ports; stop closes and clears
     * both, so the next request binds new ports.
     */
    private TServerSocket serverSocket;
    private TServerSocket secureServerSocket;

    public TExternalSocketFactory() {
        features.setPriority(PRIORITY);
    }

    /** initData is the InetAddress to serve on, or null for this device's own address. */
    @Override
    public void initialize(Object initData, PasswordProvider passwordProvider) throws InstantiationException {
        this.passwordProvider = passwordProvider;
        try {
            // Any initData that is not an InetAddress, null included, falls back to the interface
            // scan, which may give null; initialize then succeeds, but isChannelReady is false.
            this.address = initData instanceof InetAddress ? (InetAddress) initData : findLocalAddress();
        } catch (SocketException e) {
            throw new InstantiationException("No network interface: " + e.getMessage());
        }
    }

    private static InetAddress findLocalAddress() throws SocketException {
        // Takes the first up, non-loopback IPv4 address in the order the platform lists interfaces
        // and addresses; null when there is none, as on a host with only loopback or only IPv6.
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress candidate : Collections.list(network.getInetAddresses())) {
                if (candidate instanceof Inet4Address && !candidate.isLoopbackAddress() && network.isUp()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    @Override
    public String getCommunicationChannelId() {
        return TTransportManager.EXTERNAL_TRANSPORT_SOCKET;
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        return features;
    }

    @Override
    public void start() {
    }

    @Override
    public synchronized void stop() {
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
        if (secureServerSocket != null) {
            secureServerSocket.close();
            secureServerSocket = null;
        }
    }

    @Override
    public boolean isChannelReady() {
        return address != null;
    }

    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkDisconnected() {
    }

    @Override
    public TTransport getTransport(TransportOptions options) throws TTransportException {
        Route route = options.getConnInfo();
        // A route without an IPv4 address or unsecure port gives null rather than an exception.
        if (route == null || route.ipv4 == null || !route.isSetUnsecurePort()) {
            return null;
        }
        // Passes the read timeout before the connect timeout, the order TSocket's constructor
        // takes them; the socket does not connect until the caller opens it.
        return new TSocket(route.ipv4, route.unsecurePort, options.getReadTimeout(), options.getConnectTimeout());
    }

    @Override
    public TTransport getSecureTransport(TransportOptions options) throws TTransportException {
        Route route = options.getConnInfo();
        // The SSL context comes from the options' password provider, not the one given to
        // initialize, so options without one give null.
        if (route == null || route.ipv4 == null || !route.isSetSecurePort() || options.getPasswordProvider() == null) {
            return null;
        }
        return TransportUtil.createTCPSocketClient(
                TransportUtil.createSSLContext(options.getPasswordProvider()).getSocketFactory(),
                route.ipv4, route.securePort, options.getConnectTimeout(), options.getReadTimeout());
    }

    @Override
    public synchronized TServerTransport getServerTransport() throws TTransportException {
        if (serverSocket == null) {
            // Port 0 lets the system pick a free port; getLocalConnInfo reads it back.
            serverSocket = new TServerSocket(new InetSocketAddress(address, 0));
        }
        return serverSocket;
    }

    @Override
    public synchronized TServerTransport getSecureServerTransport() throws TTransportException {
        // Without a password provider this returns null on every call; with one, the socket is
        // made once and reused.
        if (secureServerSocket == null && passwordProvider != null) {
            secureServerSocket = TransportUtil.getTCPServerSocket(0, 0, address, passwordProvider);
        }
        return secureServerSocket;
    }

    @Override
    public synchronized Route getLocalConnInfo() throws TTransportException {
        if (address == null) {
            return null;
        }
        Route route = new Route();
        route.setIpv4(address.getHostAddress());
        // Reading the ports binds the listeners if needed. For example, system-chosen ports 40001
        // and 40002 give ipv4 plus unsecurePort 40001 and securePort 40002; with no secure socket,
        // the secure port stays unset.
        route.setUnsecurePort(((TServerSocket) getServerTransport()).getServerSocket().getLocalPort());
        TServerSocket secure = (TServerSocket) getSecureServerTransport();
        if (secure != null) {
            route.setSecurePort(secure.getServerSocket().getLocalPort());
        }
        return route;
    }

    @Override
    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        Socket socket = socketOf(transport);
        return socket == null ? null : socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    /** The ports a caller serves on, "unsecure:secure", so the other side can reach it back. */
    @Override
    public String getConnectionMetadata(Route route) {
        // Example: unsecure 40001 and secure 40002 give "40001:40002"; with no secure port, just
        // "40001".
        return route == null ? null
                : route.isSetSecurePort() ? route.unsecurePort + ":" + route.securePort : String.valueOf(route.unsecurePort);
    }

    /** The caller's route: its address as this connection sees it, and the ports of its metadata. */
    @Override
    public Route getRouteFromConnectionMetadata(String metadata, TTransport client) {
        Socket socket = socketOf(client);
        if (socket == null || metadata == null) {
            return null;
        }
        // "40001:40002" gives both ports and "40001" only the unsecure one; parts after the second
        // are ignored, and an empty or non-numeric part is logged and gives null.
        String[] ports = metadata.split(":");
        Route route = new Route();
        // The address is the remote end of the socket, not anything carried in the metadata.
        route.setIpv4(socket.getInetAddress().getHostAddress());
        try {
            route.setUnsecurePort(Integer.parseInt(ports[0]));
            if (ports.length > 1) {
                route.setSecurePort(Integer.parseInt(ports[1]));
            }
        } catch (NumberFormatException e) {
            Log.warning(TAG, "Bad connection metadata: " + metadata);
            return null;
        }
        return route;
    }

    /** "address:port" */
    @Override
    public Route parseRoute(String communicationChannelInfo) throws TTransportException {
        int colon = communicationChannelInfo == null ? -1 : communicationChannelInfo.lastIndexOf(':');
        if (colon < 1) {
            throw new TTransportException("Not an inet route: " + communicationChannelInfo);
        }
        Route route = new Route();
        route.setIpv4(communicationChannelInfo.substring(0, colon));
        try {
            route.setUnsecurePort(Integer.parseInt(communicationChannelInfo.substring(colon + 1)));
        } catch (NumberFormatException e) {
            throw new TTransportException("Not an inet route: " + communicationChannelInfo);
        }
        return route;
    }

    /** The public keys of both ends of a TLS connection, base64. */
    @Override
    public SSLKeys getPublicKeys(TTransport transport) {
        Socket socket = socketOf(transport);
        if (!(socket instanceof SSLSocket)) {
            return null;
        }
        try {
            // getPeerCertificates throws when the peer is unverified; that and any other failure
            // are logged and give null.
            SSLSession session = ((SSLSocket) socket).getSession();
            return new SSLKeys(publicKey(session.getLocalCertificates()), publicKey(session.getPeerCertificates()));
        } catch (Exception e) {
            Log.warning(TAG, "No public keys on " + transport, e);
            return null;
        }
    }

    private static String publicKey(Certificate[] certificates) {
        // Uses the first certificate of the chain, which is the end entity's own; null when there
        // are no certificates.
        return certificates == null || certificates.length == 0 ? null
                : Base64.getEncoder().encodeToString(certificates[0].getPublicKey().getEncoded());
    }

    private static Socket socketOf(TTransport transport) {
        // Follows delegate fields through any depth of layers, e.g. a TBridgeTransport over a
        // TSocket, to the innermost transport; a non-socket or null end gives null, which each
        // caller turns into its own null result.
        while (transport instanceof TLayeredTransport) {
            transport = ((TLayeredTransport) transport).delegate;
        }
        return transport instanceof TSocket ? ((TSocket) transport).getSocket() : null;
    }
}
