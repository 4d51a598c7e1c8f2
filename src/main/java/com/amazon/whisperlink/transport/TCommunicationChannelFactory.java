package com.amazon.whisperlink.transport;

/** A communication channel (inet, bt, unx, ...); channels sort by their transport features. */
public interface TCommunicationChannelFactory extends Comparable<TCommunicationChannelFactory> {
    String getCommunicationChannelId();

    boolean isDiscoverable();

    TransportFeatures getTransportFeatures();

    @Override
    default int compareTo(TCommunicationChannelFactory other) {
        return getTransportFeatures().compareTo(other.getTransportFeatures());
    }
}
