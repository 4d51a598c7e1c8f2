package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DeviceServicesRecord {
    private static final String TAG = "DeviceServicesRecord";
    private static final String routeMetricPrefix = "INET_DISCOVERY_";

    private static class DeviceChangedResult {
        public boolean hasDeviceChanged;
        public boolean inetRouteDiscovered;

        public DeviceChangedResult(boolean hasDeviceChanged, boolean inetRouteDiscovered) {
            this.hasDeviceChanged = hasDeviceChanged;
            this.inetRouteDiscovered = inetRouteDiscovered;
        }
    }

    // Device that is part of this DeviceServiceRecord
    private Device device;
    // Maps from the explorer id to the device discovered by the explorer.
    private Map<String, Device> inetExplorerDevices;
    /**
     * The head has the highest priority. It starts as ssdp, mdns, tclocal, and explorers that
     * report an inet route are moved to the head.
     */
    private LinkedList<String> inetExplorersPriority;
    // Maps from service sid to the service.
    private final Map<String, Description> servicesMap;
    // Maps from explorer id to whether that explorer has the device enabled.
    private final Map<String, Boolean> enabledExplorers;

    public DeviceServicesRecord(Device device) {
        this(device, null);
    }

    /**
     * Routes are dropped from the copy, so they arrive only through updateDevice. A null device
     * leaves the field null.
     */
    public DeviceServicesRecord(Device device, Description service) {
        // Only device info is stored in the record and not routes.
        if (device != null) {
            this.device = new Device(device);
            this.device.routes = null;
        }

        this.servicesMap = new HashMap<String, Description>();
        if (service != null) {
            this.servicesMap.put(service.getSid(), service);
        }
        this.enabledExplorers = new HashMap<String, Boolean>();
        this.inetExplorerDevices = new HashMap<String, Device>();
        this.inetExplorersPriority = new LinkedList<String>();
        initializeInetExplorersPriority();
    }

    /**
     * Routes count as different when applying r2 would change a copy of r1. Two null routes count
     * as different, so explorers without an inet route never alias each other.
     */
    private static boolean areRoutesDifferent(Route r1, Route r2) {
        if (r1 == null) {
            return r2 == null || (WPDeviceUtil.updateRoute(new Route(), r2));
        }
        Route newRoute = r1.deepCopy();
        return WPDeviceUtil.updateRoute(newRoute, r2);
    }

    private synchronized void assignInetExplorerHighestPriority(String explorerId) {
        if (inetExplorersPriority.remove(explorerId)) {
            inetExplorersPriority.addFirst(explorerId);
        }
    }

    /**
     * Works on a deep copy. The inet route comes from the highest-priority enabled explorer. If
     * none is enabled, it falls back to any explorer ever recorded. If there is still no
     * candidate, the copy keeps the routes of the stored device.
     */
    private synchronized Device getConsolidatedRouteDevice() {
        Device copy = device.deepCopy();
        String defaultInetExplorerId = null;

        defaultInetExplorerId = getHighestPriorityInetExplorerInSet(getEnabledExplorerIds());
        if (defaultInetExplorerId == null) {
            // backfill with any explorer that has become disabled since
            defaultInetExplorerId = getHighestPriorityInetExplorerInSet(enabledExplorers.keySet());
        }
        if (defaultInetExplorerId != null) {
            // Looking up an explorer with no stored device creates an empty one, so the route put
            // here can be null.
            Device inetDevice = getInetExplorerDevice(defaultInetExplorerId);
            Route inetRoute = getDeviceRoute(inetDevice, "inet");
            copy.putToRoutes("inet", inetRoute);
        }
        Log.debug(TAG, String.format("Returning inet route from explorer %s; inet explorers recorded: %d, inet explorers enabled: %d", defaultInetExplorerId, inetExplorerDevices.size(), getEnabledExplorersDiscoveringRoute("inet").size()));
        return copy;
    }

    private Route getDeviceRoute(Device device, String transport) {
        if (device == null) {
            return null;
        }
        Map<String, Route> routes = device.routes;
        if (routes == null || routes.size() == 0) {
            return null;
        }
        return routes.get(transport);
    }

    /**
     * Mutates the given device in place; callers pass a fresh copy.
     */
    private Device getDeviceWithDisabledRoutes(Device device) {
        for (String transport : getEnabledTransports()) {
            device.getRoutes().remove(transport);
        }
        return device;
    }

    /**
     * Mutates the given device in place, keeping only routes of transports of enabled explorers.
     * The check for routes is made on the stored device, not on the argument.
     */
    private Device getDeviceWithEnabledRoutes(Device device) {
        Map<String, Route> routes = device.getRoutes();
        if (this.device.getRoutesSize() == 0) {
            Log.debug(TAG, WhisperLinkUtil.printDeviceUuid(this.device) + " is enabled but it does not have any routes.");
            return device;
        }
        // Iterate only over enabled transports
        Set<String> transports = getEnabledTransports();
        Iterator<Map.Entry<String, Route>> it = routes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Route> entry = it.next();
            if (!transports.contains(entry.getKey())) {
                it.remove();
            }
        }
        return device;
    }

    private Set<String> getEnabledExplorerIds() {
        Set<String> explorerIds = new HashSet<String>(enabledExplorers.keySet().size());
        for (String explorerId : enabledExplorers.keySet()) {
            if (enabledExplorers.get(explorerId)) {
                explorerIds.add(explorerId);
            }
        }
        return explorerIds;
    }

    /**
     * TreeSet keeps the ids sorted, so metric names do not depend on hash order.
     */
    private SortedSet<String> getEnabledExplorersDiscoveringRoute(String transport) {
        Set<String> enabledExplorers = getEnabledExplorerIds();
        SortedSet<String> results = new TreeSet<String>();
        for (String explorerId : enabledExplorers) {
            if (getSupportedTransports(explorerId).contains(transport)) {
                results.add(explorerId);
            }
        }
        return results;
    }

    private Set<String> getEnabledTransports() {
        Set<String> transports = new HashSet<String>();
        for (String explorerId : enabledExplorers.keySet()) {
            if (enabledExplorers.get(explorerId)) {
                transports.addAll(getSupportedTransports(explorerId));
            }
        }
        return transports;
    }

    private synchronized String getHighestPriorityInetExplorerInSet(Set<String> explorerIds) {
        for (String priorityId : inetExplorersPriority) {
            if (explorerIds.contains(priorityId)) {
                return priorityId;
            }
        }
        return null;
    }

    /**
     * An unknown explorer or null transports yield an empty list, so that explorer adds no
     * transport.
     */
    private List<String> getSupportedTransports(String explorerId) {
        Explorer explorer = getPlatformCoreManager().getExplorer(explorerId);
        if (explorer == null) {
            return Collections.emptyList();
        }
        String[] transports = explorer.getAssociatedTransportIdentifiers();
        if (transports == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(transports);
    }

    public static boolean hasDeviceChanged(Explorer explorer, Device existingDevice, Device newDevice) {
        return hasDeviceChangedInternal(explorer, existingDevice, newDevice, null).hasDeviceChanged;
    }

    /**
     * Checks whether the non-id info or an existing route was modified or if a
     * new transport has been added.
     *
     * @param explorer device discoverer.
     * @param device existing device.
     * @param otherDevice device used for comparison.
     * @return whether the provided device has changed with respect to the
     * provided otherDevice, and whether an inet route was discovered.
     */
    private static DeviceChangedResult hasDeviceChangedInternal(Explorer explorer, Device device, Device otherDevice, DeviceServicesRecord dsRecord) {
        // updateDeviceInfo writes into device. When a record is given, inet routes go to that
        // explorer's own stored device rather than the shared one. The public static variant
        // passes null, so inet is merged into device like any other transport.
        if (otherDevice == null || device == null) {
            return new DeviceChangedResult(false, false);
        }
        boolean infoChanged = WPDeviceUtil.updateDeviceInfo(device, otherDevice);
        Log.debug(TAG, "device info changed=" + infoChanged);
        boolean routeChangedOrAdded = false;

        boolean inetRouteDiscovered = false;
        for (String transport : explorer.getAssociatedTransportIdentifiers()) {
            // Inet routes are stored per explorer in the inetExplorerDevices map
            if (dsRecord != null && transport.equals("inet")) {
                String storageExplorerId = explorer.getExplorerIdentifier();
                Device storageExplorerDevice = dsRecord.getInetExplorerDevice(storageExplorerId);
                boolean updateResult = WPDeviceUtil.updateDeviceRoutes(storageExplorerDevice, otherDevice, transport, true);
                routeChangedOrAdded |= updateResult;
                // Set whenever the explorer carries inet, even if the route did not change.
                inetRouteDiscovered = true;
                Log.debug(TAG, String.format("Updating record with local route. Explorer: %s Info changed: %s, inetRouteDiscovered: %s for device: %s", storageExplorerId, routeChangedOrAdded, inetRouteDiscovered, otherDevice.uuid));
            } else {
                routeChangedOrAdded |= WPDeviceUtil.updateDeviceRoutes(device, otherDevice, transport, true);
            }
        }
        Log.debug(TAG, "route changed=" + routeChangedOrAdded);
        boolean hasChanged = infoChanged || routeChangedOrAdded;
        return new DeviceChangedResult(hasChanged, inetRouteDiscovered);
    }

    /**
     * addFirst runs in reverse order so the list ends up as ssdp, mdns, tclocal.
     */
    private synchronized void initializeInetExplorersPriority() {
        inetExplorersPriority.clear();
        inetExplorersPriority.addFirst("tclocal");
        inetExplorersPriority.addFirst("mdns");
        inetExplorersPriority.addFirst("ssdp");
    }

    /**
     * Determine if the given transport is the inet transport discovered by the
     * tclocal explorer.
     */
    private static boolean isCloudLocalDiscovery(Explorer explorer, String transport) {
        return "tclocal".equals(explorer.getExplorerIdentifier()) && "inet".equals(transport);
    }

    /**
     * Set the explorer enabled status.
     *
     * @param explorerId the explorer id.
     * @param isEnabled if the device is enabled or disabled.
     * @return true if the status of the explorer was changed to
     * {@code isEnabled} or false if the explorer status was already
     * {@code isEnabled}.
     */
    private synchronized boolean setEnabledExplorer(String explorerId, Boolean isEnabled) {
        // The enabled-inet set is captured before the put so the metric is written only when its
        // size changes. A swap that keeps the size writes no set metric. Metric errors are
        // swallowed so the status change still returns true.
        if (isExplorerEnabled(explorerId) != isEnabled) {
            final SortedSet<String> originalEnabledInetExplorers = getEnabledExplorersDiscoveringRoute("inet");
            enabledExplorers.put(explorerId, isEnabled);
            try {
                if (isEnabled && getSupportedTransports(explorerId).contains("inet")) {
                    writeLocalDiscoveryMetric(explorerId);
                }

                final SortedSet<String> currentEnabledInetExplorers = getEnabledExplorersDiscoveringRoute("inet");
                if (originalEnabledInetExplorers.size() != currentEnabledInetExplorers.size()) {
                    writeLocalExplorerSetMetric(currentEnabledInetExplorers);
                }
            } catch (Exception e) {
                Log.debug(TAG, "Caught error when generating ", e);
            }

            return true;
        }

        return false;
    }

    private void writeLocalDiscoveryMetric(String explorerId) {
        String metricName = getLocalDiscoveryMetricName(explorerId);
        Log.metric(null, metricName, Log.LogHandler.Metrics.COUNTER, 1.0);
    }

    private void writeLocalExplorerSetMetric(SortedSet<String> currentEnabledInetExplorers) {
        String metricName = getLocalExplorerSetMetricName(currentEnabledInetExplorers);
        Log.metric(null, metricName, Log.LogHandler.Metrics.COUNTER, 1.0);
    }

    public synchronized Device getDevice() {
        return getConsolidatedRouteDevice();
    }

    /**
     * Get the cached device information. Retrieved discovered routes will be the union
     * of routes supported by the enabled explorers.
     *
     * @param isEnabled flag if the device is enabled.
     * @return the cached device service entity with the routes modified to include only
     * enabled transports associated with the device.
     */
    public synchronized Device getDevice(boolean isEnabled) {
        Device copy = getConsolidatedRouteDevice();
        // Returns enabled routes when both this record and the request are enabled, and the full
        // copy when the request is for disabled. Asking for enabled on a disabled record gives
        // null.
        if (isEnabled() && isEnabled) {
            return getDeviceWithEnabledRoutes(copy);
        } else if (!isEnabled) {
            return copy;
        }
        return null;
    }

    /**
     * Get the cached device information without the routes of the transports
     * supported by the currently enabled explorers. A disabled device keeps
     * all of its routes.
     *
     * @return a cached copy of the device with disabled routes.
     */
    public synchronized Device getDisabledDevice() {
        Device copy = getConsolidatedRouteDevice();
        if (!isEnabled()) {
            return copy;
        } else {
            return getDeviceWithDisabledRoutes(copy);
        }
    }

    /**
     * Creates and stores an empty device on a miss, so lookups (including metric naming) add to
     * the recorded inet explorers.
     */
    protected synchronized Device getInetExplorerDevice(String storageExplorerId) {
        Device storageExplorerDevice = inetExplorerDevices.get(storageExplorerId);
        if (storageExplorerDevice == null) {
            storageExplorerDevice = new Device();
            inetExplorerDevices.put(storageExplorerId, storageExplorerDevice);
        }
        return storageExplorerDevice;
    }

    String getLocalDiscoveryMetricName(String explorerId) {
        return String.format("%s%s", routeMetricPrefix, explorerId);
    }

    /**
     * Builds a counter name from the enabled inet explorers (sorted) plus, for each, the index of
     * the earliest explorer holding an equal inet route. For example, mdns and ssdp with the same
     * route give "INET_EXPLORERS_mdns_ssdp_0.0", with different routes
     * "INET_EXPLORERS_mdns_ssdp_0.1", and an empty set gives "INET_EXPLORERS_NONENONE".
     */
    String getLocalExplorerSetMetricName(SortedSet<String> currentEnabledInetExplorers) {
        String sep = "_";
        StringBuilder explorerNames = new StringBuilder();
        if (currentEnabledInetExplorers.size() == 0) {
            explorerNames.append("NONE");
        } else {
            for (String explorerName : currentEnabledInetExplorers) {
                explorerNames.append(explorerName);
                explorerNames.append(sep);
            }
        }

        StringBuilder routeIdentifications = new StringBuilder();
        if (currentEnabledInetExplorers.size() == 0) {
            routeIdentifications.append("NONE");
        } else {
            Route[] routes = new Route[currentEnabledInetExplorers.size()];
            int index = 0;
            for (String explorerId : currentEnabledInetExplorers) {
                Route route = getDeviceRoute(getInetExplorerDevice(explorerId), "inet");
                routes[index++] = route;
            }

            final int explorersCount = currentEnabledInetExplorers.size();
            int[] aliasList = new int[explorersCount];
            for (int i = 0; i < explorersCount; i++) {
                aliasList[i] = i;
                boolean foundAlias = false;
                // Stops at the first equal route, so an alias always points to the lowest such
                // index.
                for (int j = 0; j < i && !foundAlias; j++) {
                    if (!areRoutesDifferent(routes[i], routes[j])) {
                        aliasList[i] = j;
                        foundAlias = true;
                    }
                }
                if (i != 0) {
                    routeIdentifications.append(".");
                }
                routeIdentifications.append(aliasList[i]);
            }
        }

        return String.format("%s%s%s", "INET_EXPLORERS_", explorerNames, routeIdentifications);
    }

    PlatformCoreManager getPlatformCoreManager() {
        return PlatformCoreManager.getPlatform();
    }

    /**
     * @param isEnabled Whether or not the devices should be enabled.
     * @return List of {@code Description} for public services in this
     * {@code DeviceService} reflecting the isEnabled state of the
     * device.
     */
    public synchronized List<Description> getPublicServices(boolean isEnabled) {
        List<Description> publicServices = new ArrayList<Description>();

        // If the enabled state of the device doesn't match, hide all services.
        if (isEnabled() != isEnabled) {
            return publicServices;
        }

        if (WhisperLinkUtil.isLocalDevice(device)) {
            // Get the list of services that are advertised.
            for (Description service : servicesMap.values()) {
                if (!WhisperLinkUtil.isService(service)) {
                    // Only services can be returned.
                    continue;
                }
                if (WhisperLinkUtil.isServicePublic(service.getAccessLevel())) {
                    publicServices.add(service);
                }
            }
        } else {
            publicServices.addAll(servicesMap.values());
        }
        return publicServices;
    }

    public synchronized Description getService(String serviceId) {
        return servicesMap.get(serviceId);
    }

    /**
     * @param isEnabled Whether or not the service should be enabled.
     * @param serviceId Non-null service id.
     * @return Service from this device service record reflecting the isEnabled
     * state of the device.
     */
    public synchronized Description getService(boolean isEnabled, String serviceId) {
        if (isEnabled() != isEnabled) {
            return null;
        }
        return servicesMap.get(serviceId);
    }

    public synchronized List<Description> getServices() {
        List<Description> services = new ArrayList<Description>();
        services.addAll(servicesMap.values());
        return services;
    }

    public synchronized boolean hasService(String sid) {
        if (StringUtil.isEmpty(sid)) {
            return false;
        }

        return servicesMap.containsKey(sid);
    }

    public synchronized boolean hasService(boolean isEnabled, String sid) {
        if (StringUtil.isEmpty(sid)) {
            return false;
        }

        // True only when the sid is present and the enabled state matches.
        return servicesMap.containsKey(sid) && (isEnabled() == isEnabled);
    }

    /**
     * @return true if at least one explorer discovered this device, or if this is
     * the local device.
     */
    public synchronized boolean isEnabled() {
        // The local device is always enabled, whatever the explorer flags say.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return true;
        }

        // Check if there is an enabled explorer for this device.
        for (String explorerId : enabledExplorers.keySet()) {
            if (enabledExplorers.get(explorerId)) {
                return true;
            }
        }

        return false;
    }

    public synchronized boolean isExplorerEnabled(String explorerId) {
        // An explorer with no entry counts as disabled.
        return enabledExplorers.containsKey(explorerId) ? enabledExplorers.get(explorerId) : false;
    }

    /**
     * Marks the explorer as disabled, along with the inet explorers that share its route.
     *
     * @param explorer the explorer of interest.
     * @return true if the explorer was enabled and has been disabled.
     */
    public synchronized boolean removeDevice(Explorer explorer) {
        // Also disables every recorded inet explorer whose stored inet route equals this one's.
        // Stored devices are kept, so they remain the fallback in getConsolidatedRouteDevice.
        String explorerId = explorer.getExplorerIdentifier();
        if (enabledExplorers.containsKey(explorerId) && enabledExplorers.get(explorerId)) {
            enabledExplorers.put(explorerId, false);
            if (inetExplorerDevices.containsKey(explorerId)) {
                Device disabledDevice = inetExplorerDevices.get(explorerId);
                removeInetExplorersWithMatchingRoute(disabledDevice);
            }
            return true;
        }
        return false;
    }

    public synchronized void removeInetExplorersWithMatchingRoute(Device logicallyDisabledDevice) {
        if (device != null) {
            Route logicallyDisabledRoute = getDeviceRoute(logicallyDisabledDevice, "inet");

            for (Map.Entry<String, Device> dev : inetExplorerDevices.entrySet()) {
                if (!areRoutesDifferent(logicallyDisabledRoute, getDeviceRoute(dev.getValue(), "inet"))) {
                    enabledExplorers.put(dev.getKey(), false);
                }
            }
        }
    }

    public synchronized boolean removeService(String serviceId) {
        if (servicesMap.containsKey(serviceId)) {
            servicesMap.remove(serviceId);
            return true;
        }
        return false;
    }

    /**
     * Stores the reference as given, unlike the constructor, which copies and drops routes.
     */
    public synchronized void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Update the {@link DeviceServicesRecord}'s record of an existing device with an updated {@link Device}
     *
     * @param explorer                  the {@link Explorer} that found the newDevice
     * @param newDevice                 the {@link Device} entity provided by the explorer
     * @return true if the newDevice is different than what this object was containing before.
     */
    public synchronized boolean updateDevice(Explorer explorer, Device newDevice) {
        Log.debug(TAG, "old device=" + WhisperLinkUtil.printDeviceUuid(this.device) + ", new device=" + WhisperLinkUtil.printDeviceUuid(newDevice));

        // Enabling comes first, so a newly enabled explorer makes the result true even when no
        // device data changed.
        boolean isNewExplorer = setEnabledExplorer(explorer.getExplorerIdentifier(), true);

        DeviceChangedResult dcResult = hasDeviceChangedInternal(
                explorer,
                this.device,
                newDevice,
                this);

        // tclocal is never promoted, so an inet route from another explorer stays preferred over
        // it.
        if (dcResult.inetRouteDiscovered && !isCloudLocalDiscovery(explorer, "inet")) {
            assignInetExplorerHighestPriority(explorer.getExplorerIdentifier());
        }

        return isNewExplorer || dcResult.hasDeviceChanged;
    }

    /**
     * Update the {@link DeviceServicesRecord}'s record of an identical service provided by the same device.
     *
     * @param newService                     the {@link Description} of the same service provided by the device, but just potentially updated.
     * @return true if the service was updated, false otherwise.
     */
    public synchronized boolean updateService(Description newService) {
        // Replaces an existing entry only when it is not equal. An unknown sid is added.
        final String serviceId = newService.getSid();
        if (servicesMap.containsKey(serviceId)) {
            if (!servicesMap.get(serviceId).equals(newService)) {
                servicesMap.put(serviceId, newService);
                return true;
            }
        } else {
            servicesMap.put(serviceId, newService);
            return true;
        }
        return false;
    }


}
