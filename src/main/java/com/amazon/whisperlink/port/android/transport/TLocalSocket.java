/*
 * Carries Thrift bytes over an Android local socket. It either connects to a named server socket
 * on open() or wraps a socket that a server accepted. Both paths end in attachStreams, which sets
 * the read timeout and takes the socket's streams. close() drops the socket, so a client can open
 * again.
 */
package com.amazon.whisperlink.port.android.transport;

import java.io.IOException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

/** A transport over an Android local (abstract-namespace) socket: the "unx" internal channel. */
public class TLocalSocket extends TIOStreamTransport {
    private final String name;
    /**
     * Read timeout in milliseconds, applied through setSoTimeout.
     */
    private final int timeout;
    /**
     * Null until open() or the server constructor sets it, and null again after close().
     */
    private LocalSocket socket;

    /** Client side: connects to the server socket called name on open(). */
    public TLocalSocket(String name, int timeout) {
        this.name = name;
        this.timeout = timeout;
    }

    /** Server side: a socket the server socket name has accepted. */
    public TLocalSocket(String name, LocalSocket socket, int timeout) throws TTransportException {
        this(name, timeout);
        this.socket = socket;
        attachStreams();
    }

    private void attachStreams() throws TTransportException {
        try {
            socket.setSoTimeout(timeout);
            inputStream_ = socket.getInputStream();
            outputStream_ = socket.getOutputStream();
        } catch (IOException e) {
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, e);
        }
    }

    @Override
    public boolean isOpen() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void open() throws TTransportException {
        // A second open while connected fails with ALREADY_OPEN instead of replacing the connected
        // socket.
        if (isOpen()) {
            throw new TTransportException(TTransportException.ALREADY_OPEN, "Socket already connected.");
        }
        // Each open uses a fresh LocalSocket, since close() discards the previous one.
        socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(name));
        } catch (IOException e) {
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, e);
        }
        attachStreams();
    }

    @Override
    public void close() {
        super.close();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Closing anyway.
            }
            // Nulling makes isOpen() false, so open() may connect again.
            socket = null;
        }
    }
}
