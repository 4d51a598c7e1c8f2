package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A transport that adds something to the transport it wraps. Being one means "already wrapped".
 * TTransport's buffer methods keep their defaults, so protocols always read through read().
 */
public abstract class TLayeredTransport extends TTransport {
    protected TTransport delegate;

    public TLayeredTransport(TTransport delegate) {
        this.delegate = delegate;
    }

    /** The app id of the process at the other end, or null where the transport cannot tell. */
    public String getPeerAppId() {
        return delegate instanceof TLayeredTransport ? ((TLayeredTransport) delegate).getPeerAppId() : null;
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void open() throws TTransportException {
        delegate.open();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        return delegate.read(buf, off, len);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        delegate.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        delegate.flush();
    }
}
