/*
 * Wraps a Bluetooth RFCOMM socket as a Thrift stream transport: open() connects when needed and
 * attaches the socket's streams, and close() releases both.
 */
package com.amazon.whisperlink.port.android.transport;

import java.io.IOException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

import android.bluetooth.BluetoothSocket;

/** A client transport over an RFCOMM socket; open() connects it. */
public class TBtSocket extends TIOStreamTransport {
    protected final BluetoothSocket socket;

    public TBtSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public boolean isOpen() {
        return socket.isConnected();
    }

    @Override
    public void open() throws TTransportException {
        try {
            // An accepted socket is already connected, so only its streams are attached.
            if (!socket.isConnected()) {
                socket.connect();
            }
            inputStream_ = socket.getInputStream();
            outputStream_ = socket.getOutputStream();
        } catch (IOException e) {
            // Releases the socket before reporting NOT_OPEN, so a failed open leaves nothing held.
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, e);
        }
    }

    @Override
    public void close() {
        // Closes the streams first, then the socket, and ignores the socket's close errors.
        super.close();
        try {
            socket.close();
        } catch (IOException e) {
            // Closing anyway.
        }
    }
}
