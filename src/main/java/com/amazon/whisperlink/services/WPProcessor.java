package com.amazon.whisperlink.services;

import org.apache.thrift.TProcessor;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

/** A service or callback that a WPServer hosts. */
public interface WPProcessor extends DataProvider {
    /** Whether a processor is served on an internal channel; DEFAULT leaves it to the platform's default channel. */
    enum TransportPermission {
        ALLOW, DENY, DEFAULT
    }

    Description getDescription();

    TProcessor createProcessor();

    /** The implementation that in-process ("cache" channel) callers use directly. */
    default Object getProcessorImpl() {
        return this;
    }

    default void initialize() {
    }

    default void onServerStart() {
    }

    default void onServerStop() {
    }

    default TransportPermission allowTransport(TInternalCommunicationChannelFactory channel) {
        return TransportPermission.DEFAULT;
    }

    /** Read timeout of this processor's connections in milliseconds; 0 waits without limit. */
    default int getConnectionTimeout() {
        return 0;
    }

    @Override
    default boolean isDataProvider() {
        return false;
    }
}
