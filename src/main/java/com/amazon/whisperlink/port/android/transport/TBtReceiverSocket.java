package com.amazon.whisperlink.port.android.transport;

import org.apache.thrift.transport.TTransportException;

import android.bluetooth.BluetoothSocket;

/** The accepted side of an RFCOMM connection: already connected, so its streams are ready at once. */
public class TBtReceiverSocket extends TBtSocket {
    public TBtReceiverSocket(BluetoothSocket socket) throws TTransportException {
        super(socket);
        open();
    }
}
