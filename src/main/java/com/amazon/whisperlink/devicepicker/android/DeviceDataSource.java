package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/**
 * Interface for obtaining the devices that the device picker can display.
 * Provides a way for application to notify of changes in the available data
 * set. Notifies observers that additional data change count been changed after
 * devices been added or removed.
 */
public interface DeviceDataSource {

    /**
     * Add observer to the list of observer to update.
     * 
     * @param o observer
     */
    public void addObserver(DeviceDataSourceObserver o);

    /**
     * Get the list of available devices.
     * 
     * @return available devices
     */
    public List<Device> getDevices();

    /**
     * Call to notify observers that additional data in devices has been changed
     * and UI observers shall update itself to reflect that.
     */
    public void notifyChanged();
}
