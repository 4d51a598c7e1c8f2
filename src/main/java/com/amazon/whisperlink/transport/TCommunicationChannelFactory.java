package com.amazon.whisperlink.transport;

/** A communication channel (inet, bt, unx, ...); channels sort by their transport features. */
public interface TCommunicationChannelFactory extends Comparable<TCommunicationChannelFactory> {
    String getCommunicationChannelId();

    boolean isDiscoverable();

    TransportFeatures getTransportFeatures();
}
