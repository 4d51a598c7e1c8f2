package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * TTransportManager is the central manager for creating and providing connections between WhisperPlay devices.
 */
public class TTransportManager {
    /** Use this internally for local transports and services.*/
    public static final String INTERNAL_TRANSPORT_UNIX_DOMAIN = "unx";
    /** Memory transport.*/
    public static final String INTERNAL_TRANSPORT_MEMORY = "memory";
    /** HTTP! */
    public static final String INTERNAL_TRANSPORT_HTTP = "http";

    public static final String EXTERNAL_TRANSPORT_BT = "bt";
    public static final String EXTERNAL_TRANSPORT_WFD = "wfd";
    public static final String EXTERNAL_TRANSPORT_PROXY = "prox";
    public static final String EXTERNAL_TRANSPORT_CLOUD = "cloud";
    /** Use this for talking to devices by using their IP/port combinations as connection information. */
    public static final String EXTERNAL_TRANSPORT_SOCKET = "inet";
    public static final String EXTERNAL_TRANSPORT_UDP = "udp";
    public static final String EXTERNAL_TRANSPORT_DIAL = "dial";

    /**
     * This class reads the default internal channel from PlatformManager, not from this constant.
     */
    @Deprecated
    public static final String DEFAULT_INTERNAL_TRANSPORT = TTransportManager.INTERNAL_TRANSPORT_UNIX_DOMAIN;
    /**
     * This class clamps every negative timeout, including this -1, to 0 before it reaches a
     * channel factory.
     */
    public static final int USE_DEFAULT_CONNECT_TIMEOUT = -1;
    public static final String EXPLORER_CDS = "cds";
    public static final String EXPLORER_NSD = "nsd";
    public static final String EXPLORER_TCOMM = "tcomm";
    public static final String EXPLORER_TCOMM_LOCAL = "tclocal";
    /**
     * This has the same value as EXTERNAL_TRANSPORT_BT. EXPLORER_WIFI_DIRECT and EXPLORER_DIAL
     * likewise match their EXTERNAL_TRANSPORT constants, so a bare string does not tell which kind
     * of id it is.
     */
    public static final String EXPLORER_BT = "bt";
    public static final String EXPLORER_MDNS = "mdns";
    public static final String EXPLORER_SSDP = "ssdp";
    public static final String EXPLORER_WIFI_DIRECT = "wfd";
    public static final String EXPLORER_DIAL = "dial";
    private static final String TAG = "TTransportManager";

    /**
     * Holds the result from {@link com.amazon.whisperlink.transport.TTransportManager#getExternalTransport
     * (com.amazon.whisperlink.service.Device, String, int, boolean)} and a similar
     * method.
     *
     * @deprecated Please use TTransportManager.getTransport() which returns TTransport
     */
    @Deprecated
    public class TTransportExtended {
        /**
         * This is a non-static inner class, so every instance is bound to an enclosing
         * TTransportManager.
         */
        public final TTransport transport;
        public final String commID;
        public final String connInfo;

        public TTransportExtended(@Nullable TTransport transport,
                String commID) {
            // connInfo stays null here. Only getOpenTransport supplies one.
            this(transport, commID, null);
        }

        public TTransportExtended(@Nullable TTransport transport,
                @Nullable String commID, String connInfo) {
            this.transport = transport;
            this.commID = commID;
            this.connInfo = connInfo;
        }

        /**
         * Returns the same value as commID.
         */
        public String getChannel() {
            return commID;
        }
    }

    /**
     * Get the single instance of the TransportManager.
     *
     * @return the instance of the TransportManager.
     */
    public static TTransportManager getTransportManager() {
        // The holder class is initialized on the first call. JVM class initialization makes the
        // lazy creation of the single instance thread-safe.
        return SingletonHolder.getInstance();
    }

    /**
     * The constructor is package-private, so code in this package can create instances besides the
     * singleton.
     */
    TTransportManager() {
    }

    /**
     * Provides the list of available external channel factories.
     *
     * @return array of available external channel factories, or null if there are none.
     */
    public TExternalCommunicationChannelFactory[] getExternalChannels() {
        // Null comes back only when the platform has no external channels at all.
        ArrayList<TCommunicationChannelFactory> channels = doGetChannels(PlatformManager.getPlatformManager().getAllExternalChannels());
        if (channels == null) return null;
        TExternalCommunicationChannelFactory[] ret = new TExternalCommunicationChannelFactory[channels
                .size()];
        channels.toArray(ret);
        return ret;
    }

    /**
     * Provides the list of available internal channel factories.
     *
     * @return array of available internal channel factories, or null if there are none.
     */
    public TInternalCommunicationChannelFactory[] getInternalChannels() {
        ArrayList<TCommunicationChannelFactory> channels = doGetChannels(PlatformManager.getPlatformManager().getAllInternalChannels());
        if (channels == null) return null;
        TInternalCommunicationChannelFactory[] ret = new TInternalCommunicationChannelFactory[channels
                .size()];
        channels.toArray(ret);
        return ret;

    }

    // Helper method: keeps the discoverable factories, or returns null for an empty input
    private ArrayList<TCommunicationChannelFactory> doGetChannels(Collection<?> input) {
        ArrayList<TCommunicationChannelFactory> channels = new ArrayList<TCommunicationChannelFactory>(
                input.size());
        // Only an empty input returns null. A non-empty input with no discoverable factory returns
        // an empty list, so the public getters return an empty array rather than null.
        if (input.size() > 0) {
            Collection<TCommunicationChannelFactory> list = (Collection<TCommunicationChannelFactory>)input;
            for (TCommunicationChannelFactory factory : list)
                if (factory.isDiscoverable()) channels.add(factory);
            return channels;
        } else {
            return null;
        }
    }

