/*
 * Passes registrar callbacks about services added and removed, and the end of a search, to the
 * DefaultDeviceDataSource it was built with; discovery completion is ignored. It describes itself
 * with sid devicepicker at LOCAL access, and keeps the DeviceCallback handed to it on registration
 * so getRegisteredCallback can return it.
 */
package com.amazon.whisperlink.devicepicker.android;

import org.apache.thrift.TProcessor;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.WPCallback;

/**
 * The device picker's registrar callback, a callback (not a service) on this device only: hands
 * services added and removed on to its data source.
 */
class RegistrarCB implements WPCallback, RegistrarCb.Iface {
    private final DefaultDeviceDataSource dataSource;
    /**
     * Null until handleCallbackRegistered runs; each later registration replaces the one held.
     */
    private DeviceCallback registered;

    RegistrarCB(DefaultDeviceDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Description getDescription() {
        Description description = new Description();
        // Same string as the callback prefix returned by getCallbackPrefix.
        description.setSid("devicepicker");
        description.setAccessLevel(AccessLevel.LOCAL.getValue());
        return description;
    }

    @Override
    public TProcessor createProcessor() {
        return new RegistrarCb.Processor<RegistrarCB>(this);
    }

    @Override
    public String getCallbackPrefix() {
        return "devicepicker";
    }

    @Override
    public void handleCallbackRegistered(DeviceCallback callback) {
        registered = callback;
    }

    @Override
    public DeviceCallback getRegisteredCallback() {
        return registered;
    }

    @Override
    public void serviceAdded(Device device, Description description, String explorerId) {
        dataSource.serviceAdded(device, description, explorerId);
    }

    @Override
    public void serviceRemoved(Device device, Description description, String explorerId) {
        dataSource.serviceRemoved(device, description, explorerId);
    }

    @Override
    public void searchComplete(String explorerId) {
        // The explorer id is dropped, so the data source cannot tell which explorer finished; it
        // is called once for each completion reported.
        dataSource.searchComplete();
    }

    /**
     * Nothing happens here; only search completion reaches the data source.
     */
    @Override
    public void discoveryComplete(String explorerId) {
    }
}
