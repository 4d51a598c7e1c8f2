/*
 * Serves the Thrift Registrar interface: it keeps the services registered on the local device, the
 * startable services that can be launched on demand, and the system services, and it relays
 * discovery events to listener callbacks. A registration goes into registeredServices as a route
 * and into the DiscoveryStore as a service of the local device. Additions and removals are queued
 * in the announcement cache, and re-announcements run on a single-thread executor, but only after
 * onServerStart has set the started flag. Explorer events (serviceFound, serviceLost,
 * searchComplete, discoverableComplete) fan out through CallbackConnectionCache to the RegistrarCb
 * listeners, and found, lost and search-complete events also reach the endpoint discovery service.
 * startAndWait launches a startable service and waits on its description's monitor until
 * registerService records the route and calls notifyAll on that same object.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TLayeredTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection.ConnectCompleteHandler;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransport;

public class RegistrarService extends DefaultSystemService implements Registrar.Iface, DescriptionProvider {
    private static final String TAG = "RegistrarService";
    /**
     * Matched as a substring of a callback's sid in isCallbackFromCDSSetting, to pick out the
     * listeners whose serviceRemoved notification is held back.
     */
    private static final String CDS_PACKAGE_NAME = "com.amazon.whisperplay.cds.settings";
    /**
     * Such a listener gets serviceRemoved only once the device has no route left over any of these
     * transports. The set is filled once, in the static initializer.
     */
    private static final Set<String> CDS_SUPPORTED_TRANSPORTS = new HashSet<>();
    /**
     * Prefix of the service ids that get the same held-back serviceRemoved treatment, checked
     * against DAC_SUPPORTED_TRANSPORTS.
     */
    private static final String AIV_SERVICE_NAME = "amzn.aiv";
    private static final Set<String> DAC_SUPPORTED_TRANSPORTS = new HashSet<>();
    /**
     * Set once in the static block and returned as-is by getSystemServiceDescription.
     */
    private static Description WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    /**
     * Template that getCallbackDescription deep-copies for each callback. Only the HIDDEN access
     * level and version 1 are set here, and each copy overwrites sid, access level and version.
     */
    private static Description DEVICE_CB_SERVICE_DESCRIPTION;
    /**
     * One factory serves every RegistrarCb client. It is also the lock that getCBId uses to hand
     * out callback ids.
     */
    private static RegistrarCb.Client.Factory whisperLinkListenerFactory = new RegistrarCb.Client.Factory();
    /**
     * Static, so callback ids are unique across every RegistrarService instance in the process. It
     * is only read and incremented under the factory lock.
     */
    private static volatile long sGlobalCallbackId = 0;

    /**
     * Maps sid to a startable description. It is filled by addStartableServices and
     * updateStartableServices and pruned by the retain methods. Being a key here sends
     * registerService down the owner-check path.
     */
    Map<String, LazyStartableServiceDescription> startableServices;
    /**
     * Keyed by the dial application's getId(), not by its package. The values supply the package
     * id, the authorized domain, status info and the start and stop actions.
     */
    private Map<String, LazyStartableDialApplicationDescription> startableDialServices;
    /**
     * Holds the services registered through registerSystemService. Their sids are refused by
     * registerService, and deregisterService leaves them in place.
     */
    Map<String, Description> systemServices;
    // Copy of the list of registered services, but also containing the
    // transports over which these service descriptions are known to the
    // caller.
    // sid -> route
    Map<String, ConnectionRoute> registeredServices;
    // Cache of endpoints that are currently initializing.
    private Set<String> launchingServices;
    /**
     * Gets serviceAdded, serviceRemoved and searchComplete alongside the RegistrarCb listeners,
     * and shares the callback connection cache with this service.
     */
    private EndpointDiscoveryService endpointDiscoveryService;
    private DiscoveryStore discoveryStore;
    private DiscoveryManager discoveryManager;
    /**
     * Holds the listener connections for each callback interface; invokeCallback walks the set it
     * returns for a listener class.
     */
    private CallbackConnectionCache callbackConnectionCache;
    /**
     * Collects pending added and removed services. A true result from its add methods is what
     * triggers scheduling a re-announcement here.
     */
    private CachedServiceUpdates announcementCache;
    /**
     * A single thread, so re-announcements run one at a time, in submission order, and off the
     * thread that changed the registry.
     */
    private ExecutorService executor;
    /**
     * Holds the local device that getConnectionInfo last reported; it is compared with the current
     * one to detect a change.
     */
    private Device lastKnownLocalDevice;
    /**
     * Reported as the ConnectionInfo version. It grows by one each time getConnectionInfo sees a
     * local device that differs from the previous call's.
     */
    private int sequenceNumber;
    /**
     * Guarded by this object's monitor. It is set by onServerStart, cleared by onServerStop, and
     * gates reAnnounceDiscoveryRecords.
     */
    private boolean started;

    static {
        // Runs once per class load, so the callback template and the two transport sets are shared
        // by all instances.
        setUpRegistrarServiceDescription();
        setUpDACSupportedTransports();
        setUpCDSSupportedTransports();
    }

    public RegistrarService() {
        this.announcementCache = new CachedServiceUpdates();
        this.discoveryStore = new DiscoveryStore();
        // Passes this object as both constructor arguments of the discovery manager.
        this.discoveryManager = new DiscoveryManager(this, this);
        // init creates every map, the callback cache and the executor. It must run before any
        // other method, because those fields start out null.
        this.init(this.discoveryStore, this.discoveryManager, this.announcementCache);
        this.sequenceNumber = 0;
        this.lastKnownLocalDevice = null;
    }

    /**
     * Package-private constructor that takes its collaborators from the caller. sequenceNumber and
     * lastKnownLocalDevice keep their Java defaults, 0 and null, which are the same values the
     * public constructor sets.
     */
    RegistrarService(DiscoveryStore discoveryStore, DiscoveryManager discoveryManager, CachedServiceUpdates announcementCache) {
        init(discoveryStore, discoveryManager, announcementCache);
    }

    private void addLocalServiceToStore(Description service) {
        // Passes false to getLocalDevice here, while deregisterService, registerCallback and
        // getConnectionInfo pass true.
        discoveryStore.addOrUpdateService(service, WhisperLinkUtil.getLocalDevice(false));
    }

    private void addStartableDialServices(List<? extends LazyStartableDialApplicationDescription> services) {
        // Add/update services to the registered dial application Map
        for (LazyStartableDialApplicationDescription appDescription : services) {
            // put replaces any earlier entry with the same id, so reinstalling an application
            // overwrites its record. Nothing is announced for dial applications.
            startableDialServices.put(appDescription.getId(), appDescription);
        }
    }

    /**
     * Returns only the descriptions that were actually added or changed, so callers queue
     * announcements for those alone. Example: with three inputs, where one fails the access check
     * and one equals its live registration, the result holds one description.
     */
    private List<Description> addStartableWPServices(List<? extends LazyStartableServiceDescription> services) {
        List<Description> addedServices = new ArrayList<>();
        for (LazyStartableServiceDescription lazyService : services) {
            Description service = lazyService.getDescription();
            String sid = service.getSid();
            // A service asking for the restricted access bit, declared by an application that does
            // not qualify, is left out of both startableServices and the store.
            if (!isValidStartableService(lazyService)) {
                Log.warning(TAG, String.format("Ignoring invalid service %s from package %s", sid, lazyService.getApplicationId()));
                continue;
            }
            // Skip services that are already registered with an identical description
            ConnectionRoute route = this.registeredServices.get(sid);
            // Compares with the live registration in registeredServices, not with
            // startableServices. If the description differs, the new one goes into the startable
            // map and the store, while the old route stays until the service registers again.
            if (route != null && route.description.equals(service)) {
                Log.debug(TAG, "Re-installing with no change, ignore, sid=" + sid);
                continue;
            }
            Log.info(TAG, String.format("Adding startable service %s from package %s", sid, lazyService.getApplicationId()));
            startableServices.put(sid, lazyService);
            addLocalServiceToStore(service);
            addedServices.add(service);
        }
        return addedServices;
    }

    private void cleanUpCallbacks(String appId) {
        // Matching is by substring, so the appId "foo" removes "wlink_cb_7_foo" and any other sid
        // containing "foo". Removing keys during the loop is allowed by ConcurrentHashMap's weakly
        // consistent iterator.
        for (String cbSid : registeredServices.keySet()) {
            if (cbSid.contains(appId)) {
                Log.debug(TAG, "Cleaning up callback with id :" + cbSid);
                deregisterCallback(cbSid);
            }
        }
    }

    private boolean doesCallerOwnStartableService(@NotNull LazyStartableServiceDescription registeringService) {
        String callerAppId = getCallerAppId();
        // A null caller id fails the check, as does any id other than the package that declared
        // the startable service.
        return callerAppId != null && callerAppId.equals(registeringService.getApplicationId());
    }

    private long getCBId() {
        // Locks the static factory rather than this object, so two instances never hand out the
        // same id. The post-increment returns the old value: the first call gives 0, the next
        // gives 1.
        synchronized (whisperLinkListenerFactory) {
            long id = sGlobalCallbackId;
            sGlobalCallbackId++;
            return id;
        }
    }

    /**
     * Builds "wlink_cb_" + id, plus "_" + input when input is non-empty. Example: id 5 with input
     * "player" gives "wlink_cb_5_player", and id 5 with an empty input gives "wlink_cb_5". The
     * deep copy keeps the shared template unchanged.
     */
    private Description getCallbackDescription(@NotNull String input, int access, short version) {
        Description callbackService = DEVICE_CB_SERVICE_DESCRIPTION.deepCopy();
        String sidAppender = StringUtil.isEmpty(input) ? "" : "_" + input;
        callbackService.setSid("wlink_cb_" + getCBId() + sidAppender);
        callbackService.setAccessLevel(access);
        callbackService.setVersion(version);
        return callbackService;
    }

    @Nullable
    private String getCallerAppId() {
        // During a Thrift call, the server's current transport identifies the peer. Only a layered
        // transport carries a peer app id; any other kind yields null.
        TTransport currTrans = WPServer.getCurrentTransport();
        if (currTrans != null) {
            return currTrans instanceof TLayeredTransport ? ((TLayeredTransport) currTrans).getPeerAppId() : null;
        } else {
            // With no current transport, the call is taken as local and the platform's own app id
            // is used.
            return PlatformCoreManager.getPlatformManager().getAppId();
        }
    }

    /**
     * Moves the re-announcement onto the executor so that registration calls return without
     * waiting for the discovery manager. doAnnounce is passed through as the reset flag.
     */
    private void handleServiceAnnouncement(final boolean doAnnounce) {
        this.executor.execute(new TaskExecutor.Task() {
            @Override
            protected void doRun() {
                RegistrarService.this.reAnnounceDiscoveryRecords(doAnnounce);
            }
        });
    }

    private void init(DiscoveryStore discoveryStore, DiscoveryManager discoveryManager, CachedServiceUpdates announcementCache) {
        // The maps are concurrent because Thrift handler threads and the executor both touch them.
        this.startableServices = new ConcurrentHashMap<>();
        this.startableDialServices = new ConcurrentHashMap<>();
        this.systemServices = new ConcurrentHashMap<>();
        this.registeredServices = new ConcurrentHashMap<>();
        // A plain HashSet, so every access below synchronizes on the set itself.
        this.launchingServices = new HashSet<>();
        // Built for getCallbackInterfaces, so listeners can be RegistrarCb or ServiceDiscoveryCb.
        this.callbackConnectionCache = new CallbackConnectionCache(getCallbackInterfaces());
        this.endpointDiscoveryService = new EndpointDiscoveryService(this, this.callbackConnectionCache);
        this.executor = Executors.newSingleThreadExecutor();
        // Stays false until onServerStart, so re-announcements requested before then do nothing.
        this.started = false;
        this.discoveryStore = discoveryStore;
        this.discoveryManager = discoveryManager;
        this.announcementCache = announcementCache;
    }

    /**
     * Works like invokeCallback, but asks shallInvokeServiceRemovedCallback about each listener
     * first. It holds the same monitor as invokeCallback, so the fan-outs of the two methods do
     * not interleave.
     */
    private synchronized <N, T extends TServiceClient> void invokeCallbackWithReferenceCounting(@NotNull Class<?> listenerClass, @NotNull TServiceClientFactory<T> tServiceClientFactory,
                                                                                                @NotNull ConnectCompleteHandler<N> handler, String deviceUuid, String sid) {
        Set<DeviceCallback> deviceCallbacks = callbackConnectionCache.getDeviceCallbacks(listenerClass);
        for (DeviceCallback callback : deviceCallbacks) {
            if (!shallInvokeServiceRemovedCallback(callback, deviceUuid, sid)) {
                Log.debug(TAG, "Registrar callback skipped, callback=" + WhisperLinkUtil.getFormattedDeviceCallback(callback) + " for device :" + deviceUuid);
            } else {
                callbackConnectionCache.invokeCachedCallbackForDevice(callback, handler);
            }
        }
    }

    private void invokeServiceAddedCallback(final Device localDevice, final Description description, final String explorerId) {
        // A null device or description is logged, and no listener is called.
        if (localDevice == null || description == null) {
            Log.error(TAG, "Invalid service input for invokeServiceAddedCallback. localDevice: " + (localDevice == null ? "nullDevice" : localDevice.uuid) + ", description : "
                    + (description == null ? "nullDescription" : description.sid));
            return;
        }
        Log.perf(TAG, "RegistrarCallBack_ServiceAdded", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        Log.info(TAG, "Invoking service added callback on device=" + WhisperLinkUtil.getFormattedDeviceUuid(localDevice) + ", service=" + description.getSid() + ", explorer=" + explorerId);
        // Every RegistrarCb listener is called. A failed connection is only logged by connectFail,
        // and the caller is not told.
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, new ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectFail(int errorCode) {
                Log.error(TAG, "Failed to connect to service added callback: " + errorCode);
            }

            @Override
            public void connectSuccess(RegistrarCb.Iface iface) throws TException {
                iface.serviceAdded(localDevice, description, explorerId);
            }
        });
    }

    /**
     * Removal goes through the filtering fan-out, so some listeners hear of it only once the
     * device is gone from the listed transports.
     */
    private void invokeServiceRemovedCallback(final Device device, final Description description, final String explorerId) {
        // Only the device and explorerId are checked here; the log line handles a null description
        // on its own.
        if (device == null || explorerId == null) {
            Log.error(TAG, "Invalid service input for invokeServiceRemovedCallback. device: " + (device == null ? "nullDevice" : device.uuid) + ", description : "
                    + (description == null ? "nullDescription" : description.sid));
            return;
        }
        Log.perf(TAG, "RegistrarCallBack_ServiceRemoved", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        Log.info(TAG, "Invoking service removed callback on device=" + WhisperLinkUtil.getFormattedDeviceUuid(device) + ", service=" + description.getSid() + ",explorer="
                + explorerId);

        invokeCallbackWithReferenceCounting(RegistrarCb.class, whisperLinkListenerFactory, new ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectFail(int errorCode) {
                Log.error(TAG, "Failed to connect to service removed callback: " + errorCode);
            }

            @Override
            public void connectSuccess(RegistrarCb.Iface iface) throws TException {
                iface.serviceRemoved(device, description, explorerId);

            }
        }, device.getUuid(), description.getSid());
    }

    private boolean isAmazonApplication(@NotNull String applicationId) {
        // When the platform does not offer the AmazonAccessLevel feature, no application
        // qualifies. Services that need that bit then cannot become startable.
        AmazonAccessLevel amzn = PlatformCoreManager.getPlatformManager().getFeature(AmazonAccessLevel.class);
        return amzn != null ? amzn.isAmazonApplication(applicationId) : false;
    }

    private boolean isStartableService(@NotNull Description service) {
        return startableServices.containsKey(service.getSid());
    }

    private boolean isSystemService(@NotNull Description service) {
        return systemServices.containsKey(service.getSid());
    }

    private boolean isValidStartableService(LazyStartableServiceDescription lazyService) {
        Description service = lazyService.getDescription();
        // A service that does not request the restricted bit always passes. One that does passes
        // only when its declaring application qualifies.
        return !requireAmazonAccessLevel(service) ? true : isAmazonApplication(lazyService.getApplicationId());
    }

    private void registerServiceInternal(@NotNull List<String> transportIds, @NotNull Description service, @NotNull String appId) {
        Log.info(TAG, String.format("Registering service %s from package %s", service.getSid(), appId));
        // Replaces any existing route with the same sid. The default-channel flag is worked out
        // once, from the transport list given at registration.
        registeredServices.put(service.getSid(), new ConnectionRoute(service, transportIds, searchForDefault(transportIds), appId));
    }

    private void removeLocalServiceFromStore(String sid) {
        discoveryStore.removeService(WhisperLinkUtil.getLocalDeviceUUID(), sid);
    }

    /**
     * Acts only when the device manager service is lost. It strips the losing explorer's
     * transports from the map returned by device.getRoutes(), so the Device object passed on to
     * the removed callbacks right after no longer lists them.
     */
    private void removeTransportsFromDevice(@NotNull Device device, @NotNull String serviceId, @NotNull Explorer explorer) {
        if (device.getRoutesSize() == 0)
            return; // Nothing to do

        if (!WhisperLinkUtil.getDeviceManagerServiceId().equals(serviceId)) {
            return; // Only perform this work on incoming serviceLost event for device manager
        }

        String[] transportIDs = explorer.getAssociatedTransportIdentifiers();

        if (null == transportIDs)
            return;

        Map<String, Route> routeMap = device.getRoutes();
        for (String transportID : transportIDs) {
            routeMap.remove(transportID);
        }
    }

    private boolean requireAmazonAccessLevel(@NotNull Description service) {
        // accessLevel is a bit field, so the test checks for the AMAZON bit rather than for
        // equality.
        return ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.AMAZON);
    }

    /**
     * Drops every dial entry whose id is not in retainAppIds. Removing through the entry iterator
     * is supported by ConcurrentHashMap.
     */
    private void retainStartableDialServices(List<String> retainAppIds) {
        Iterator<Map.Entry<String, LazyStartableDialApplicationDescription>> iter = startableDialServices.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, LazyStartableDialApplicationDescription> entry = iter.next();
            String appId = entry.getKey();
            LazyStartableDialApplicationDescription dialApp = entry.getValue();
            if (!retainAppIds.contains(appId)) {
                iter.remove();
            }
        }
    }

    /**
     * For each startable sid missing from retainAsid, it drops the map entry, removes the store
     * entry and deregisters any live registration. It returns the removed sids so the caller can
     * queue them for announcement.
     */
    private List<String> retainStartableWPServices(List<String> retainAsid) {
        List<String> removedSid = new ArrayList<>();
        Iterator<Map.Entry<String, LazyStartableServiceDescription>> iter = startableServices.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, LazyStartableServiceDescription> entry = iter.next();
            String sid = entry.getKey();
            if (!retainAsid.contains(sid)) {
                iter.remove();
                removeLocalServiceFromStore(sid);
                removedSid.add(sid);
                try {
                    // A failure is logged and the removal goes on.
                    deregisterService(entry.getValue().getDescription());
                } catch (RuntimeException e) {
                    Log.error(TAG, "Fail to deregister the service upon unintallation", e);
                }
            }
        }
        return removedSid;
    }

    /**
     * Returns true when any transport equals the platform's default internal channel, and false
     * for an empty list. Example: ["a", default] gives true, and ["a"] gives false.
     */
    private boolean searchForDefault(List<String> transports) {
        String defaultTransport = PlatformManager.getPlatformManager().getDefaultInternalChannel();
        for(String transport : transports) {
            if (transport.equals(defaultTransport)) {
                return true;
            }
        }
        return false;
    }

    private static void setUpCDSSupportedTransports() {
        // Read by shallInvokeServiceRemovedCallback for callbacks whose sid contains
        // CDS_PACKAGE_NAME.
        CDS_SUPPORTED_TRANSPORTS.add("inet");
        CDS_SUPPORTED_TRANSPORTS.add("wfd");
    }

    private static void setUpDACSupportedTransports() {
        // Read by shallInvokeServiceRemovedCallback for sids that start with AIV_SERVICE_NAME.
        DAC_SUPPORTED_TRANSPORTS.add("inet");
        DAC_SUPPORTED_TRANSPORTS.add("cloud");
    }

    private static void setUpRegistrarServiceDescription() {
        WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION = WhisperLinkUtil.getRegistrarServiceDescription();
        DEVICE_CB_SERVICE_DESCRIPTION = new Description();
        DEVICE_CB_SERVICE_DESCRIPTION.accessLevel = AccessLevel.HIDDEN.getValue();
        DEVICE_CB_SERVICE_DESCRIPTION.version = 1;
    }

    /**
     * The callback test comes first, so a matching callback is checked against the "inet"/"wfd"
     * set even when the sid also has the AIV prefix. A sid with that prefix is checked against
     * "inet"/"cloud". Every other listener is notified at once.
     */
    private boolean shallInvokeServiceRemovedCallback(DeviceCallback callback, String deviceUuid, String sid) {
        if (isCallbackFromCDSSetting(callback)) {
            return isDeviceLostOnAllTransports(deviceUuid, CDS_SUPPORTED_TRANSPORTS);
        }
        if (isAIVService(sid)) {
            return isDeviceLostOnAllTransports(deviceUuid, DAC_SUPPORTED_TRANSPORTS);
        }
        return true;
    }

    private void truncateAppData(@NotNull Description service) {
        // The description is changed in place; only non-startable registrations pass through here.
        service.appData = WhisperLinkUtil.truncateAppData(service.appData, TAG);
    }

    /**
     * Rejects a null description, a sid already taken by a system service, and a callback-shaped
     * sid. Each rejection is thrown as a TException, so it reaches the Thrift caller.
     */
    private void validateServiceDescription(@Nullable Description description) throws TException {
        if (description == null) {
            throw new TException("Cannot register null service description");
        } else if (isSystemService(description)) {
            throw new TException("Cannot register taken system service names. Service name :" + description.getSid());
        } else if (WhisperLinkUtil.isCallback(description)) {
            throw new TException("Cannot register service with callback name. Service name :" + description.getSid());
        }
    }

    @Override
    protected void addListener(@Nullable Class<?> listenerClass, @Nullable DeviceCallback callback) {
        try {
            // An IllegalArgumentException from the cache is logged and swallowed, so the caller
            // still sees success.
            callbackConnectionCache.addCallbackConnection(callback, whisperLinkListenerFactory, listenerClass);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal add listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(callback) + " Reason:" + e.getMessage());
        }
    }

    @Override
    public void addRegistrarListener(DeviceCallback listener) {
        addListener(RegistrarCb.class, listener);
    }

    public void addStartableServices(List<? extends LazyStartableServiceDescription> wpServices, List<? extends LazyStartableDialApplicationDescription> dialServices) {
        // Dial applications are recorded first. A re-announcement is scheduled only when some WP
        // service was added and the cache reports that one is needed.
        addStartableDialServices(dialServices);
        List<Description> addedWPServices = addStartableWPServices(wpServices);
        Log.debug(TAG, "services added for announcement=" + addedWPServices.size());
        if (!addedWPServices.isEmpty() && this.announcementCache.addAddedServices(addedWPServices)) {
            handleServiceAnnouncement(false);
        }
    }

    @Override
    public void cancelSearch(List<String> explorerIds) throws TException {
        try {
            // An IllegalStateException from the manager is turned into a TException so that Thrift
            // clients get an error.
            discoveryManager.stopSearch(explorerIds);
        } catch (IllegalStateException e) {
            throw new TException("Fail to cancel search on explorers", e);
        }

    }

    @Override
    public void clearDiscoveredCache() {
        discoveryManager.clearExternalDevices();
    }

    @Override
    public TProcessor createProcessor() {
        return new Registrar.Processor<>(this);
    }

    @Override
    public void deregisterCallback(DeviceCallback cb) {
        // Takes the sid from the callback's own service description, so cb and its callbackService
        // must both be non-null.
        deregisterCallback(cb.callbackService.sid);
    }

    /**
     * Removes only the route and the store entry. Unlike deregisterService, it queues no
     * announcement and notifies no listener.
     */
    public void deregisterCallback(String sid) {
        registeredServices.remove(sid);
        removeLocalServiceFromStore(sid);
    }

    @Override
    public void deregisterDataExporter(Description exporter) {
        RegistrarStore.getRegistrarStore().removeDataExporter(exporter);
    }

    @Override
    public void deregisterService(Description service) {
        // Steps in order: refuse system services, clear the launch marker so a later startAndWait
        // can relaunch, drop the route and the store entry, queue the removal, and finally tell
        // listeners.
        final Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        if (localDevice == null || service == null) {
            Log.error(TAG, "Invalid service input for registerServiceInternal. localDevice: " + (localDevice == null ? "nullDevice" : localDevice.uuid) + ", description : "
                    + (service == null ? "nullDescription" : service.sid));
            return;
        }

        String sid = service.sid;
        Log.info(TAG, "Trying to deRegister " + sid);
        if (systemServices.containsKey(sid)) {
            Log.debug(TAG, "Don't deregister system service=" + sid);
            return;
        }
        synchronized (launchingServices) {
            launchingServices.remove(sid);
        }
        final ConnectionRoute route = registeredServices.remove(sid);
        removeLocalServiceFromStore(sid);
        if (this.announcementCache.addRemovedServices(Collections.singletonList(sid))) {
            handleServiceAnnouncement(false);
        }
        Log.debug(TAG, "remove service from discovery manager, sid=" + sid);
        // Listeners hear of the removal only when the sid had a route. The explorer id passed to
        // them is null, which marks a local removal.
        if (route != null) {
            invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, new ConnectCompleteHandler<RegistrarCb.Iface>() {
                @Override
                public void connectFail(int errorCode) {
                    Log.error(TAG, "Failed to connect to callback: " + errorCode);
                }

                @Override
                public void connectSuccess(RegistrarCb.Iface iface) throws TException {
                    iface.serviceRemoved(localDevice, route.description, null);
                }
            });
        }
    }

    @Override
    public boolean deviceFound(Explorer explorer, Device d) {
        // Always returns false; the registrar acts on per-service events rather than on devices.
        return false;
    }

    public void deviceFoundFromConnection(Device d, String cxnInfoString) {
        // Hands the device learned from an incoming connection to the discovery manager, together
        // with that connection's info string.
        discoveryManager.deviceFoundFromConnection(d, cxnInfoString);
    }

    @Override
    public void deviceLost(Explorer explorer, Device device) {
        // Registrar relies on serviceLost instead.
    }

    @Override
    public void discoverableComplete(final Explorer explorer) {
        // Tells every RegistrarCb listener that the explorer's discoverable phase has ended.
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, new ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectFail(int errorCode) {
                Log.error(TAG, "Failed to connect to discoverable complete callback: " + errorCode);
            }

            @Override
            public void connectSuccess(RegistrarCb.Iface iface) {
                iface.discoveryComplete(explorer.getExplorerIdentifier());
            }
        });
    }

    @Override
    public List<DeviceServices> getAllServices() {
        // Unlike getAllTrackedServices, this asks the store only for exposed device services.
        return discoveryStore.getAllExposedDeviceServices();
    }

    public List<DeviceServices> getAllTrackedServices() {
        return discoveryStore.getAllDeviceServices();
    }

    @Override
    public String getAppId(String sid) throws TException {
        // A startable declaration wins over a live route, so a startable sid returns its declaring
        // package even before it runs. An unknown sid throws a TException.
        LazyStartableServiceDescription lazyDescription = startableServices.get(sid);
        if (lazyDescription != null) {
            return lazyDescription.getApplicationId();
        } else {
            ConnectionRoute route = registeredServices.get(sid);
            if (route == null) {
                throw new TException("Unable to get AppId for service: " + sid);
            }
            return route.applicationIdentifier;
        }
    }

    @Override
    public List<String> getAvailableExplorers() {
        return discoveryManager.getAvailableExplorers();
    }

    @Override
    public CachedServiceUpdates getCachedServiceUpdates() {
        return this.announcementCache;
    }

    @Override
    protected Class<?>[] getCallbackInterfaces() {
        // The interfaces the callback connection cache is built for in init.
        return new Class[] { RegistrarCb.class, ServiceDiscoveryCb.class };
    }

    @Override
    public ConnectionInfo getConnectionInfo(String uuid) throws TException {
        ConnectionInfo info = new ConnectionInfo();
        Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        // Increase the sequence number if the local device has changed compared to the last
        // time we report the device info
        if (this.lastKnownLocalDevice != null) {
            if (!this.lastKnownLocalDevice.equals(localDevice)) {
                this.sequenceNumber++;
            }
        }
        this.lastKnownLocalDevice = localDevice;
        info.setConnectionInfoVersion(this.sequenceNumber);
        info.setSource(localDevice);
        // getDevice throws a TException for an unknown uuid, so no ConnectionInfo is returned in
        // that case.
        info.setDestination(getDevice(uuid));
        info.setSourceServicesHash(discoveryStore.getLocalSnapshotHash());
        return info;
    }

    @Override
    public Device getDevice(String uuid) throws TException {
        // Passes true to the store lookup and turns a null result into a TException rather than
        // returning null.
        Device d = discoveryStore.getDevice(uuid, true);
        if (d == null) {
            throw new TException("No device found with the input uuid=" + uuid);
        }
        return d;
    }

    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    @Override
    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    public EndpointDiscoveryService getEndpointDiscovery() {
        return endpointDiscoveryService;
    }

    @Override
    public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {
        // A filter without a device is rejected. Otherwise the result holds at most one
        // description: the enabled service with the filter's sid on that device, or nothing.
        Device d = filter.getDevice();
        if (d == null) {
            throw new TException("Device cannot be null");
        }
        ArrayList<Description> result = new ArrayList<>(1);
        String uuid = d.getUuid();
        Description service = discoveryStore.getEnabledService(uuid, filter.getSid());
        if (service != null) {
            result.add(service);
        } else {
            Log.debug(TAG, "service can't be found on device=" + uuid + ", sid=" + filter.getSid());
        }
        return result;
    }

    @Nullable
    public synchronized String getInstalledDialPackage(@Nullable String applicationAppId) {
        // A null or empty id returns null at once, before the map is touched, because map lookups
        // here are keyed by the dial id.
        if (StringUtil.isEmpty(applicationAppId)) {
            return null;
        } else {
            final LazyStartableDialApplicationDescription dialApp = startableDialServices.get(applicationAppId);
            if (dialApp != null) {
                return dialApp.getApplicationId();
            }
        }
        return null;
    }

    /**
     * Same lookup as getInstalledDialPackage, but it returns the application's authorized domain.
     */
    @Nullable
    public synchronized String getInstalledDialPackageAuthorizedDomain(@Nullable String applicationAppId) {
        if (StringUtil.isEmpty(applicationAppId)) {
            return null;
        } else {
            final LazyStartableDialApplicationDescription dialApplicationDescription = startableDialServices.get(applicationAppId);
            if (dialApplicationDescription != null) {
                return dialApplicationDescription.getAuthorizedDomain();
            }
        }
        return null;
    }

    /**
     * Same lookup again, returning the application's optional status info.
     */
    @Nullable
    public synchronized String getInstalledDialPackageOptionalInfo(@Nullable String applicationAppId) {
        if (StringUtil.isEmpty(applicationAppId)) {
            return null;
        } else {
            final LazyStartableDialApplicationDescription dialApplicationDescription = startableDialServices.get(applicationAppId);
            if (dialApplicationDescription != null) {
                return dialApplicationDescription.getOptionalStatusInfo();
            }
        }
        return null;
    }

    @NotNull
    public synchronized Map<String, String> getInstalledDialPackages() {
        // A new HashMap of dial id to package id, so changes the caller makes to it do not touch
        // the registry.
        final Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, LazyStartableDialApplicationDescription> entry : startableDialServices.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getApplicationId());
        }
        return result;
    }

    /**
     * Resolution: first the platform's default internal channel, if the route was registered on
     * it; otherwise the first transport, in registration order, that has a factory. Example: for
     * transports ["x","y"] where only y has a factory, y is used. The result is null for an
     * unregistered sid or when no factory is found.
     */
    public TTransport getInternalRoute(String serviceId, int timeout) throws TTransportException {
        // Look up the transport ID for the given service ID.
        TTransport transport = null;
        TInternalCommunicationChannelFactory factory = null;
        ConnectionRoute route = registeredServices.get(serviceId);

        if (route == null) {
            // not registered on us.
            Log.error(TAG, "Service Id is not registered :" + serviceId);
            return null;
        }

        if (route.usesDefaultInternalChannel) {
            // get default internal communication channel
            final String defaultTransport = PlatformManager.getPlatformManager().getDefaultInternalChannel();
            factory = TTransportManager.getTransportManager().getInternalChannel(defaultTransport);
        }

        if (factory == null) {
            for (String wantedTransport : route.transports) {
                factory = TTransportManager.getTransportManager().getInternalChannel(wantedTransport);
                if (factory != null) {
                    break;
                }
            }
        }
        if (factory != null) {
            Log.debug(TAG, "Obtained internal channel :" + factory.getCommunicationChannelId());
        }
        // Services whose security settings need internal encryption get the factory's secure
        // transport.
        boolean encryptionNeeded = WhisperLinkUtil.serviceRequiresInternalEncryption(route.description.security);
        if (factory != null) {
            transport = encryptionNeeded ? factory.getSecureTransport(serviceId, 0) : factory.getTransport(serviceId, 0);
        }

        // Object-cache transports are returned as they are. Any other transport is wrapped with
        // the service id, friendly name, version and encryption flag taken from the route.
        if (transport != null && !(transport instanceof TWpObjectCacheTransport)) {
            transport = new TWhisperLinkTransport(transport, null, serviceId, route.description.friendlyName, route.description.version, null, null, null, null, true, null, null, null,
                    null, true, encryptionNeeded, null, 0, null, null, null);
        }

        return transport;
    }

    @Override
    public List<Device> getKnownDevices(DescriptionFilter filter) {
        if (filter == null) {
            // A null filter is replaced by a service-id filter with a null sid, so the store
            // receives a null sid.
            filter = new SimpleFilter.ServiceIdFilter(null);
        }
        // Expose non-hidden devices unless unavailable was explicitly set to true
        boolean unavailable = filter.isSetUnavailable() && filter.isUnavailable();
        return discoveryStore.getDevicesWithExposedService(filter.sid, !unavailable);
    }

    @Override
    public List<Description> getLocalRegisteredServices() {
        return discoveryStore.getPublicServicesOnLocalDevice();
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    public Description getServiceDescription(String sid) {
        // Looks up the enabled service on the local device. Callers get a placeholder instead of
        // null, so they must check for the SERVICE_UNKNOWN sid.
        Description description = discoveryStore.getEnabledService(WhisperLinkUtil.getLocalDeviceUUID(), sid);
        if (description == null) {
            // Unknown service; return a placeholder with SID "SERVICE_UNKNOWN"
            description = new Description();
            description.sid = "SERVICE_UNKNOWN";
        }
        return description;
    }

    @Override
    public List<Description> getServicesByDevice(Device d) {
        // The store supplies the services, and exposure is then judged against the device the
        // caller passed in.
        List<Description> services = discoveryStore.getServices(d.getUuid());
        // use the device object that's passed in rather than the one in discoveryStore
        return DiscoveryStore.getExposedServices(services, d);
    }

    @Override
    public Description getSystemServiceDescription() {
        return WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    }

    @Override
    public synchronized void initialize() {
    }

    @Override
    protected synchronized <N, T extends TServiceClient> void invokeCallback(@NotNull Class<?> listenerClass, @NotNull TServiceClientFactory<T> tServiceClientFactory, @NotNull ConnectCompleteHandler<N> handler) {
        // Synchronized on this object, like the filtered fan-out, so only one fan-out runs at a
        // time.
        Set<DeviceCallback> deviceCallbacks = callbackConnectionCache.getDeviceCallbacks(listenerClass);
        Log.debug(TAG, "Invoke callback, number of callbacks=" + deviceCallbacks.size());

        for (DeviceCallback callback : deviceCallbacks) {
            callbackConnectionCache.invokeCachedCallbackForDevice(callback, handler);
        }
    }

    boolean isAIVService(@NotNull String sid) {
        // A prefix match: AIV_SERVICE_NAME itself and any longer sid that starts with it both
        // count.
        return sid.startsWith(AIV_SERVICE_NAME);
    }

    /**
     * A null callback, or one whose service or sid is null or empty, gives false. Otherwise the
     * sid must contain CDS_PACKAGE_NAME as a substring.
     */
    boolean isCallbackFromCDSSetting(DeviceCallback callback) {
        if (callback == null) {
            return false;
        }
        Description service = callback.getCallbackService();
        if (service != null) {
            String sid = service.getSid();
            return !StringUtil.isEmpty(sid) && sid.contains(CDS_PACKAGE_NAME);
        }
        return false;
    }

    /**
     * Returns true when the device cannot be fetched (the exception is logged), is unknown, or has
     * no routes. It returns false as soon as any route key is in transportIds. Example: routes
     * keyed {"wfd"} checked against {"inet","cloud"} give true.
     */
    boolean isDeviceLostOnAllTransports(String deviceUuid, Set<String> transportIds) {
        Device device = null;
        try {
            device = discoveryManager.getDevice(deviceUuid);
        } catch (TException ex) {
            Log.warning(TAG, "Exception when attempting to get the latest device and invoke hacked callback :" + ex.getMessage());
        }
        if (device == null || device.getRoutesSize() == 0) {
            return true;
        }
        for (String foundTrans : device.getRoutes().keySet()) {
            if (transportIds.contains(foundTrans)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for a registered sid whose description has the LOCAL bit. An unknown sid is logged
     * as an error and gives false.
     */
    public boolean isServiceLocal(String sid) {
        ConnectionRoute cRoute = registeredServices.get(sid);
        Description desc = null;
        if (cRoute != null) {
            desc = cRoute.description;
            if (desc != null) {
                return ThriftEnumBitFieldUtil.contains(desc.accessLevel, AccessLevel.LOCAL);
            }
        }
        Log.error(TAG, "Route information null while comparing local access level.");
        return false;
    }

    @Override
    public void onNetworkConnected(String network) {
        discoveryManager.onNetworkConnected(network);
    }

    @Override
    public void onNetworkDisconnected(String network) {
        discoveryManager.onNetworkDisconnected(network);
    }

    @Override
    public synchronized void onServerStart() {
        // The flag is set before discovery starts, so re-announcements queued from this point on
        // take effect.
        this.started = true;
        discoveryManager.start();
    }

    @Override
    public synchronized void onServerStop() {
        Log.info(TAG, "Stopping Register Service");
        this.started = false;
        // Clears the routes, pending announcements and listener connections. The startable and
        // system maps, the store and the discovery manager are left as they are.
        registeredServices.clear();
        announcementCache.clear();
        callbackConnectionCache.clear();
    }

    /**
     * Synchronized with onServerStart and onServerStop, so the started flag is read consistently.
     * Before start, or after stop, the call does nothing.
     */
    public synchronized void reAnnounceDiscoveryRecords(boolean reset) {
        Log.debug(TAG, "announce discovery records: started=" + started + ",force=" + reset);
        if (started) {
            discoveryManager.reAnnounceDiscoveryRecords(reset);
        }
    }

    @Override
    public DeviceCallback registerCallback(String friendlyName, String commChannelId, int accessLevel, short version) {
        // Create device service instance for callback.
        List<String> ids = new ArrayList<>();
        ids.add(commChannelId);
        // The callback is registered like an ordinary service, with one transport and the caller's
        // app id, and then added to the store. No announcement is queued for it.
        Description serviceCb = getCallbackDescription(friendlyName, accessLevel, version);
        registerServiceInternal(ids, serviceCb, getCallerAppId());
        addLocalServiceToStore(serviceCb);
        // The returned DeviceCallback carries the local device, the generated callback description
        // and the channel id that the caller must use.
        DeviceCallback callback = new DeviceCallback(WhisperLinkUtil.getLocalDevice(true), serviceCb);
        callback.setCommChannelId(commChannelId);
        return callback;
    }

    @Override
    public void registerDataExporter(Description exporter, List<String> sids) {
        // Data exporters are kept in the process-wide RegistrarStore, not in this object.
        RegistrarStore.getRegistrarStore().associateDataExporter(exporter, sids);
    }

    @Override
    public Description registerService(Description service, List<String> commChannelIds) throws TException {
        // Validation runs before anything else, so a rejected description leaves every map and the
        // store untouched.
        validateServiceDescription(service);
        Description registeredService;
        String appId;
        LazyStartableServiceDescription lazyService = null;
        // For a startable sid, the caller must be its declaring package, and the description
        // parsed at install time replaces the one sent by the caller.
        if (isStartableService(service)) {
            lazyService = startableServices.get(service.getSid());
            if (!doesCallerOwnStartableService(lazyService)) {
                throw new TException(
                        "Can't register service, caller registering " + "the service is different from the service parsed from " + "whisperplay.xml");
            }
            registeredService = lazyService.getDescription();
            appId = lazyService.getApplicationId();
        } else {
            // Any other service keeps the caller's description, with its app data truncated, under
            // the caller's app id.
            truncateAppData(service);
            registeredService = service;
            appId = getCallerAppId();
        }
        // The route must be in place before the notifyAll below, because waiters in startAndWait
        // re-check registeredServices when they wake.
        registerServiceInternal(commChannelIds, registeredService, appId);
        addLocalServiceToStore(registeredService);
        if (this.announcementCache.addAddedService(registeredService)) {
            handleServiceAnnouncement(false);
        }
        // Only a startable registration has waiters to wake.
        if (lazyService != null) {
            // Wake up callers waiting in startAndWait for this service
            synchronized (lazyService) {
                lazyService.notifyAll();
            }
        }
        return registeredService;
    }

    public void registerSystemService(Description service, List<String> commChannelIds) {
        if (this.announcementCache.addAddedService(service)) {
            Log.error(TAG, "The code should never reach here, please file a bug");
            handleServiceAnnouncement(false);
        }
        addLocalServiceToStore(service);
        // Recording the sid here makes registerService refuse it and deregisterService ignore it.
        // The route is registered under the platform's own app id.
        systemServices.put(service.getSid(), service);
        registerServiceInternal(commChannelIds, service, PlatformCoreManager.getPlatformManager().getAppId());
    }

    @Override
    protected void removeListener(@Nullable Class<?> listenerClass, @Nullable DeviceCallback callback) {
        try {
            // Removal errors are logged and swallowed, just as they are when adding a listener.
            callbackConnectionCache.removeCallbackConnection(callback);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(callback) + " Reason:" + e.getMessage());
        }
    }

    @Override
    protected void removeListeners(String appId) {
        Log.info(TAG, "Removing all callbacks for app=" + appId);
        // Drops every listener connection that belongs to the application.
        callbackConnectionCache.removeDeviceCallbacksByApp(appId);
    }

    @Override
    public void removeRegistrarListener(DeviceCallback listener) {
        removeListener(RegistrarCb.class, listener);
    }

    public void retainStartableServices(List<String> retainSids, List<String> retainAppIds) {
        // Dial applications are pruned first. A re-announcement is scheduled only when WP services
        // were removed and the cache reports that one is needed.
        retainStartableDialServices(retainAppIds);
        List<String> removedSid = retainStartableWPServices(retainSids);
        Log.debug(TAG, "Adding sid(s) to removal queue=" + removedSid.size());
        if (!removedSid.isEmpty() && this.announcementCache.addRemovedServices(removedSid)) {
            handleServiceAnnouncement(false);
        }
    }

    @Override
    public void search(Description serviceFilter, List<String> explorerIds) throws TException {
        for (String id : explorerIds) {
            Log.perf(TAG, "End2EndDiscovery_" + id, "Perf Logging", Log.LogHandler.PerfIndicator.START);
        }
        searchAll(serviceFilter, explorerIds, true);

    }

    @Override
    public void searchAll(Description serviceFilter, List<String> explorerIds, boolean async) throws TException {
        try {
            discoveryManager.startSearch(serviceFilter, explorerIds, async);
        } catch (IllegalStateException e) {
            // With an explicit explorer list, a failure is raised as a TException. With a null
            // list, meaning a search on all explorers, it is only logged, so one failing explorer
            // does not fail the whole search.
            if (explorerIds != null) {
                throw new TException("Search for all devices on explorers failed", e);
            } else {
                Log.info(TAG, "Full search on SearchAll that ran into a problem on an individual" + " explorer: " + e.getMessage());
            }
        }
    }

    @Override
    public void searchComplete(final Explorer explorer) {
        // Endpoint discovery is told first, then every RegistrarCb listener.
        endpointDiscoveryService.searchComplete(explorer.getExplorerIdentifier());
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, new ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectFail(int errorCode) {
                Log.error(TAG, "Failed to connect to discoverable complete callback: " + errorCode);
            }

            @Override
            public void connectSuccess(RegistrarCb.Iface iface) throws TException {
                iface.searchComplete(explorer.getExplorerIdentifier());
            }
        });
    }

    /**
     * A null or empty id, or an unknown application, does nothing.
     */
    public synchronized void sendInstalledDialAppStopAction(@Nullable String applicationAppId) {
        if (!StringUtil.isEmpty(applicationAppId)) {
            final LazyStartableDialApplicationDescription dialApp = startableDialServices.get(applicationAppId);
            if (dialApp != null) {
                dialApp.sendStopAction();
            }
        }
    }

    @Override
    public void serviceFound(Explorer explorer, Description service, Device device) {
        // A service is reported to listeners and endpoint discovery only when it lies within the
        // auth level hinted for its device.
        if (WhisperLinkUtil.isServiceWithinAccessLevel(service, WhisperLinkUtil.getHintedAuthLevel(device))) {
            invokeServiceAddedCallback(device, service, explorer.getExplorerIdentifier());
            endpointDiscoveryService.serviceAdded(device, service, explorer.getExplorerIdentifier());
        } else {
            Log.debug(TAG, "Service :" + service + ": from device :" + WhisperLinkUtil.getFormattedDeviceUuid(device) + " to be accessed from this device. Skipping "
                    + "serviceAdded callback");
        }

    }

    @Override
    public void serviceLost(Explorer explorer, Description service, Device device) {
        // When an argument is null, the names of the missing ones are logged and nothing else
        // happens.
        if (explorer == null || service == null || device == null) {
            StringBuffer sb = new StringBuffer();
            if (explorer == null) {
                sb.append(" Explorer");
            }
            if (service == null) {
                sb.append(" Description");
            }
            if (device == null) {
                sb.append(" Device");
            }
            Log.error(TAG, "Illegal arguments to serviceLost:" + sb.toString());
            return;
        }

        // Route cleanup runs before any listener or the endpoint discovery service hears of the
        // loss.
        removeTransportsFromDevice(device, service.getSid(), explorer);

        invokeServiceRemovedCallback(device, service, explorer.getExplorerIdentifier());
        endpointDiscoveryService.serviceRemoved(device, service, explorer.getExplorerIdentifier());
    }

    @Override
    public void setDiscoverable(boolean discoverable, int maxWaitSeconds, List<String> explorerIds) throws TException {
        // explorerIds must be non-null, because it is copied into a HashSet for the log line.
        Log.debug(TAG, "set discoverable=" + discoverable + ", explorers=" + (new HashSet<>(explorerIds)));
        try {
            // true starts discoverable mode with maxWaitSeconds, and false stops it. An
            // IllegalStateException becomes a TException.
            if (discoverable) {
                discoveryManager.startDiscoverable(maxWaitSeconds, explorerIds);
            } else {
                discoveryManager.stopDiscoverable(explorerIds);
            }
        } catch (IllegalStateException e) {
            throw new TException("Fail to change discoverability of the explorers", e);
        }
    }

    public void sleep() {
        // Passes true to the manager's stop, where stopDiscovery passes false; wakeUp simply
        // starts discovery again.
        discoveryManager.stop(true);
    }

    /**
     * Launches a startable service and blocks until it registers, or throws a TTransportException
     * when timeToWait runs out. An unknown sid returns quietly. The launch is logged as an error
     * only when the sid is neither a system service nor callback-shaped.
     */
    public void startAndWait(String sid, long timeToWait) throws InterruptedException, TTransportException {
        final LazyStartableServiceDescription lazyDescription = startableServices.get(sid);
        final boolean isSystemService = systemServices.containsKey(sid);

        if (null == lazyDescription) {
            if (!isSystemService) {
                // The service should be starting. Make sure we don't try launching /non-startable/ service recursively.
                if (!WhisperLinkUtil.isCallback(sid)) {
                    Log.error(TAG, "Expected startAndWait to launch a service, service not found for: " + sid);
                }
            }
            return; // Maybe it's one of the system services which by definition /is/ already running
        }
        // A startable sid that is also a system service, or is callback-shaped, takes the else
        // branch and is logged as a bad sid.
        if (!isSystemService && !WhisperLinkUtil.isCallback(sid)) {
            // All callers for the same sid line up on its description's monitor. wait releases
            // that monitor, so registerService can enter it to call notifyAll.
            synchronized (lazyDescription) {
                // If the endpoint is currently running, we can skip
                if (registeredServices.containsKey(sid)) {
                    Log.debug(TAG, sid + " is already running. Not starting it again.");
                    return;
                }
                synchronized (launchingServices) {
                    // Only the first caller adds the marker and starts the executable. Later
                    // callers find the marker and just wait for the same launch.
                    if (launchingServices.add(sid)) {
                        // Start initialising the endpoint by starting it's executable
                        lazyDescription.startService();
                    } else {
                        Log.debug(TAG, sid + " is already being started. Waiting for it to start.");
                    }
                }
                Log.LogHandler.MetricEventHolder event = Log.createMetricEventHolder();
                try {
                    long lastTime = System.currentTimeMillis();
                    long diffTime;
                    // Wait for the service to register with us; registerService notifies waiters
                    Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.Metrics.START_TIMER, 0);
                    long remaining = timeToWait;
                    // The loop ends once the service is registered, once the budget is spent, or
                    // if remaining rises above timeToWait, which happens when the clock steps
                    // back. Example: with timeToWait 5000, a wake after 2000 leaves 3000; a
                    // further 3100 leaves -100 and ends the loop.
                    while (remaining > 0 && remaining <= timeToWait && !registeredServices.containsKey(sid)) {
                        Log.debug(TAG, "Waiting on service " + sid + " to launch");
                        // Also wakes on the notifyAll from registerService or on a spurious
                        // wakeup. The elapsed time is then measured again rather than assumed.
                        lazyDescription.wait(remaining);
                        long thisTime = System.currentTimeMillis();
                        diffTime = thisTime - lastTime;
                        lastTime = thisTime;
                        // Precaution to avoid endless wait
                        remaining -= diffTime;
                        Log.debug(TAG, "diff=" + diffTime + ", remaining timeout=" + remaining);
                    }
                    // Covers both a timeout and a service that exited without registering.
                    if (!registeredServices.containsKey(sid)) {
                        // Service is dead or wait timed out
                        Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.Metrics.REMOVE_TIMER, 0);
                        Log.metric(event, "SERVICE_LAUNCH_TIMED_OUT_" + sid, Log.LogHandler.Metrics.COUNTER, 1);
                        Log.error(TAG, sid + " timed out trying to launch.");
                        throw new TTransportException(sid + " timed out trying to launch.");
                    } else {
                        Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.Metrics.STOP_TIMER, 0);
                        Log.debug(TAG, sid + " successfully launched, continuing");
                    }
                } finally {
                    // Runs on every exit path, so the metrics are recorded and the marker is
                    // cleared even after a timeout. The next startAndWait then launches again.
                    Log.metric(event, null, Log.LogHandler.Metrics.RECORD, 0);
                    synchronized (launchingServices) {
                        // Either the service registered correctly, or it failed;
                        // do not keep trying indefinitely.
                        launchingServices.remove(sid);
                    }
                }
            }
            Log.debug(TAG, "Service " + sid + " has launched, continuing to process connection");
        } else {
            Log.error(TAG, "Bad SID found attempting to start system service: " + sid);
        }
    }

    public void startDiscovery() {
        Log.debug(TAG, "start discovery");
        discoveryManager.start();
    }

    /**
     * Returns true only when the application is known and its start action was requested.
     * arguments are passed to it unchanged.
     */
    public synchronized boolean startInstalledDialPackage(@Nullable String applicationAppId, @Nullable String arguments) {
        if (StringUtil.isEmpty(applicationAppId)) {
            return false;
        } else {
            final LazyStartableDialApplicationDescription dialApp = startableDialServices.get(applicationAppId);
            if (dialApp != null) {
                dialApp.startService(arguments);
                return true;
            }
        }
        return false;
    }

    public void stopDiscovery() {
        Log.debug(TAG, "stop discovery");
        discoveryManager.stop(false);
    }

    /**
     * Brings the startable set in line with the new lists. Example: current {a,b} and new {b,c}
     * add c and remove a. Unlike addStartableServices and retainStartableServices, it queues
     * changes in the announcement cache without scheduling a re-announcement.
     */
    public void updateStartableServices(List<? extends LazyStartableServiceDescription> withWPServices, List<? extends LazyStartableDialApplicationDescription> withDialServices) {
        // Add all the services in the new lists to the advertising queue
        addStartableDialServices(withDialServices);
        List<Description> addedWPServices = addStartableWPServices(withWPServices);
        this.announcementCache.addAddedServices(addedWPServices);
        // Now remove any not in the lists from the advertising queue
        List<String> sidsToRetainList = new ArrayList<>();
        List<String> dialAppToRetainList = new LinkedList<>();
        // The retain lists are built from the full new lists, so unchanged services skipped by
        // addStartableWPServices are kept as well.
        for (LazyStartableServiceDescription desc : withWPServices) {
            sidsToRetainList.add(desc.getDescription().getSid());
        }
        for (LazyStartableDialApplicationDescription desc : withDialServices) {
            dialAppToRetainList.add(desc.getId());
        }
        retainStartableDialServices(dialAppToRetainList);
        List<String> removeServices = retainStartableWPServices(sidsToRetainList);
        this.announcementCache.addRemovedServices(removeServices);
    }

    @Override
    public void verifyConnectivity(List<Device> devices) {
        // Any exception from the verifier is logged and not passed to the caller.
        try {
            discoveryManager.verifyConnectivity(devices);
        } catch (Exception ex) {
            Log.error(TAG, "Exception in Connectivity Verifier", ex);
        }
    }

    public void wakeUp() {
        startDiscovery();
    }

    @Override
    public void whisperlinkConsumerInit(String appId) {
        Log.debug(TAG, "whisperlinkConsumerInit: " + appId);
        // Both steps match by appId: registered routes whose sid contains it, then the listener
        // connections the cache holds for it.
        cleanUpCallbacks(appId);
        removeListeners(appId);
    }

    /**
     * One record per registered sid. The transport order is the order getInternalRoute tries them
     * in, and applicationIdentifier is what getAppId returns for non-startable services.
     */
    static class ConnectionRoute {
        Description description; // service description
        List<String> transports; // list of transport names
        boolean usesDefaultInternalChannel;
        String applicationIdentifier;

        public ConnectionRoute(Description description, List<String> wouldRegisterForTransportNames, boolean shouldUseDefault, String appId) {
            this.description = description;
            this.transports = wouldRegisterForTransportNames;
            this.usesDefaultInternalChannel = shouldUseDefault;
            this.applicationIdentifier = appId;
        }
    }

}
