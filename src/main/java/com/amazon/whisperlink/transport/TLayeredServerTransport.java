package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/** A server transport that wraps each client its delegate accepts. Being one means "already wrapped". */
public abstract class TLayeredServerTransport extends TServerTransport {
    protected final TServerTransport delegate;

    public TLayeredServerTransport(TServerTransport delegate) {
        this.delegate = delegate;
    }

    @Override
    public void listen() throws TTransportException {
        delegate.listen();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void interrupt() {
        delegate.interrupt();
    }
}