    /**
     *
     * Provides a TCommunicationChannelFactory to the caller, given an Device and
     * Description.
     *
     * @param device
     *            the device to which the transport must be constructed.
     * @param desc
     *            the description of the service on device to construct the
     *            transport to.
     * @param channelId
     *            the communication channel ID to construct the transport to.
     * @param excludedChannels
     *            the communication channels which will not be considered for
     *            construction.
     * @return the channel factory to use, or null if none can be found.
     */
    public TCommunicationChannelFactory getCommunicationChannelFactory(
            Device device, Description desc, String channelId, Set<String> excludedChannels) {
        TCommunicationChannelFactory factory;
        // A null device takes the local branch.
        if (device != null && !WhisperLinkUtil.isLocalDevice(device)) {
            // A remote bridge service still goes through an internal channel. channelId is
            // replaced by null, so the platform default internal channel is tried before the
            // ordered fallback.
            if (isBridgeService(desc)) {
                // device is remote and service is bridge, use platform default internal channel factory
                factory = getInternalChannelFactory(desc, null, excludedChannels);
            } else {
                // device is remote and service is not bridge, use external channel factory
                factory = getExternalChannelFactory(device, channelId, excludedChannels);
            }
        } else {
            // device is local
            factory = getInternalChannelFactory(desc, channelId, excludedChannels);
        }
        return factory;
    }

    /**
     * Get the external channel for the commChannelId.
     *
     * @param commChannelId
     *            - commChannelId of the external channel to get.
     * @return returns the TExternalCommunicationChannelFactory for
     *         commChannelId if it exists, null otherwise.
     */
    public TExternalCommunicationChannelFactory getExternalChannel(String commChannelId) {
        return PlatformManager.getPlatformManager().getExternalChannel(commChannelId);
    }

    /**
     * Gets an initialized external channel factory for creating an external
     * transport. It looks up the external channel Ids that the device connects
     * to and attempts to get the channel factory for one of them.
     *
     * @param endpoint
     *            the device to which the channel factory must talk.
     * @param channelId
     *            the external channel ID that the comm channel factory must
     *            implement.
     * @param excludedChannels
     *            the channels that cannot be used to get the transport.
     * @return a channel factory to create an external transport to endpoint.
     */
    TExternalCommunicationChannelFactory getExternalChannelFactory(
            Device endpoint, String channelId,
            Set<String> excludedChannels) {
        if (endpoint == null) {
            return null;
        } else if (!StringUtil.isEmpty(channelId)) {
            return getExternalChannelFactoryWithChannel(endpoint, channelId);
        } else {
            TExternalCommunicationChannelFactory channel = null;
            Set<TExternalCommunicationChannelFactory> channels = getOrderedExternalChannelFactories(
                    endpoint, excludedChannels);
            Iterator<TExternalCommunicationChannelFactory> iterator = channels.iterator();
            if (iterator.hasNext()) {
                // The first factory in the ordered set wins. An empty set, meaning no ready,
                // non-excluded channel with a route on the device, leaves null.
                channel = iterator.next();
            }
            return channel;
        }
    }

    /**
     * Gets an external channel factory by its communication channel id, if the
     * device has a route for that channel.
     *
     * @param endpoint
     *            the device to which the channel factory must talk.
     * @param channelId
     *            the external channel ID that the comm channel factory must
     *            implement.
     * @return a channel factory with channel ID channelId, or null if none can
     *         be found.
     */
    TExternalCommunicationChannelFactory getExternalChannelFactoryWithChannel(
            Device endpoint, String channelId) {
        TExternalCommunicationChannelFactory channelFactory = null;
        if (!StringUtil.isEmpty(channelId) && isChannelAvailableInDevice(endpoint, channelId)) {
            Log.debug(TAG, "Getting external transport for channel:" + channelId);
            channelFactory = getPlatformManager().getExternalChannel(channelId);
        }
        return channelFactory;
    }

    /**
     * Gets an external transport directly to an endpoint.
     *
     * @param endpoint
     *            the device to which the transport must be created.
     * @param channelId
     *            the external channel ID that the created transport must
     *            implement.
     * @param timeout
     *            the timeout to use for the transport.
     * @param secure
     *            true if the transport must be secure.
     * @return a transport for communication with endpoint by using the external
     *         channel channelId.
     * @throws TTransportException
     * @Deprecated Please use getTransport() which returns TTransport
     */
    @Deprecated
    public TTransportExtended getExternalTransport(Device endpoint,
            String channelId, int timeout, boolean secure)
            throws TTransportException {
        // On this path the same timeout serves as both connect and read timeout, and nothing is
        // excluded.
        return getExternalTransport(endpoint, channelId, timeout, timeout, secure, null);
    }

