/*
 * Hands out the in-process "cache" channel's transports: a client transport that names its service
 * by sid, and a server transport that never yields a connection. Secure and plain variants are
 * built the same way, and sid and timeout play no part on the server side, since no bytes cross
 * this channel.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/** The "cache" internal channel: services served in this process are called directly (TWpObjectCacheTransport). */
public class TWpObjectCacheFactory implements TInternalCommunicationChannelFactory {
    public static final String COMM_CHANNEL_ID = "cache";
    /**
     * Priority is never set and stays 0, so this channel sorts before inet's priority 1.
     */
    private final TransportFeatures features = new TransportFeatures();

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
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
    public TTransport getTransport(String sid, int timeout) {
        return new TWpObjectCacheTransport(sid);
    }

    @Override
    public TTransport getSecureTransport(String sid, int timeout) {
        return getTransport(sid, timeout);
    }

    @Override
    public TServerTransport getServerTransport(String sid, int timeout) {
        return new TWpObjectCacheServerTransport();
    }

    @Override
    public TServerTransport getSecureServerTransport(String sid, int timeout) {
        return getServerTransport(sid, timeout);
    }
}
