package com.amazon.whisperlink.transport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The in-process "cache" channel: a service served in this process is called directly, so the
 * transport carries no bytes; the caller takes the service's implementation as its client.
 */
public class TWpObjectCacheTransport extends TTransport {
    private static final Map<String, Object> PROCESSORS = new ConcurrentHashMap<String, Object>();
    private final String service;

    public TWpObjectCacheTransport(String service) {
        this.service = service;
    }

    public static void setProcImpl(String sid, Object impl) {
        PROCESSORS.put(sid, impl);
    }

    public static void removeProcImpl(String sid) {
        PROCESSORS.remove(sid);
    }

    public static Object getProcessor(String sid) {
        return PROCESSORS.get(sid);
    }

    public String getService() {
        return service;
    }

    @Override
    public boolean isOpen() {
        return PROCESSORS.containsKey(service);
    }

    /**
     * A connection takes the cached processor and skips open(), so open() is reached only when the
     * service was not cached at that moment; it fails even if the service is cached since then.
     */
    @Override
    public void open() throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "No cached service " + service);
    }

    @Override
    public void close() {
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.UNKNOWN, "An object cache transport carries no bytes");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.UNKNOWN, "An object cache transport carries no bytes");
    }
}