    /**
     * Gets an external transport directly to an endpoint.
     *
     * @param endpoint
     *            the device to which the transport must be created.
     * @param channelId
     *            the external channel ID that the created transport must
     *            implement.
     * @param connectTimeout
     *            the connection timeout to use for the transport.
     * @param readTimeout
     *            the read timeout to use for the transport.
     * @param secure
     *            true if the transport must be secure.
     * @param excludedChannels
     *            the channels that cannot be used to get the transport.
     * @return a transport for communication with endpoint by using the external
     *         channel channelId.
     * @throws TTransportException
     */
    public TTransportExtended getExternalTransport(Device endpoint,
            String channelId, int connectTimeout, int readTimeout, boolean secure,
            Set<String> excludedChannels)
            throws TTransportException {
        TTransportExtended transportExt = null;
        // Both a null endpoint and a device without routes return null before any factory lookup.
        if (endpoint == null || endpoint.getRoutesSize() == 0) {
            Log.error(TAG, "Unable to get external transport, device or routes is null");
            return null;
        }
        TExternalCommunicationChannelFactory channelFactory = getExternalChannelFactory(endpoint,
                channelId, excludedChannels);
        if (channelFactory == null) {
            Log.error(TAG, "Unable to get external transport, channel factory is null");
            return null;
        }
        String commChannelId = channelFactory.getCommunicationChannelId();
        // The route is looked up by the chosen factory's own id. That id can differ from the
        // channelId argument when the argument was empty.
        Route routeInfo = endpoint.getRoutes().get(commChannelId);
        if (routeInfo == null) {
            Log.error(TAG, "Unable to get external transport, route info null");
            return null;
        }
        // Only the secure options carry the platform password provider.
        if (secure) {
            transportExt = new TTransportExtended(channelFactory
                    .getSecureTransport(new TransportOptions.Builder()
                            .connInfo(routeInfo)
                            .connectTimeout(connectTimeout < 0 ? 0 : connectTimeout)
                            .readTimeout(readTimeout < 0 ? 0 : readTimeout)
                            .passwordProvider(PlatformManager.getPlatformManager().getPasswordProvider())
                            .build()),
                    channelFactory.getCommunicationChannelId());
        } else {
            transportExt = new TTransportExtended(channelFactory
                    .getTransport(new TransportOptions.Builder()
                            .connInfo(routeInfo)
                            .connectTimeout(connectTimeout < 0 ? 0 : connectTimeout)
                            .readTimeout(readTimeout < 0 ? 0 : readTimeout)
                            .build()),
                    channelFactory.getCommunicationChannelId());
        }

        return transportExt;
    }

    /**
     * Get the internal channel for the commChannelId.
     *
     * @param commChannelId
     *            - commChannelId of the channel to get.
     * @return returns the TInternalCommunicationChannelFactory for commChannelId
     *         if it exists, null otherwise.
     */
    public TInternalCommunicationChannelFactory getInternalChannel(String commChannelId) {
        // No Description is passed, so the lookup goes by channel id alone.
        return PlatformManager.getPlatformManager().getInternalChannel(null, commChannelId);
    }

    TInternalCommunicationChannelFactory getInternalChannelFactory(
            Description description, String channelId, Set<String> excludedChannels) {
        // A named channel, or the platform default when none is named, is tried first.
        // excludedChannels only filters the fallback set, so the named or default channel is
        // returned even if its id is in that set.
        TInternalCommunicationChannelFactory channel = getInternalChannelFactoryWithChannel(description, channelId);
        if (channel != null) {
            return channel;
        } else {
            Set<TInternalCommunicationChannelFactory> channels = getOrderedInternalChannelFactories(excludedChannels);
            Iterator<TInternalCommunicationChannelFactory> iterator = channels.iterator();
            if (iterator.hasNext()) {
                channel = iterator.next();
            }
            return channel;
        }
    }

    /**
     * Look up the internal channel factory that implements the channel ID,
     * falling back to the platform default internal channel when no channel ID
     * is given.
     *
     * @param description
     *            the description of the service the channel is for.
     * @param channelId
     *            internal channel the returned channel will implement.
     * @return internal channel factory with name channelId if it exists, null otherwise.
     */
    TInternalCommunicationChannelFactory getInternalChannelFactoryWithChannel(Description description, String channelId) {
        String channel;
        // A null or empty channelId selects the platform default internal channel.
        if (StringUtil.isEmpty(channelId)) {
            // Use default internal channel.
            channel = getDefaultInternalChannel();
        } else {
            channel = channelId;
        }

        return getPlatformManager().getInternalChannel(description, channel);
    }

    /**
     * Gets a local server internal transport.
     *
     * @param desc
     *            the transport for the service described by desc.
     * @param channelFactory
     *            the factory used to create the transport.
     * @param timeout
     *            the timeout used for the transport.
     * @return an internal server transport for desc.
     * @throws TTransportException
     */
    public TServerTransport getInternalServerTransport(
            Description desc,
            TInternalCommunicationChannelFactory channelFactory,
            int timeout) throws TTransportException {
        // Secure services get the secure server transport and skip the bridge wrapper. Only the
        // plain path checks isBridgeService.
        boolean forceSecure = WhisperLinkUtil.serviceRequiresInternalEncryption(desc.security);
        TServerTransport transport;
        if (forceSecure) {
            transport = channelFactory.getSecureServerTransport(desc.sid, (timeout < 0 ? 0 : timeout));
        } else {
            transport = channelFactory.getServerTransport(desc.sid, (timeout < 0 ? 0 : timeout));
            boolean isBridgeService = isBridgeService(desc);
            if (isBridgeService) {
                // Is a bridge transport, wrap it inside another c
                transport = new TBridgeServerTransport(transport);
            }
        }
        // Transports that are already layered or object-cache server transports are returned as
        // they are, so this wrapper is added at most once.
        if (!(transport instanceof TLayeredServerTransport) &&
                !(transport instanceof TWpObjectCacheServerTransport)) {
            // Ensure we wrap the underlying transport in a TWhisperLinkServerTransport
            transport = new TWhisperLinkServerTransport(transport, true, forceSecure, true);
        }

        return transport;
    }

    /**
     * Gets a local server internal transport.
     *
     * @param sid
     *            the transport for the service with this sid.
     * @param timeout
     *            the timeout used for the transport.
     * @return an internal server transport for sid.
     * @throws TTransportException
     */
    public TServerTransport getInternalServerTransport(String sid, int timeout)
            throws TTransportException {
        TInternalCommunicationChannelFactory factory = getTransportManager()
                .getInternalChannel(getDefaultInternalChannel());
        // The fallback is the first discoverable internal channel in PlatformManager's order. With
        // none, a RuntimeException is thrown rather than TTransportException. Unlike the
        // Description overload, the result is neither secured nor wrapped.
        if (factory == null) {
            TInternalCommunicationChannelFactory[] channels = getTransportManager()
                    .getInternalChannels();
            if (channels != null && channels.length != 0) {
                factory = channels[0];
            } else
                throw new RuntimeException("No transports.");
        }
        return factory.getServerTransport(sid, (timeout < 0 ? 0 : timeout));
    }

