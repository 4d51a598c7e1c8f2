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

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        TTransport client = delegate.accept();
        return new TWhisperLinkTransport(client, null, channel, allowValueChanges, underlyingEncrypted);
    }
}
