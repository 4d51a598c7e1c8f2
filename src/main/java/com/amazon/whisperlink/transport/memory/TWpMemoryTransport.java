package com.amazon.whisperlink.transport.memory;

import org.apache.thrift.transport.TIOStreamTransport;

/** A transport over in-memory streams within this process; its connections count as local. */
public class TWpMemoryTransport extends TIOStreamTransport {
}
