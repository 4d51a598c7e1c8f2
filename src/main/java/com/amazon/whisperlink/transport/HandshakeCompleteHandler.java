package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;

/** Told when the server side of a handshake has finished. */
public interface HandshakeCompleteHandler {
    void handleHandshakeComplete(TTransport delegate);
}