    /**
     * Gets a local internal transport.
     *
     * @param desc
     *            the transport for the service described by desc.
     * @param timeout
     *            the timeout used for the transport.
     * @return an internal transport for desc.
     * @throws TTransportException
     */
    @Deprecated
    public TTransportExtended getInternalTransport(Description desc,
            int timeout) throws TTransportException {
        // Default internal channel is used.
        return getInternalTransport(desc, null, timeout);
    }

    /**
     * Gets a local internal transport.
     *
     * @param desc
     *            the transport for the service described by desc.
     * @param channelId
     *            the channel id of the channel to get the transport for.
     * @param timeout
     *            the timeout used for the transport.
     * @return an internal transport for desc.
     * @throws TTransportException
     */
    @Deprecated
    public TTransportExtended getInternalTransport(Description desc,
            String channelId, int timeout) throws TTransportException {
        return getInternalTransport(desc, channelId, timeout, null);
    }

    /**
     * Gets a local internal transport.
     *
     * @param desc
     *            the transport for the service described by desc.
     * @param channelId
     *            the channel id of the channel to get the transport for.
     * @param timeout
     *            the timeout used for the transport.
     * @param excludedChannels
     *            the channels that cannot be used to get the transport.
     * @return an internal transport for desc.
     * @throws TTransportException
     */
    public TTransportExtended getInternalTransport(Description desc,
            String channelId, int timeout, Set<String> excludedChannels)
            throws TTransportException {
        TInternalCommunicationChannelFactory channelFactory = getInternalChannelFactory(desc,
                channelId, excludedChannels);
        if (channelFactory == null) {
            Log.error(TAG, "Unable to get internal transport, channel factory is null");
            return null;
        }

        // Security is chosen by the service's internal-encryption requirement, not by the caller.
        if (WhisperLinkUtil.serviceRequiresInternalEncryption(desc.getSecurity())) {
            return new TTransportExtended(channelFactory.getSecureTransport(
                    desc.getSid(), (timeout < 0 ? 0 : timeout)
                    ), channelFactory.getCommunicationChannelId());
        } else {
            return new TTransportExtended(channelFactory.getTransport(
                    desc.getSid(), (timeout < 0 ? 0 : timeout)
                    ), channelFactory.getCommunicationChannelId());
        }
    }

    /**
     * Gets a local client internal transport.
     *
     * @param sid
     *            the transport for the service with sid.
     * @param timeout
     *            the timeout used for the transport.
     * @return an internal client transport for sid.
     * @throws TTransportException
     */
    public TTransport getInternalTransport(String sid, int timeout)
            throws TTransportException {
        TInternalCommunicationChannelFactory factory = getTransportManager()
                .getInternalChannel(getDefaultInternalChannel());

        // Same fallback as the server variant: the first discoverable internal channel, or a
        // RuntimeException when there is none.
        if (factory == null) {
            TInternalCommunicationChannelFactory[] channels = getTransportManager()
                    .getInternalChannels();
            if (channels == null || channels.length == 0) {
                throw new RuntimeException("No transports.");
            } else {
                factory = channels[0];
            }
        }

        return factory.getTransport(sid, (timeout < 0 ? 0 : timeout));
    }

    /**
     * Gets a open transport.
     *
     * @param channelId
     *            the external channel on which the transport is opened.
     * @return an open transport on the external channel channelId, with its
     *         local connection info.
     * @throws TTransportException
     */
    public TTransportExtended getOpenTransport(String channelId) throws TTransportException {
        TExternalCommunicationChannelFactory channelFactory = PlatformManager.getPlatformManager().getExternalChannel(channelId);
        if(channelFactory == null) {
            throw new TTransportException("Could not find factory for channel :" + channelId);
        }

        // Built with no route and with zero connect and read timeouts.
        TTransport transport = channelFactory.getTransport(
                new TransportOptions.Builder().connectTimeout(0).readTimeout(0).build());

        if(transport == null) {
            throw new TTransportException("Could not create transport for channel :" + channelId);
        }

        transport.open();
        String connInfo = null;
        try {
            connInfo = channelFactory.getLocalTransportConnInfo(transport);
        } finally {
            if (connInfo == null) {
                transport.close();
            }
        }

        if(connInfo == null) {
            throw new TTransportException("Could not create connection info for channel :" + channelId);
        }

        return new TTransportExtended(transport, channelId, connInfo);
    }


    /**
     * Gets an ordered set of external channel factories for creating a transport
     * to a device. The channel factories can be used to create a transport.
     *
     * @param destination
     *            the device to which the channel factory must talk.
     * @param excludedChannels
     *            the channels that cannot be used to get the transport.
     * @return an ordered collection of channel factories for talking to destination.
     */
    Set<TExternalCommunicationChannelFactory> getOrderedExternalChannelFactories(
            Device destination, Set<String> excludedChannels) {
        // TreeSet orders factories by their natural ordering, so they must implement Comparable,
        // and two factories that compare equal collapse into one entry. Callers take the first
        // element as the chosen channel.
        Set<TExternalCommunicationChannelFactory> channelFactories = new TreeSet<TExternalCommunicationChannelFactory>();
        if (destination == null || destination.getRoutesSize() == 0 ) {
            return channelFactories;
        }

        for (String channel : destination.getRoutes().keySet()) {
            TExternalCommunicationChannelFactory tempChannelFactory = getPlatformManager()
                    .getExternalChannel(channel);
            Log.debug(
                    TAG,
                    "Getting external transport for channel:" + channel
                            + ": Channel connected? :"
                            + (tempChannelFactory != null ? tempChannelFactory.isChannelReady() : false)
                            + ": ext channel :" + tempChannelFactory);
            if (isValidExternalChannel(destination, tempChannelFactory, excludedChannels)) {
                channelFactories.add(tempChannelFactory);
            }
        }
        return channelFactories;
    }

