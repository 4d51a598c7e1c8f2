package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * Observer that can be notified of any changes in {@link DeviceDataSource}
 */
public interface DeviceDataSourceObserver {

    /**
     * Invoked when the device and some of its additional data is added
     * 
     * @param dataSource the data source that changed
     * @param device the added device
     */
    public void deviceAdded(DeviceDataSource dataSource, Device device);

    /**
     * Invoked when the device and some of its additional data is removed
     * 
     * @param dataSource the data source that changed
     * @param device the removed device
     */
    public void deviceRemoved(DeviceDataSource dataSource, Device device);

    /**
     * Invoked when some of additional data on one or more devices changed but
     * the device is still in the list. You should get the DeviceData and update
     * yourself
     * 
     * @param dataSource the data source that changed
     */
    public void update(DeviceDataSource dataSource);
}
