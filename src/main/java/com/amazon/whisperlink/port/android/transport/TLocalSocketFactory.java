/*
 * Supplies the transports of the local-socket internal channel, keyed by service id. Clients get
 * an unopened TLocalSocket for the sid and servers get a TLocalServerSocket for it. The secure
 * requests return the same plain transports.
 */
package com.amazon.whisperlink.port.android.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TransportFeatures;

/**
 * The "unx" internal channel: a service listens on a local socket named by its sid. Local sockets
 * never leave the device, so the secure variants are the same sockets.
 */
public class TLocalSocketFactory implements TInternalCommunicationChannelFactory {
    public static final String COMM_CHANNEL_ID = TTransportManager.INTERNAL_TRANSPORT_UNIX_DOMAIN;
    /**
     * One instance, shared by every caller of getTransportFeatures.
     */
    private final TransportFeatures features = new TransportFeatures();

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    @Override
    public boolean isDiscoverable() {
        // Reported as discoverable for every service on this channel.
        return true;
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        return features;
    }

    @Override
    public TTransport getTransport(String sid, int timeout) {
        // Not yet connected: the caller must call open(), which connects to the socket named sid.
        return new TLocalSocket(sid, timeout);
    }

    @Override
    public TTransport getSecureTransport(String sid, int timeout) {
        // Same transport as getTransport; no TLS layer is added on this channel.
        return getTransport(sid, timeout);
    }

    @Override
    public TServerTransport getServerTransport(String sid, int timeout) throws TTransportException {
        return new TLocalServerSocket(sid, timeout);
    }

    @Override
    public TServerTransport getSecureServerTransport(String sid, int timeout) throws TTransportException {
        return getServerTransport(sid, timeout);
    }
}
