/*
 * Records one filter per listener key, taken from CallbackConnectionCache.key, and registers the
 * listener in the shared cache under ServiceDiscoveryCb. When serviceAdded or serviceRemoved is
 * called, every ServiceDiscoveryCb listener in the cache is checked against its recorded filter,
 * and each match is called through its cached connection. refresh uses the filter it is given
 * rather than the recorded one, and runs over all services the registrar returns. The filters map
 * is shared between calling threads and guarded by its own lock, which is held only for the lookup
 * and never during a listener call.
 */
package com.amazon.whisperlink.internal;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.EndpointDiscovery;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;

/**
 * Endpoint discovery ("amzn.endpoint"): a listener registers a filter (entries "sid" and "uuid"
 * must equal the service's id and its device's uuid) and hears of the matching services found and
 * lost, over ServiceDiscoveryCb.
 */
public class EndpointDiscoveryService extends DefaultSystemService implements EndpointDiscovery.Iface {
    private static final String TAG = "EndpointDiscoveryService";
    private static final ServiceDiscoveryCb.Client.Factory CALLBACK_FACTORY = new ServiceDiscoveryCb.Client.Factory();
    private final RegistrarService registrar;
    private final CallbackConnectionCache callbacks;
    /**
     * Filter per listener key; a second addServiceFilter for the same device and callback service
     * replaces the earlier filter.
     */
    private final Map<String, Map<String, String>> filters = new HashMap<String, Map<String, String>>();

    public EndpointDiscoveryService(RegistrarService registrar, CallbackConnectionCache callbacks) {
        this.registrar = registrar;
        this.callbacks = callbacks;
    }

    @Override
    public Description getSystemServiceDescription() {
        Description description = new Description();
        description.setSid("amzn.endpoint");
        description.setAccessLevel(AccessLevel.LOCAL.getValue());
        return description;
    }

    @Override
    public TProcessor createProcessor() {
        return new EndpointDiscovery.Processor<EndpointDiscoveryService>(this);
    }

    @Override
    public void addServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException {
        try {
            // The listener is registered before its filter is recorded, so a rejected callback
            // leaves no filter behind; the IllegalArgumentException becomes a TException for the
            // Thrift caller.
            callbacks.addCallbackConnection(callback, CALLBACK_FACTORY, ServiceDiscoveryCb.class);
        } catch (IllegalArgumentException e) {
            throw new TException(e.getMessage());
        }
        synchronized (filters) {
            filters.put(CallbackConnectionCache.key(callback), filter);
        }
    }

    @Override
    public void removeServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException {
        synchronized (filters) {
            // The filter goes first, so a notifyMatching that looks it up afterward finds null and
            // skips this listener.
            filters.remove(CallbackConnectionCache.key(callback));
        }
        try {
            callbacks.removeCallbackConnection(callback);
        } catch (IllegalArgumentException e) {
            throw new TException(e.getMessage());
        }
    }

    /** Tells callback again of every known service matching filter; true when there was any. */
    @Override
    public boolean refresh(Map<String, String> filter, DeviceCallback callback) {
        boolean any = false;
        for (DeviceServices known : registrar.getAllServices()) {
            for (Description service : known.getServices()) {
                if (matches(filter, known.getDevice(), service)) {
                    // The explorer id is null here, since no explorer reports these services in
                    // this call.
                    notify(callback, known.getDevice(), service, null, true);
                    any = true;
                }
            }
        }
        return any;
    }

    public void serviceAdded(Device device, Description service, String explorerId) {
        notifyMatching(device, service, explorerId, true);
    }

    public void serviceRemoved(Device device, Description service, String explorerId) {
        notifyMatching(device, service, explorerId, false);
    }

    public void searchComplete(final String explorerId) {
        // Every ServiceDiscoveryCb listener hears of search completion, whatever its filter.
        for (DeviceCallback callback : callbacks.getDeviceCallbacks(ServiceDiscoveryCb.class)) {
            callbacks.invokeCachedCallbackForDevice(callback, new Handler() {
                @Override
                public void connectSuccess(ServiceDiscoveryCb.Iface client) throws TException {
                    client.searchComplete(explorerId);
                }
            });
        }
    }

    private void notifyMatching(Device device, Description service, String explorerId, boolean found) {
        for (DeviceCallback callback : callbacks.getDeviceCallbacks(ServiceDiscoveryCb.class)) {
            Map<String, String> filter;
            synchronized (filters) {
                filter = filters.get(CallbackConnectionCache.key(callback));
            }
            // A listener with no recorded filter is skipped, since matches returns false for null.
            if (matches(filter, device, service)) {
                notify(callback, device, service, explorerId, found);
            }
        }
    }

    private void notify(DeviceCallback callback, final Device device, final Description service,
            final String explorerId, final boolean found) {
        // The call runs on this thread; a failure is logged by Handler.connectFail, and the cache
        // closes the connection.
        callbacks.invokeCachedCallbackForDevice(callback, new Handler() {
            @Override
            public void connectSuccess(ServiceDiscoveryCb.Iface client) throws TException {
                if (found) {
                    client.serviceFound(device, service, explorerId);
                } else {
                    client.serviceLost(device, service, explorerId);
                }
            }
        });
    }

    /**
     * For example, {"sid":"a.b"} matches service a.b on any device, and an empty map matches every
     * service; a key with a null value also counts as absent.
     */
    private static boolean matches(Map<String, String> filter, Device device, Description service) {
        if (filter == null) {
            return false;
        }
        String sid = filter.get("sid");
        String uuid = filter.get("uuid");
        return (sid == null || sid.equals(service.getSid())) && (uuid == null || uuid.equals(device.getUuid()));
    }

    /**
     * Gives both anonymous handlers the same connectFail, which receives the transport error type
     * or -1 from the cache.
     */
    private abstract static class Handler implements Connection.ConnectCompleteHandler<ServiceDiscoveryCb.Iface> {
        @Override
        public void connectFail(int error) {
            Log.warning(TAG, "Endpoint discovery listener unreachable: " + error);
        }
    }
}
