/*
 * Pushes this device's description and its locally registered services to a remote device manager:
 * the registrar connection supplies the service list, and the remote connection carries it over
 * the given channel.
 */
package com.amazon.whisperlink.util;

import java.util.List;

import org.apache.thrift.TException;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;

public final class ConnectionUtil {
    private static final String TAG = "ConnectionUtil";

    private ConnectionUtil() {
    }

    /**
     * Sends the local device and its registered services to the device manager of device over
     * channel, so that device learns of this one. Returns whether the exchange succeeded.
     */
    public static boolean exchangeServices(Device device, String channel) {
        Connection<Registrar.Iface, Registrar.Client> registrar = null;
        // Obtained before the try, so the finally can always close it; if getting it throws,
        // nothing is closed and the exception reaches the caller.
        Connection<DeviceManager.Iface, DeviceManager.Client> remote = WhisperLinkUtil
                .getDeviceManagerServiceConnection(device);
        try {
            registrar = WhisperLinkUtil.getRegistrarConnection();
            List<Description> services = registrar.getClient().getLocalRegisteredServices();
            DeviceServices local = new DeviceServices(WhisperLinkUtil.getLocalDevice(false), services);
            remote.connect(channel).exchangeDeviceServices(local, channel);
            return true;
        } catch (TException e) {
            Log.warning(TAG, "Service exchange with " + WhisperLinkUtil.getFormattedDeviceUuid(device) + " failed", e);
            return false;
        } finally {
            remote.close();
            // registrar stays null when getRegistrarConnection throws, so this check keeps the
            // finally from raising a second error over the first; only a TException turns into
            // false, and any other exception propagates after both closes.
            if (registrar != null) {
                registrar.close();
            }
        }
    }
}
