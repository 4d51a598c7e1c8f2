package com.amazon.whisperlink.transport;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TTransport;

/**
 * Reads the response side of the handshake: the status line "HTTP/x.y code text" and the headers
 * up to the blank line. Writing is the request protocol's raw writeString.
 */
public class TWhisperLinkHTTPResponseHeaderProtocol extends TWhisperLinkHTTPRequestHeaderProtocol {
    protected static final int UPPER_H_UTF8 = 0x48;

    public TWhisperLinkHTTPResponseHeaderProtocol(TTransport trans) {
        super(trans);
    }

    @Override
    public String readString() throws TException {
        byte[] buf = new byte[1];
        trans_.readAll(buf, 0, 1);
        if (buf[0] != UPPER_H_UTF8) {
            throw new TWPProtocolException(buf[0], TProtocolException.INVALID_DATA, "HTTP response must start with HTTP");
        }
        return "H" + readStringBody();
    }
}
