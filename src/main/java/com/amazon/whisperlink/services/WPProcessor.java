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
    Object getProcessorImpl();

    void initialize();

    void onServerStart();

    void onServerStop();

    TransportPermission allowTransport(TInternalCommunicationChannelFactory channel);

    int getConnectionTimeout();
}
