/*
 * Wraps each client the delegate accepts in a TBridgeTransport, so the bridge service's server
 * handles every accepted connection as a bridged one.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/** The bridge service's server side: its clients are bridged connections. */
public class TBridgeServerTransport extends TLayeredServerTransport {
    public TBridgeServerTransport(TServerTransport delegate) {
        super(delegate);
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        // The accepting side knows no target device, so toString on these transports reports a
        // null uuid.
        return new TBridgeTransport(delegate.accept(), null);
    }
}