    /**
     * Creates an ordered set of the usable TInternalCommunicationChannelFactory.
     *
     * @param excludedChannels
     *            the channels that cannot be used to get the transport <br>
     * @return an ordered collection of channel factories.
     */
    Set<TInternalCommunicationChannelFactory> getOrderedInternalChannelFactories(
            Set<String> excludedChannels) {
        Set<TInternalCommunicationChannelFactory> orderedChannels = new TreeSet<TInternalCommunicationChannelFactory>();
        Collection<TInternalCommunicationChannelFactory> channels = getPlatformManager()
                .getAllInternalChannels();
        for (TInternalCommunicationChannelFactory channel : channels) {
            if (isValidInternalChannel(channel, excludedChannels)) {
                orderedChannels.add(channel);
            }
        }
        return orderedChannels;
    }

    PlatformManager getPlatformManager() {
        return PlatformManager.getPlatformManager();
    }

    @NotNull
    TTransport getTopLevelTransportForUnderlyingTransport(
            @NotNull TTransportExtended transportExt,
            @NotNull Description description,
            @Nullable String associatedId,
            @Nullable AuthToken authToken,
            @Nullable String callbackService,
            boolean isEncrypted,
            @NotNull String servicesHash,
            int connectionInfoVersion,
            @NotNull String connectionMetadata,
            @NotNull String deviceId,
            @NotNull String friendlyName,
            @NotNull String deviceType,
            @NotNull String accountHint,
            @NotNull String amazonDeviceType) {

        TTransport transport = transportExt.transport;
        // Already-layered or object-cache transports are returned unwrapped, so a second
        // TWhisperLinkTransport is never stacked on them.
        if (shouldWrapTransport(transport)) {
            transport = wrapTransportInWhisperLinkTransport(transportExt, associatedId,
                    description, authToken, callbackService, isEncrypted, servicesHash,
                    connectionInfoVersion, connectionMetadata, deviceId, friendlyName, deviceType, accountHint, amazonDeviceType);
        }

        return transport;
    }

    /**
     * Gets a transport to talk from local device to a device.
     *
     * @param deviceInfo
     *            the DeviceCallback to which the transport must be created.
     * @param timeout
     *            the timeout to use for the transport in millis.
     * @param sourceDeviceId
     *            the id of the source device.
     * @return a transport for communication with targetDevice based on deviceInfo.
     * @throws TTransportException
     */
    @Deprecated
    public TTransport getTransport(DeviceCallback deviceInfo, int timeout,
            String sourceDeviceId)
            throws TTransportException {
        return getTransport(deviceInfo, timeout, sourceDeviceId, null);
    }

    /**
     * Gets a transport to talk from local device to a device.
     *
     * @param deviceInfo
     *            the DeviceCallback to which the transport must be created.
     * @param timeout
     *            the timeout to use for the transport in millis.
     * @param sourceDeviceId
     *            the id of the source device.
     * @param excludedChannels
     *            the channels that cannot be used to get the transport.
     * @return a transport for communication with targetDevice based on deviceInfo.
     * @throws TTransportException
     * @Deprecated Please use the alternate getTransport() which returns TTransport and takes a ConnectionOptions object
     */
    @Deprecated
    public TTransport getTransport(DeviceCallback deviceInfo, int timeout,
            String sourceDeviceId, Set<String> excludedChannels)
            throws TTransportException {
        // deviceInfo.callbackService is used as the target service Description, and no
        // ConnectionOptions are passed, so readTimeout equals timeout.
        return getTransport(deviceInfo.device, deviceInfo.callbackService, deviceInfo.commChannelId,
                sourceDeviceId, timeout, null, excludedChannels);
    }

    /**
     * Gets a transport to talk from local device to a device.
     *
     * @param targetDevice
     *            the device to which the transport must be created.
     * @param targetService
     *            the description of the service the caller wants to talk to
     * @param commChannelId
     *            the communication channel to use, or null for any.
     * @param sourceDeviceId
     *            the id of the source device.
     * @param timeout
     *            the timeout to use for the transport in millis.
     * @param connectionOptions
     *            Specifies options for the connection.
     * @return a transport for communication with targetDevice.
     * @throws TTransportException
     */
    @Deprecated
    public TTransport getTransport(Device targetDevice, Description targetService, String commChannelId,
            String sourceDeviceId, int timeout, ConnectionOptions connectionOptions) throws TTransportException {
        return getTransport(targetDevice, targetService, commChannelId, sourceDeviceId, timeout, connectionOptions, null);
    }

