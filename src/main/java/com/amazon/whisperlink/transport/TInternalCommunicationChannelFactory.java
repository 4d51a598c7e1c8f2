package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/** A channel between the processes of this device; services are addressed by their sid. */
public interface TInternalCommunicationChannelFactory extends TCommunicationChannelFactory {
    TTransport getTransport(String sid, int timeout) throws TTransportException;

    TTransport getSecureTransport(String sid, int timeout) throws TTransportException;

    TServerTransport getServerTransport(String sid, int timeout) throws TTransportException;

    TServerTransport getSecureServerTransport(String sid, int timeout) throws TTransportException;
}
