package com.amazon.whisperlink.thrift;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;

/** Finds the generated Client factory of a service from its Iface class (X.Iface gives X.Client.Factory). */
public final class ClientFactory {
    private ClientFactory() {
    }

    /** A client that can be moved onto new protocols after a reconnect. */
    public interface Client {
        <T> void setClientProtocol_(Class<T> iface, TProtocol in, TProtocol out);
    }

    @SuppressWarnings("unchecked")
    public static <T> TServiceClientFactory<? extends TServiceClient> createClientFactory(Class<T> iface) {
        Class<?> service = iface.getEnclosingClass();
        if (service == null) {
            throw new IllegalArgumentException(iface + " is not a generated service's Iface");
        }
        try {
            return (TServiceClientFactory<? extends TServiceClient>) Class
                    .forName(service.getName() + "$Client$Factory").getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No client factory for " + iface, e);
        }
    }
}
