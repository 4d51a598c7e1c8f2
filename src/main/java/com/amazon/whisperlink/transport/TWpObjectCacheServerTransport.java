/*
 * Gives the cache channel a server transport that a server loop can block on: acceptImpl waits on
 * the monitor until close or interrupt, then throws END_OF_FILE. listen clears the closed flag, so
 * the transport can be used again after a close.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/** The "cache" channel's server side: no client ever connects, so accept waits until closed. */
public class TWpObjectCacheServerTransport extends TServerTransport {
    private boolean closed;

    @Override
    public void listen() {
        synchronized (this) {
            closed = false;
        }
    }

    @Override
    protected synchronized TTransport acceptImpl() throws TTransportException {
        // Loops because wait can wake spuriously; an interrupt restores the thread's flag and
        // stops the wait, and still throws.
        while (!closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new TTransportException(TTransportException.END_OF_FILE, "Object cache server transport closed");
    }

    @Override
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    /**
     * An interrupt is a full close, so accept keeps failing until listen is called again.
     */
    @Override
    public void interrupt() {
        close();
    }
}
