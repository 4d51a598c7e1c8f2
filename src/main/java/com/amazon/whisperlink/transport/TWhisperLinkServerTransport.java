package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/** Runs the server side of the WhisperLink handshake on every client its delegate accepts. */
public class TWhisperLinkServerTransport extends TLayeredServerTransport {
    private final String channel;
    private final boolean allowValueChanges;
    private final boolean underlyingEncrypted;

    /** An external channel's server transport. */
    public TWhisperLinkServerTransport(TServerTransport delegate, String channel, boolean secure) {
        this(delegate, channel, false, secure);
    }

    /** An internal channel's server transport (internal is true); its connections carry no channel id. */
    public TWhisperLinkServerTransport(TServerTransport delegate, boolean allowValueChanges, boolean secure,
            boolean internal) {
        this(delegate, null, allowValueChanges, secure);
    }

    private TWhisperLinkServerTransport(TServerTransport delegate, String channel, boolean allowValueChanges,
            boolean underlyingEncrypted) {
        super(delegate);
        this.channel = channel;
        this.allowValueChanges = allowValueChanges;
        this.underlyingEncrypted = underlyingEncrypted;
    }

    /**
     * Returns the client once its request headers are read and accepted; the response headers go
     * out on its first write. A refused client has had its error reply and is closed.
     */
    @Override
    protected TTransport acceptImpl() throws TTransportException {
        TTransport client = delegate.accept();
        TWhisperLinkTransport transport = new TWhisperLinkTransport(client, null, channel, allowValueChanges,
                underlyingEncrypted);
        try {
            transport.open();
        } catch (Exception e) {
            client.close();
            throw e instanceof TTransportException ? (TTransportException) e : new TTransportException(e);
        }
        return transport;
    }
}
