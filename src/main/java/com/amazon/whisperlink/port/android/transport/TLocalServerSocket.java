/*
 * Serves Thrift connections over an Android local socket bound to a name. The constructor binds
 * the socket, acceptImpl blocks for each client and wraps it in a TLocalSocket carrying the client
 * timeout, and close wakes any blocked accept by connecting to itself before closing. The
 * serverSocket_ field is shared by accepting and closing threads, so each reads it into a local
 * before use.
 */
package com.amazon.whisperlink.port.android.transport;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.amazon.whisperlink.util.Log;

import java.io.IOException;

import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TServerTransport;

public class TLocalServerSocket extends TServerTransport {
    private static final String TAG = "TLocalServerSocket";
    private int clientTimeout_;
    /**
     * Null until binding succeeds and again after close; a null value makes acceptImpl fail with
     * NOT_OPEN.
     */
    private LocalServerSocket serverSocket_;

    public TLocalServerSocket(String name, int clientTimeout) throws TTransportException {
        this.serverSocket_ = null;
        this.clientTimeout_ = 0;
        Log.debug(TAG, "creating server socket");
        if (name == null) {
            throw new NullPointerException("service name cannot be null.");
        }
        this.clientTimeout_ = clientTimeout;
        try {
            // Binding happens here, which is why listen() has nothing to do.
            this.serverSocket_ = new LocalServerSocket(name);
        } catch (IOException e) {
            this.serverSocket_ = null;
            e.printStackTrace();
            throw new TTransportException("Could not create ServerSocket on '" + name + "'.");
        }
    }

    @Override
    protected TLocalSocket acceptImpl() throws TTransportException {
        // A local copy keeps the null check and the accept on the same instance even if close
        // clears the field meanwhile.
        LocalServerSocket serverSocket = this.serverSocket_;
        if (serverSocket == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "No underlying server socket.");
        }
        try {
            LocalSocket socket = serverSocket.accept();
            // The server socket may have been closed while accept() was blocking.
            LocalServerSocket currentServerSocket = this.serverSocket_;
            // Callers must handle a null result here, not only a transport or an exception.
            if (currentServerSocket == null) {
                socket.close();
                return null;
            }
            // The client transport is named after the server's own address, not the peer's.
            return new TLocalSocket(currentServerSocket.getLocalSocketAddress().getName(), socket, this.clientTimeout_);
        } catch (IOException iOException) {
            throw new TTransportException(iOException);
        }
    }

    @Override
    public void listen() {
    }

    @Override
    public void close() {
        LocalServerSocket serverSocket = this.serverSocket_;
        if (serverSocket != null) {
            try {
                // Connect to ourselves to unblock a pending accept().
                LocalSocketAddress localAddress = serverSocket.getLocalSocketAddress();
                LocalSocket clientSocket = new LocalSocket();
                try {
                    // A failed connect is only logged; closing the server socket still proceeds.
                    clientSocket.connect(localAddress);
                } catch (IOException connectException) {
                    Log.error(TAG, "Could not connect to server socket.", connectException);
                } finally {
                    // The probe connection is closed whether or not connect succeeded.
                    clientSocket.close();
                }
                LocalServerSocket currentServerSocket = this.serverSocket_;
                if (currentServerSocket != null) {
                    currentServerSocket.close();
                } else {
                    Log.error(TAG, "Server socket interrupted, server socket is null");
                }
            } catch (IOException iOException) {
                Log.error(TAG, "Could not close server socket.", iOException);
            } finally {
                // Cleared even when closing throws, so a second close does nothing and later
                // accepts fail with NOT_OPEN.
                this.serverSocket_ = null;
            }
        }
    }

    @Override
    public void interrupt() {
        // Interrupting shuts the server down fully rather than only waking a blocked accept.
        close();
    }
}