    /**
     * Gets a transport to talk from local device to a device.
     *
     * @param targetDevice
     *            the device to which the transport must be created.
     *            This can be null for the local device.
     * @param targetService
     *            the description of the service the caller wants to talk to
     * @param commChannelId
     *            the communication channel to use, or null for any.
     * @param sourceDeviceId
     *            the id of the source device.
     * @param timeout
     *            the timeout to use for the transport in millis.
     * @param connectionOptions
     *            Specifies options for the connection, such as the read timeout
     *            and a requested data channel.
     * @param excludedChannels
     *            the channels that cannot be used to get the transport.
     * @return a transport for communication with targetDevice, or null if none can be created.
     * @throws TTransportException
     */
    @Nullable
    public TTransport getTransport(@Nullable Device targetDevice,
            @NotNull Description targetService, @Nullable String commChannelId,
            @Nullable String sourceDeviceId, int timeout,
            @Nullable ConnectionOptions connectionOptions, @Nullable Set<String> excludedChannels)
            throws TTransportException {
        int readTimeout;

        ConnectionInfo connectionInfo = null;
        Device deviceToUse = targetDevice;

        // Only a non-null, non-local target consults the Registrar. A null targetDevice is handled
        // as the local device.
        if (targetDevice != null && !WhisperLinkUtil.isLocalDevice(targetDevice)) {
            // trying to send a remote request
            // ask registrar if we have a more recent route for this device
            Connection<Registrar.Iface, Registrar.Client> connection = null;
            try {
                connection = WhisperLinkUtil.getRegistrarConnection();
                connectionInfo = connection.getClient().getConnectionInfo(targetDevice.getUuid());
            } catch (TException e) {
                // A failing Registrar call is not fatal. A ConnectionInfo is built from the local
                // device and the caller's device, and the Registrar connection is still closed in
                // finally.
                Log.error(TAG,
                        "Exception when trying to get ConnectionInfo from Registrar. Using the default device passed in. Exception :" + e.getMessage());
                connectionInfo = new ConnectionInfo();
                connectionInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
                connectionInfo.setDestination(targetDevice);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }

            /*
             * If the device found in Registrar has routes (including one for the
             * requested comm channel, if any), use it; otherwise use the target
             * device given to us.
             */
            Device connectionDevice = connectionInfo.getDestination();
            // && binds tighter than ||, so this reads: no Registrar device, or it has no routes,
            // or a channel was requested and it has no route for that channel. In any of those
            // cases the caller's device is kept. For example, a requested "inet" channel with a
            // Registrar device whose routes hold only "bt" keeps targetDevice.
            if (connectionDevice == null ||
                    connectionDevice.getRoutesSize() == 0 ||
                    !StringUtil.isEmpty(commChannelId) &&
                            !connectionDevice.getRoutes().containsKey(commChannelId)) {
                // use the given device if we got null, or if the device in the routes doesn't
                // have routes for the commchannel
                connectionInfo.setDestination(targetDevice);
            } else {
                // update the device to use for routing to the device we found with Registrar
                deviceToUse = connectionDevice;
            }
        } else {
            // trying to send to local device
            connectionInfo = new ConnectionInfo();
            connectionInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
            // Source and destination are the same local device object here.
            connectionInfo.setDestination(connectionInfo.getSource());
        }

        // Bridge services ignore commChannelId, sourceDeviceId and connectionOptions. deviceToUse
        // may be the Registrar's device or, for local calls, targetDevice itself, which can be
        // null.
        if (isBridgeService(targetService)) {
            // Transport required for Bridge Service
            Log.debug(TAG, String.format("Get transport for bridge service %s", targetService.getSid()));
            return getTransportForBridgeService(deviceToUse, targetService, timeout, excludedChannels);
        } else {
            // Transport required for standard service. Service can either be local or remote.
            if (connectionOptions != null) {
                readTimeout = connectionOptions.getReadTimeout();
            } else {
                readTimeout = timeout;
            }
            return getTransportForStandardService(connectionInfo, targetService, commChannelId, sourceDeviceId,
                    timeout, readTimeout, connectionOptions, excludedChannels);
        }
    }

    /*
     * Gets a transport on the given external channel to the route parsed from address.
     */
    public TTransport getTransport(String channelId, String address) throws TTransportException {
        TExternalCommunicationChannelFactory channelFactory = PlatformManager.getPlatformManager()
                .getExternalChannel(channelId);
        if(channelFactory == null) {
            throw new TTransportException("Could not find factory for channel :" + channelId);
        }
        Route route = channelFactory.parseRoute(address);
        Log.debug(TAG, "Route obtained from channel :" + channelId + " is :" + route);
        // The parsed route is used as it comes back from parseRoute, and both timeouts are zero
        // here as well.
        TTransport transport = channelFactory.getTransport(
                new TransportOptions.Builder().connInfo(route)
                .connectTimeout(0).readTimeout(0).build());
        if(transport == null) {
            throw new TTransportException("Could not create transport for channel :" + channelId);
        }
        return transport;
    }

    @Nullable
    private TTransport getTransportForStandardService(@Nullable ConnectionInfo connectionInfo,
            @NotNull Description targetService, @Nullable String commChannelId, @Nullable String sourceDeviceId,
            int timeout, int readTimeout, @Nullable ConnectionOptions connectionOptions, @Nullable Set<String> excludedChannels)
            throws TTransportException {
        boolean isSecure;
        AuthToken authToken = null;
        TTransportExtended transportExtended;
        String dataCommChannelId = null;

        Device destinationDevice = connectionInfo.getDestination();
        if (isLocalDevice(destinationDevice)) {
            Log.debug(TAG, String.format("Get transport for local device %s", targetService.getSid()));

            // Required connection is a local connection over internal channel
            isSecure = false;
            transportExtended = getInternalTransport(targetService, commChannelId,
                    timeout, excludedChannels);
        } else {
            Log.debug(TAG, String.format("Get transport for remote device %s", targetService.getSid()));

            // We are trying to send to a remote device over external channel
            isSecure = WhisperLinkUtil.connectionRequiresEncryption(targetService.security);
            transportExtended = getExternalTransport(destinationDevice, commChannelId, timeout,
                    readTimeout, isSecure, excludedChannels);
            if (transportExtended != null) {
                // The data channel id and token are looked up only once an external transport
                // exists. A null transportExtended returns null below without them.
                dataCommChannelId = extractAssociatedTransportId(connectionOptions);

                authToken = getAuthTokenIfNeeded(destinationDevice, targetService, transportExtended.transport);
            }
        }

        if (transportExtended == null) {
            return null;
        }

        // Wrap the underlying transport in a TWhisperLinkTransport
        String connectionMetaData = null;
        TExternalCommunicationChannelFactory channel = getPlatformManager().getExternalChannel(transportExtended.commID);
        Device sourceDevice = connectionInfo.getSource();
        // Metadata is set only when commID names an external channel and the source device has a
        // route on that same channel. Otherwise null is passed on.
        if (channel != null && sourceDevice != null && sourceDevice.getRoutesSize() > 0 && sourceDevice.getRoutes().containsKey(transportExtended.commID)) {
            connectionMetaData = channel.getConnectionMetadata(sourceDevice.getRoutes().get(transportExtended.commID));
        }

        // Arguments are positional. sourceDeviceId fills the callbackService parameter and
        // dataCommChannelId fills associatedId. Keep this order matched to
        // getTopLevelTransportForUnderlyingTransport and wrapTransportInWhisperLinkTransport
        // whenever either signature changes.
        return getTopLevelTransportForUnderlyingTransport(transportExtended,
                targetService, dataCommChannelId, authToken, sourceDeviceId, isSecure, connectionInfo.getSourceServicesHash(),
                connectionInfo.getConnectionInfoVersion(), connectionMetaData, sourceDevice.getUuid(), sourceDevice.getFriendlyName(),
                String.valueOf(sourceDevice.getDeviceType()), sourceDevice.getAccountHint(), WhisperLinkUtil.getAmazonDeviceType(sourceDevice));
    }

