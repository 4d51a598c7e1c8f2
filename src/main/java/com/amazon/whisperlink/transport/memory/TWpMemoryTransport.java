package com.amazon.whisperlink.transport.memory;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.thrift.transport.TIOStreamTransport;

/** A transport over in-memory streams within this process; its connections count as local. */
public class TWpMemoryTransport extends TIOStreamTransport {
    public TWpMemoryTransport(InputStream in, OutputStream out) {
        super(in, out);
    }
}
