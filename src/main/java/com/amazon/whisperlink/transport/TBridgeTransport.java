package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;

import com.amazon.whisperlink.service.Device;

/** A connection to a remote device's service that runs through the local bridge service's internal channel. */
public class TBridgeTransport extends TLayeredTransport {
    private final Device targetDevice;

    public TBridgeTransport(TTransport delegate, Device targetDevice) {
        super(delegate);
        this.targetDevice = targetDevice;
    }

    @Override
    public String toString() {
        return "TBridgeTransport to " + (targetDevice == null ? null : targetDevice.getUuid());
    }
}