    @Nullable
    private TTransport getTransportForBridgeService(Device targetDevice,
            @NotNull Description targetService, int timeout, @Nullable Set<String> excludedChannels)
            throws TTransportException {
        // Bridge service. Create a connection to internal channel
        TTransport transport = null;
        TTransportExtended transportExtended = getInternalTransport(targetService, null, timeout,
                excludedChannels);
        if (transportExtended != null) {
            // Wrap the underlying transport in a Bridge transport
            transport = new TBridgeTransport(transportExtended.transport, targetDevice);
        }

        return transport;
    }

    private boolean isLocalDevice(@Nullable Device targetDevice) {
        // A null device counts as local, so a ConnectionInfo without a destination takes the
        // internal branch.
        return targetDevice == null || WhisperLinkUtil.isLocalDevice(targetDevice);
    }

    private boolean isBridgeService(@NotNull Description targetService) {
        // Both conditions are needed: REQUIRE_DEVICE in the flags and LOCAL in the access level.
        // Either one alone makes it a standard service.
        return ThriftEnumBitFieldUtil.contains(targetService.getFlags(), Flags.REQUIRE_DEVICE) &&
                ThriftEnumBitFieldUtil.contains(targetService.getAccessLevel(), AccessLevel.LOCAL);
    }

    private boolean shouldWrapTransport(@NotNull TTransport transport) {
        return !(transport instanceof TLayeredTransport) && !(transport instanceof TWpObjectCacheTransport);
    }

    private String getDefaultInternalChannel() {
        return PlatformManager.getPlatformManager().getDefaultInternalChannel();
    }

    private AuthToken getAuthTokenIfNeeded(Device endpoint, Description serviceDesc, TTransport transport) throws TTransportException  {
        boolean transportRequiresToken = TWhisperLinkTransport.isTransportAuthenticationSupported(transport);
        boolean deviceRequiresToken = WPDeviceUtil.requireTokenExchange(endpoint);

        AuthToken authToken;
        // The token is skipped only when the transport supports authentication and the device does
        // not require token exchange. The other three combinations all ask for a token, and
        // getAuthToken still returns null when the service needs no authentication.
        if (transportRequiresToken && !deviceRequiresToken) {
            authToken = null;
        } else {
            authToken = getAuthToken(endpoint, serviceDesc);
        }

        Log.debug(TAG, "getTransport: transport " + (transportRequiresToken ? "is" : "is not") +
                " auth supported; device " + (deviceRequiresToken ? "requires" : "does NOT require") +
                " token exchange: " + transport);

        return authToken;
    }

    /**
     * Gather the ChannelId of the external channel that should be associated with the
     * data connection being created.
     *
     * @param connectionOptions
     *            Specifies options for the connection, along with if a data channel is requested,
     *            and the filter used to locate the highest priority transport for that
     *            data connection
     * @return the ChannelId of the channel to associate with the control
     *            connection if it is found, null otherwise.
     */
    @Nullable
    private String extractAssociatedTransportId(@Nullable ConnectionOptions connectionOptions) {
        String associatedTransportId = null;
        // Null options, or no data channel requested, yield null, so the wrapper gets no
        // associated transport id.
        if (connectionOptions != null && connectionOptions.isDataChannelRequested()) {
            TransportFeatures.TransportFeaturesFilter dataTransportFilter = connectionOptions.getDataChannelFilter();
            TExternalCommunicationChannelFactory associatedFactory = getFilteredExternalChannelFactory(dataTransportFilter);
            Log.debug(TAG, "AssociatedFactory obtained :" + associatedFactory);
            if (associatedFactory != null) {
                associatedTransportId = associatedFactory.getCommunicationChannelId();
            }
            Log.debug(TAG, "Associated Id obtained :" + associatedTransportId);
        }
        return associatedTransportId;
    }


    /**
     * Filter the list of existing TExternalCommunicationChannelFactory's to find the
     * highest priority TExternalCommunicationChannelFactory satisfying the filter.
     *
     * @param dataTransportFilter
     *            Filter the transport features must satisfy.
     * @return a TExternalCommunicationChannelFactory if one satisfies the filter, null otherwise
     */
    private TExternalCommunicationChannelFactory getFilteredExternalChannelFactory(@Nullable TransportFeatures.TransportFeaturesFilter dataTransportFilter) {
        // Unlike getOrderedExternalChannelFactories, this ignores readiness, device routes and
        // excluded channels. Every registered external factory whose features satisfy the filter
        // is a candidate; null factories and null features are skipped.
        if (dataTransportFilter == null) {
            Log.info(TAG, "Filter is null");
            return null;
        }
        Set<TExternalCommunicationChannelFactory> factories = new TreeSet<TExternalCommunicationChannelFactory>();
        Collection<TExternalCommunicationChannelFactory> externalChannelFactories = PlatformManager.getPlatformManager()
                .getAllExternalChannels();

        for (TExternalCommunicationChannelFactory externalFactory : externalChannelFactories) {
            Log.info(TAG, "Looking at channel :" +
                    ((externalFactory != null) ? externalFactory.getCommunicationChannelId() : "No id"));
            if (externalFactory != null &&  externalFactory.getTransportFeatures() != null) {
                if (externalFactory.getTransportFeatures().satisfiesFilter(dataTransportFilter)) {
                    factories.add(externalFactory);
                }
            }
        }
        Log.debug(TAG, "Associated channels size=" + factories.size());
        // Returns the first element in the TreeSet's natural order, or null when nothing matched.
        return (factories.size() > 0) ? factories.iterator().next() : null;
    }

