/*
 * Declares what an external channel gives the transport layer: lifecycle calls, plain and secure
 * client and server transports, and conversions between routes, connection metadata and channel
 * strings. SSLKeys carries the two public keys read from an encrypted connection.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;

/** A channel that reaches other devices. */
public interface TExternalCommunicationChannelFactory extends TCommunicationChannelFactory {
    /**
     * The meaning of initData is up to each channel, and a setup failure is reported as
     * InstantiationException; in TExternalSocketFactory the secure server transport stays null
     * until initialize has supplied a password provider.
     */
    void initialize(Object initData, PasswordProvider passwordProvider) throws InstantiationException;

    void start();

    void stop();

    boolean isChannelReady();

    boolean isAvailableOnSleep();

    void onNetworkConnected();

    void onNetworkDisconnected();

    TTransport getTransport(TransportOptions options) throws TTransportException;

    TTransport getSecureTransport(TransportOptions options) throws TTransportException;

    TServerTransport getServerTransport() throws TTransportException;

    TServerTransport getSecureServerTransport() throws TTransportException;

    /** This device's own route on the channel, or null when the channel is down. */
    Route getLocalConnInfo() throws TTransportException;

    String getLocalTransportConnInfo(TTransport transport) throws TTransportException;

    String getConnectionMetadata(Route route);

    Route getRouteFromConnectionMetadata(String metadata, TTransport client);

    Route parseRoute(String communicationChannelInfo) throws TTransportException;

    SSLKeys getPublicKeys(TTransport transport);

    /** The two public keys of an encrypted connection. */
    class SSLKeys {
        /**
         * In TExternalSocketFactory each key is base64 text, and a key is null when that side
         * offered no certificate.
         */
        public final String localPublicKey;
        public final String remotePublicKey;

        public SSLKeys(String localPublicKey, String remotePublicKey) {
            this.localPublicKey = localPublicKey;
            this.remotePublicKey = remotePublicKey;
        }
    }
}