    /**
     * Checks whether the device has a route for the given channel.
     *
     * @param endpoint
     *            the device to check.
     * @param channelId
     *            the external channel ID to look for.
     * @return true if endpoint has a route for channelId.
     */
    private boolean isChannelAvailableInDevice(Device endpoint, String channelId) {
        if (endpoint != null && endpoint.getRoutesSize() != 0
                && endpoint.getRoutes().containsKey(channelId)) {
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    protected static AuthToken getAuthToken(Device endpoint, Description serviceDesc) throws TTransportException {
        return getAuthToken(endpoint, serviceDesc, false);
    }

    @Nullable
    private static AuthToken getAuthToken(Device endpoint, Description serviceDesc, boolean internalToken) throws TTransportException {
        AuthToken authToken = null;
        // Only services whose access level requires authentication talk to the auth service.
        // Otherwise null is returned without opening any connection.
        if (WhisperLinkUtil.serviceRequiresAuthentication(serviceDesc.accessLevel)) {
            Description description = new Description();
            description.sid = "amzn.auth.in";
            description.accessLevel = AccessLevel.ALL.getValue();
            // The token comes from the local "amzn.auth.in" service, described here with access
            // level ALL.
            Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> connection = new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(
                    WhisperLinkUtil.getLocalDevice(false), description,
                    new AuthDaemonInternal.Client.Factory());
            try {
                AuthDaemonInternal.Iface authService = connection.connect();
                // Internal-route tokens do not use endpoint, which getAuthTokenForInternalRoute
                // passes as null.
                if (internalToken) {
                    authToken = authService.getTokenForInternalRoute(serviceDesc);
                } else {
                    authToken = authService.getToken(serviceDesc, endpoint, false);
                }
                Log.debug(TAG, "Successfully gathered token: " + authToken);
            } catch (TException e) {
                // Any Thrift failure from the auth service becomes a TTransportException. The
                // connection is closed in finally either way.
                throw new TTransportException(e);
            } finally {
                connection.close();
            }
        }

        return authToken;
    }

    protected static AuthToken getAuthTokenForInternalRoute(Description serviceDesc) throws TTransportException {
        return TTransportManager.getAuthToken(null, serviceDesc, true /* internalToken */);
    }

    private boolean hasValidRoute(Device endpoint,
                                  TExternalCommunicationChannelFactory channel) {
        // Reached only through isValidExternalChannel from getOrderedExternalChannelFactories,
        // after getRoutesSize() != 0 was checked. A channel counts only if the endpoint has a
        // non-null route under that channel's id.
        return channel != null
                && endpoint.getRoutes().get(
                channel.getCommunicationChannelId()) != null;
    }

    private boolean isValidExternalChannel(Device endpoint,
                                           TExternalCommunicationChannelFactory channel, Set<String> excludedChannelFactories) {
        // An external channel is usable only when it is non-null, ready, not excluded, and routed
        // on the endpoint.
        return channel != null && channel.isChannelReady()
                && !isChannelExcluded(channel, excludedChannelFactories)
                && hasValidRoute(endpoint, channel);
    }

    private boolean isValidInternalChannel(TInternalCommunicationChannelFactory channelFactory, Set<String> excludedChannelFactories) {
        // Non-discoverable internal channels never appear in the ordered fallback.
        return channelFactory != null && channelFactory.isDiscoverable()
                && !isChannelExcluded(channelFactory, excludedChannelFactories);
    }

    private static boolean isChannelExcluded(
            TCommunicationChannelFactory channel,
            Set<String> excludedChannelFactories) {
        // A null exclusion set excludes nothing. Matching is by exact communication channel id.
        return excludedChannelFactories != null
                && excludedChannelFactories.contains(channel.getCommunicationChannelId());
    }

    private TWhisperLinkTransport wrapTransportInWhisperLinkTransport(@NotNull TTransportExtended transportExtended, @Nullable String associatedTransportId, @NotNull Description targetService,
                                                                      @Nullable AuthToken authToken, @Nullable String sourceDeviceId, boolean isSecure, @NotNull String sourcesHash, int connectionInfoVersion, @NotNull String connectionMetaData, @NotNull String deviceId, @NotNull String friendlyName, @NotNull String deviceType, @NotNull String accountHint, @NotNull String amazonDeviceType) {
        // TWhisperLinkTransport takes its arguments in a different order from this method's
        // parameters: deviceId, friendlyName and deviceType come before authToken, and accountHint
        // comes after connectionMetaData. Most of them are Strings, so a swap still compiles.
        return new TWhisperLinkTransport(transportExtended.transport,
                associatedTransportId,
                targetService,
                deviceId,
                friendlyName,
                deviceType, authToken, transportExtended.commID, sourceDeviceId, isSecure, sourcesHash, connectionInfoVersion, connectionMetaData, accountHint, amazonDeviceType);
    }

    /**
     * INSTANCE is built when this holder class is first initialized, which happens on the first
     * getInstance() call.
     */
    private static class SingletonHolder {
        private static final TTransportManager INSTANCE = new TTransportManager();

        public static TTransportManager getInstance() {
            return INSTANCE;
        }
    }
}
