package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.ConnectionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransport;

public class ConnectionV2<T> {

    /**
     * This is the total number of attempts on one channel, counting the first attempt. The count
     * starts over after failing over to another channel.
     */
    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;

    private static final String TAG = "ConnectionV2";
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = {
            "ETIMEDOUT",
            "EHOSTUNREACH",
            "ECONNREFUSED"
    };

    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";

    /**
     * Callback notified when an asynchronous connection attempt completes.
     */
    public interface ConnectCompleteHandler<T> {
        /**
         * Will be called with a valid service proxy (client) if connection succeeded
         */
        void connectSuccess(T client);

        /**
         * Will be called with errorCode if connection fails. AuthResultCode enum has details about
         * values.
         */
        void connectFail(int errorCode);
    }

    @Concurrency.GuardedBy("this")
    protected TTransport transport;
    @Concurrency.GuardedBy("this")
    protected T client;
    @Concurrency.GuardedBy("this")
    protected T dataChannelClient;
    @Concurrency.GuardedBy("this")
    protected Device device;
    @Concurrency.GuardedBy("this")
    protected Description service;
    @Concurrency.GuardedBy("this")
    protected String channel;
    protected Class<T> clientClass;
    @Concurrency.GuardedBy("this")
    protected TServiceClientFactory<? extends TServiceClient> factory;
    @Concurrency.GuardedBy("this")
    protected String protocol;
    private volatile long lastUsedTime;
    private volatile boolean isInUse = false;
    private int readTimeout;
    private int idleTimeout;
    private int reconnectTimeout;
    private ConnectionOptions reconnectOptions;
    private String serviceIdForMetrics;
    private List<String> limitToChannels;
    private Log.LogHandler.MetricEventHolder metricEventHolder;
    private EndpointSerializer endpointSerializer;

    public ConnectionV2(@NotNull Device device,
            @NotNull Description service,
            @NotNull Class<T> cls,
            List<String> limitToChannels,
            EndpointSerializer endpointSerializer) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }

        if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        }

        if (cls == null) {
            throw new IllegalArgumentException("Input client interface is null");
        }

        initialize(device, service, cls, limitToChannels, endpointSerializer);
    }

    private T createDataChannelClient(TWhisperLinkTransport whisperLinkTransport) {
        T dataChannelClient = null;
        TProtocol dataChannelProtocol = whisperLinkTransport.getAssociatedTransportProtocol();
        if (dataChannelProtocol != null) {
            // The data channel client is null when the transport has no associated protocol.
            dataChannelClient = (T) getFactory().getClient(dataChannelProtocol);
        }
        return dataChannelClient;
    }

    private synchronized T doConnect(String channel, boolean mayRetry, String protocol,
            int timeoutMillis, ConnectionOptions options) throws TException {
        // excludedChannels is created fresh for each public call. It collects every channel that
        // failed over, so each of them gets its own failure metric.
        Set<String> excludedChannels = new HashSet<>();
        try {
            Log.metric(metricEventHolder, "CONNECTION_ATTEMPTS_" + serviceIdForMetrics,
                    Log.LogHandler.Metrics.COUNTER, 1.0);
            T result = doConnect(channel, mayRetry, protocol, timeoutMillis, options,
                    excludedChannels);
            Log.metric(metricEventHolder,
                    String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceIdForMetrics, this.channel),
                    Log.LogHandler.Metrics.COUNTER, 1.0);
            return result;
        } catch (TException e) {
            if (!excludedChannels.isEmpty()) {
                for (String excludedChannel : excludedChannels) {
                    final String metricPrefix = String
                            .format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics,
                                    excludedChannel);
                    Log.metric(metricEventHolder, metricPrefix, Log.LogHandler.Metrics.COUNTER, 1.0);
                }
            }
            // Log Failure Metrics
            Log.metric(metricEventHolder,
                    String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics, this.channel),
                    Log.LogHandler.Metrics.COUNTER, 1.0);
            throw e;
        } finally {
            // flush events from the holder
            Log.metric(metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0.0);
        }
    }

    private synchronized void doConnect(final ConnectCompleteHandler<T> connectCompleteHandler,
            String channel, boolean mayRetry, String protocol, int timeoutMillis)
            throws TException {
        if (connectCompleteHandler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        }

        try {
            doConnect(channel, mayRetry, protocol, timeoutMillis, null);
        } catch (WPTException e) {
            connectCompleteHandler
                    .connectFail(AuthResultCode.UNKNOWN_FAILURE.getValue());
            return;
        }

        connectCompleteHandler.connectSuccess(client);
    }

    private T getClientFromObjectCachedTransport() {
        if (transport instanceof TWpObjectCacheTransport) {
            client = (T) TWpObjectCacheTransport
                    .getProcessor(((TWpObjectCacheTransport) transport).getService());
            if (client == null) {
                Log.metric(metricEventHolder, String
                                .format("%s%s_%s", Log.CLIENT_TWPOCTRANSPORT_ERROR, serviceIdForMetrics,
                                        this.channel),
                        Log.LogHandler.Metrics.COUNTER, 1.0);
                Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: "
                        + ((TWpObjectCacheTransport) transport).getService());
            }
        }
        return client;
    }

    private String getCommunicationChannel(ConnectionParams connectionParams,
            Set<String> excludedChannels) {
        TCommunicationChannelFactory CCFactory = getTTransportManager()
                .getCommunicationChannelFactory(
                        connectionParams.getDevice(),
                        connectionParams.getService(),
                        connectionParams.getChannel(),
                        excludedChannels);

        return CCFactory == null ? null : CCFactory.getCommunicationChannelId();
    }

    // Current device could be null if it is no longer in the registrar
    private Device getCurrentDevice(Device initialDevice, String sid) {
        if (initialDevice != null) {
            String uuid = initialDevice.getUuid();
            Device d = getDeviceFromRegistrar(uuid);
            if (d == null || d.getRoutesSize() == 0) {
                return null;
            }

            if (StringUtil.isEmpty(sid) || d.getRoutes().containsKey(sid)) {
                return d;
            }
        }

        return null;
    }

    private String getNextSupportedProtocol(String headers) {
        if (StringUtil.isEmpty(headers)) {
            return null;
        }

        String[] protocols = headers.split(",");

        for (String p : protocols) {
            p = p.trim();
            if (isProtocolSupported(p) && !p.equals(protocol)) {
                return p;
            }
        }

        return null;
    }

    private TTransport getTransport(ConnectionParams connectionParams,
            String protocol, int timeoutMillis, Set<String> excludedChannels)
            throws TTransportException {
        TTransport transport = getTTransportManager()
                .getTransport(connectionParams.getDevice(),
                        connectionParams.getService(),
                        connectionParams.getChannel(),
                        protocol, timeoutMillis, connectionParams.getOptions(),
                        excludedChannels);
        return transport;
    }

    private boolean hasPreDefinedExternalChannel(String externalChannel) {
        return !StringUtil.isEmpty(externalChannel);
    }

    private void initialize(@Nullable Device device,
            @NotNull Description service,
            @NotNull Class<T> clientClass,
            List<String> limitToChannels, EndpointSerializer endpointSerializer) {
        this.client = null;
        this.transport = null;
        this.clientClass = clientClass;
        this.factory = ClientFactory.createClientFactory(clientClass);
        // A local device is stored as null. Every later check treats a null device as a connection
        // to the local device.
        this.device = device == null || WhisperLinkUtil.isLocalDevice(device) ? null : device;
        this.service = service;
        // An empty list is stored as null. A non-empty list is copied, so later changes to the
        // caller's list have no effect.
        this.limitToChannels =
                limitToChannels == null || limitToChannels.isEmpty() ? null : new ArrayList<>(
                        limitToChannels);
        // Metrics for callbacks are keyed by the app id, because a callback is not identified by a
        // service id here.
        this.serviceIdForMetrics =
                WhisperLinkUtil.isCallback(service) ? PlatformManager.getPlatformManager()
                        .getAppId() : service.getSid();
        this.endpointSerializer = endpointSerializer;
        this.metricEventHolder = Log.createMetricEventHolder();
    }

    private boolean isDeviceUnreachable(Exception e) {
        String message = e.getMessage();
        if (message != null) {
            for (String errorCode : DEVICE_UNREACHABLE_ERROR_CODES) {
                // The match is a substring search in the exception message. The first listed code
                // found decides the metric name.
                if (message.contains(errorCode)) {
                    Log.warning(TAG,
                            "Could not reach service :"
                                    + service
                                    + ", on device :"
                                    + WhisperLinkUtil.getFormattedDeviceUuid(device)
                                    + ". Error code :"
                                    + errorCode
                                    + ". Message :" + message);
                    Log.metric(metricEventHolder, String.format("%s%s_%s_%s",
                            "CLIENT_WPTE_ERROR_CODE_", errorCode, serviceIdForMetrics, this.channel),
                            Log.LogHandler.Metrics.COUNTER, 1.0);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isRouteUnavailable(Exception e) {
        if (e instanceof WPTException) {
            int errorCode = ((WPTException) e).getType();

            // Type 1 marks a missing route to the service.
            if (errorCode == 1) {
                Log.warning(TAG, "No route to service :"
                        + service
                        + ": on device :"
                        + WhisperLinkUtil.getFormattedDeviceUuid(device));
                return true;
            }
        }

        return false;
    }

    private void printTransportInfo() {
        if (transport instanceof TWhisperLinkTransport) {
            // Log which connection is being closed
            TWhisperLinkTransport t = (TWhisperLinkTransport) transport;
            Log.info(TAG, String.format(
                    "Closing connection " + "to Service: %s on Device: %s Connection Id: %s Channel: %s",
                    t.getService(), t.getUUID(), t.getConnectionIdentifier(), t.getChannel()));
        }
    }

    private void setUnderlyingPublicKey(TWhisperLinkTransport whisperLinkTransport)
            throws TTransportException {
        if (service != null && WhisperLinkUtil.connectionRequiresEncryption(service.security)) {
            whisperLinkTransport.setPublicKeys();
        }
    }

    private void throwIfNoMoreRetryAllowed(boolean performRetry, int transportTriesCount,
            RetryableException re) throws WPTException {
        Log.info(TAG, "Attempts per channel :"
                + transportTriesCount + ": channel :" + channel + ": should Retry :" + performRetry);
        if (!performRetry || transportTriesCount >= MAX_ATTEMPTS_PER_TRANSPORT) {
            throw new WPTException(-1, re.getUnderlyingException());
        }
    }

    // Only error types 2 and 1012 allow failing over to another channel.
    boolean canRecoverOnDifferentTransport(WPTException e) {
        int errorCode = e.getType();
        return (errorCode == 2) || (errorCode == 1012);
    }

    public synchronized void checkAndAutoClose() {
        Log.debug(TAG, "checkAndAutoClose checking connection, current time:"
                + System.currentTimeMillis()
                + "; lastUsedTime:" + lastUsedTime
                + "; idleTimeout:" + idleTimeout);

        // The connection closes only when nobody holds it and the idle time has passed. For
        // example, with lastUsedTime 10000 and idleTimeout 30000, it closes after 40000.
        // lastUsedTime stays 0 until the connection is first released by setInUse(false).
        if (!isInUse && System.currentTimeMillis() > lastUsedTime + idleTimeout) {
            close();
        }
    }

    public synchronized void close() {
        if (transport != null) {
            printTransportInfo();
            transport.close();
        }
        // Tracking stops even when no transport was ever created.
        ConnectionManager.getInstance().stopTracking(this);
    }

    /**
     * Opens a connection to the current service
     *
     * @return A generated client for the provided interface.
     */
    public synchronized T connect() throws TException {
        return doConnect(null, true, null, -1, null);
    }

    /**
     * Opens a connection to the current service using the supplied timeout in milliseconds.
     *
     * @return A generated client for the provided interface.
     */
    public synchronized T connect(int readTimeoutMillis) throws TException {
        return doConnect(null, true, null, readTimeoutMillis, null);
    }

    /**
     * Opens a connection to the current service using the supplied options.
     *
     * @param options The options to use when opening the connection.
     * @return A generated client for the provided interface.
     */
    public synchronized T connect(ConnectionOptions options) {
        return connect(options, -1);
    }

    /**
     * Opens a connection to the current service using the supplied options.
     *
     * @param options   The options to use when opening the connection.
     * @param timeoutMS The timeout to use when opening the connection.
     * @return A generated client for the provided interface.
     */
    public synchronized T connect(ConnectionOptions options, int timeoutMS) {
        try {
            // In FILTERED_CHANNELS mode each allowed channel is tried in list order, and the first
            // success is returned. Each channel is passed as a fixed external channel, so
            // doConnect does not fail over inside one try. Moving to the next channel happens only
            // in this loop.
            if (options != null
                    && "FILTERED_CHANNELS".equals(options.getCommunicationChannels())
                    && null != limitToChannels && !limitToChannels.isEmpty()) {
                // loop through all the channels to find one valid connection
                T result = null;
                TException lastException = null;
                for (String channel : limitToChannels) {
                    String errorChannel = channel;
                    try {
                        result = doConnect(channel, true, null, timeoutMS, options);
                        return result;
                    } catch (TException e) {
                        lastException = e;
                        // continue to next channel
                        Log.warning(TAG, String.format("Connection with %s fails", errorChannel), e);
                    }
                }

                if (lastException != null) {
                    throw lastException;
                } else {
                    throw new TException("Cannot make connection");
                }
            } else {
                return doConnect(null, true, null, timeoutMS, options);
            }
        } catch (Throwable t) {
            // This rethrows TException from a method that does not declare it, so callers still
            // get the original exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * Opens a connection to the current service on the supplied channel.
     *
     * @param channel The external channel to open the connection on.
     * @return A generated client for the provided interface.
     */
    public synchronized T connect(String channel) throws TException {
        return connect(channel, null, -1);
    }

    /**
     * Opens a connection to the current service on the supplied channel using the supplied protocol.
     *
     * @param channel      The external channel to open the connection on.
     * @param protocol     The protocol to use when opening the connection.
     * @param timeoutMilis The timeout to use when opening the connection in milliseconds.
     * @return A generated client for the provided interface.
     */
    public synchronized T connect(String channel, String protocol, int timeoutMilis)
            throws TException {
        return doConnect(channel, true, protocol, timeoutMilis, null);
    }

    /**
     * Opens a connection to the current service against default channel.
     *
     * @param connectCompleteHandler A complete callback to be notified when the connection is open.
     */
    public synchronized void connect(final ConnectCompleteHandler<T> connectCompleteHandler)
            throws TException {
        doConnect(connectCompleteHandler, null, true, null, -1);
        return;
    }

    /**
     * @param extChannel The external channel to open the connection on.
     * @deprecated External Channel has been deprecated.
     */
    @Deprecated
    public synchronized void connect(final ConnectCompleteHandler<T> connectCompleteHandler,
            String extChannel) throws TException {
        doConnect(connectCompleteHandler, extChannel, true, null, -1);
        return;
    }

    /**
     * Opens a connection to the current service on the default channel on a new thread.
     *
     * @param connectCompleteHandler A complete callback to be notified when the connection is open.
     */
    public void connectAsync(final ConnectCompleteHandler<T> connectCompleteHandler) {
        connectAsync(connectCompleteHandler, null);
        return;
    }

    /**
     * Opens a connection to the current service on the supplied channel on a new thread.
     *
     * @param connectCompleteHandler A complete callback to be notified when the connection is open.
     * @param channel                The channel to use when opening the connection.
     */
    public void connectAsync(final ConnectCompleteHandler<T> connectCompleteHandler,
            final String channel) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // A TException that escapes doConnect ends the thread without calling the
                    // handler.
                    doConnect(connectCompleteHandler, channel, true, null, -1);
                } catch (TException e) {
                    return;
                }
            }
        };

        // Each call starts a new thread. The connection work holds this object's lock on that
        // thread.
        new Thread(r).start();
        return;
    }

    /**
     * Connects to the service, retrying on the same channel or failing over to another channel
     * when possible. It also checks if the service need to negotiate the protocol before
     * connecting.
     *
     * @param extChannel       to be used for connecting
     * @param mayRetry         to know if the service has to be retried in case of auth failure
     * @param protocol         to be used for connect
     * @param timeoutMillis     to be used for reconnect
     * @param options          to be used for connect and reconnect
     * @param excludedChannels channel that should not be chosen
     * @return returns the connected client
     */
    synchronized T doConnect(String extChannel, boolean mayRetry, String protocol,
            int timeoutMillis, ConnectionOptions options, Set<String> excludedChannels)
            throws WPTException {
        RetryableException re = null;
        WPTException we;
        // transport specific retries
        int transportTriesCount = 0;
        // Set once connected so the connection is not closed
        boolean shouldKeepOpen = false;

        // The timeout and options are saved before the early return so that reconnect() reuses the
        // values from the latest connect call.
        reconnectTimeout = timeoutMillis;
        reconnectOptions = options;
        // An existing client is returned without a new connection while its transport is open.
        // Because isClosed() is false when transport is null, a client with no transport is also
        // returned as is.
        if (client != null && !isClosed()) {
            return client;
        }

        this.protocol = protocol;

        while (true) {
            Log.debug(TAG, "Connection Attempt #:" + transportTriesCount
                    + ": Excluded transports :" + excludedChannels);
            try {
                if (transportTriesCount > 0 && re != null) {
                    // After first call to doConnect, any re would exist only for immediate re try.
                    // If a retry is not possible, throw appropriate
                    // WPTException containing response code (if re existed) or throw the exception
                    // that forced connectOnce to be retried
                    throwIfNoMoreRetryAllowed(mayRetry, transportTriesCount, re);
                }

                client = doConnectOnce(extChannel, this.protocol, timeoutMillis, options,
                        excludedChannels);
                shouldKeepOpen = true;
                ConnectionManager.getInstance().startTracking(this, options);
                return client;
            } catch (RetryableException e) {
                re = e;
                if (re.getUnderlyingException() instanceof WPTException) {
                    we = re.getUnderlyingException();
                    Log.metric(metricEventHolder, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                            we.getType(), serviceIdForMetrics, this.channel),
                            Log.LogHandler.Metrics.COUNTER, 1.0);
                }
            } catch (WPTException e) {
                we = e;
                Log.metric(metricEventHolder, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                        we.getType(), serviceIdForMetrics, this.channel),
                        Log.LogHandler.Metrics.COUNTER, 1.0);

                if (isSocketTimeout(we)) {
                    Log.metric(metricEventHolder, String
                                    .format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", 1007,
                                            serviceIdForMetrics, this.channel),
                            Log.LogHandler.Metrics.COUNTER, 1.0);
                }

                Log.warning(TAG, "Exception in connection." + " Exception code :" + we.getType());
                // Failover happens only when no external channel was fixed by the caller and the
                // error type is 2 or 1012. Any other WPTException ends the loop and reaches the
                // caller.
                if (hasPreDefinedExternalChannel(extChannel) || !canRecoverOnDifferentTransport(
                        we)) {
                    throw we;
                } else {
                    Log.info(TAG, "Excluded transport :" + channel);
                    Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_",
                            serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0);
                    // getChannel() returns the channel that the failed doConnectOnce just chose.
                    // Adding it here makes the transport manager pick a different channel on the
                    // next pass. The outer doConnect later reports a failure metric for each
                    // channel in this set.
                    excludedChannels.add(getChannel());
                    // Resetting the count gives the next channel its own two attempts. The old
                    // RetryableException stays in re, but the top-of-loop check is skipped while
                    // the count is 0.
                    transportTriesCount = 0;
                    continue;
                }
            } finally {
                // Every failed attempt closes the transport and stops tracking before the next try
                // or the throw, so a half-opened transport never outlives the attempt.
                // shouldKeepOpen is set only after doConnectOnce returns a client.
                if (!shouldKeepOpen) {
                    close();
                }
            }
            // Only a RetryableException reaches this increment, because the WPTException branch
            // either rethrows or continues. With MAX_ATTEMPTS_PER_TRANSPORT at 2, a channel gets
            // its first attempt at count 0 and one retry at count 1. A second RetryableException
            // raises the count to 2, and the check at the top of the loop then throws.
            transportTriesCount++;
        }
    }

    /**
     * This method attempt to connect to service with provided protocol. There would be single
     * attempt to connect and result would be successful client or a wrapped exception. Caller of
     * this method would take responsibility of retrying connection in right channel if necessary
     * using {@link #canRecoverOnDifferentTransport(WPTException)} method.
     *
     * @param extChannel The external channel.
     * @return A generated client for the provided interface.
     */
    synchronized T doConnectOnce(String extChannel, String protocol, int timeoutMillis,
            ConnectionOptions options, Set<String> excludedChannels) throws WPTException {
        Log.debug(TAG, "doConnectOnce, device=" + WhisperLinkUtil
                .getFormattedDeviceUuidAndRoutes(device) + ", service="
                + service + ", protocol=" + protocol + ", channel=" + extChannel);

        try {
            // Without options the timeouts from the previous connect stay in effect.
            if (options != null) {
                readTimeout = options.getReadTimeout();
                idleTimeout = options.getIdleTimeout();
            }

            ConnectionParams connectionParams = getConnectionParams(extChannel, options);

            channel = getCommunicationChannel(connectionParams, excludedChannels);

            // A null transport is reported as type 1, the same type used for an unavailable route.
            transport = getTransport(connectionParams, protocol, timeoutMillis, excludedChannels);
            // Transport creation returned with null without any errors. This is not expected to
            // happen, just adding this code to avoid a potential null reference.
            if (transport == null) {
                throw new WPTException(1);
            }

            // Reuse the processor of an object cache transport as the client when available.
            if (client == null) {
                client = getClientFromObjectCachedTransport();
                if (client != null) {
                    return client;
                }
            }
            Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_",
                    serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.START_TIMER, 0.0);
            transport.open();

            if (transport instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport) transport;

                // On a reconnect the existing client is rebound to the new transport's protocol
                // instead of being replaced. Callers that hold the earlier client reference keep a
                // working client.
                if (client == null) {
                    client = (T) getFactory().getClient(whisperLinkTransport.getClientProtocol());
                } else {
                    ((ClientFactory.Client) client).setClientProtocol_(clientClass,
                            whisperLinkTransport.getClientProtocol(),
                            whisperLinkTransport.getClientProtocol());
                }
                dataChannelClient = createDataChannelClient(whisperLinkTransport);
                // Public keys are set only after open() and only when the service's security
                // requires encryption.
                setUnderlyingPublicKey(whisperLinkTransport);
            } else {
                if (client == null) {
                    client = (T) getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(transport));
                } else {
                    ((ClientFactory.Client) client).setClientProtocol_(clientClass,
                            WhisperLinkUtil.getDefaultProtocol(transport),
                            WhisperLinkUtil.getDefaultProtocol(transport));
                }
            }
            Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_",
                    serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.STOP_TIMER, 0.0);
        } catch (Exception ex) {
            Log.debug(TAG, "Exception in connection: " + ex.getMessage(), ex);
            // The setup timer is removed and not stopped, so failed attempts add no setup time.
            Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_",
                    serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.REMOVE_TIMER, 0.0);

            // Check if this is a network error
            throwIfNetworkError(ex);

            throwUsingResponseCode(transport, protocol, ex);
            throw new WPTException(-1,
                    "Unknown error, can't create a valid client in connection");
        }

        if (client == null) {
            throw new WPTException(-1, "Connection client is null");
        }

        return client;
    }

    public synchronized String getChannel() {
        return channel;
    }

    /**
     * Returns the client that is used for communicating with this connection
     *
     * @return The client that is used for communicating with this connection
     */
    public synchronized T getClient() {
        return client;
    }

    synchronized ConnectionParams getConnectionParams(String extChannel,
            ConnectionOptions options) {
        if (WhisperLinkUtil.isCallback(service) && options != null) {
            // Callbacks only carry the read and idle timeouts
            options = new ConnectionOptions.Builder()
                    .readTimeout(options.getReadTimeout())
                    .idleTimeout(options.getIdleTimeout()).build();
        }
        return new ConnectionParams(device, service, extChannel, options);
    }

    // Returns a client created from the transport's associated data channel protocol, or null if
    // the transport has none.
    public synchronized T getDataChannelClient() {
        return dataChannelClient;
    }

    public synchronized Device getDevice() {
        // Callers get a copy, so changing it does not alter the device this connection uses.
        return device == null ? null : device.deepCopy();
    }

    Device getDeviceFromRegistrar(String uuid) {
        return WhisperLinkUtil.getDevice(uuid);
    }

    public EndpointSerializer getEndpointSerializer() {
        return endpointSerializer;
    }

    synchronized TServiceClientFactory<? extends TServiceClient> getFactory() {
        return factory;
    }

    int getResponseCode(TWhisperLinkTransport transport) {
        int responseCode = -1;

        try {
            responseCode = transport.getResponseCode();
            Log.debug(TAG, "Error code obtained from response :" + responseCode);
        } catch (TTransportException wte) {
            Log.debug(TAG, "ErrorType: " + wte.getType() + " " + wte);
        }

        if (responseCode == -1) {
            Log.error(TAG, "Could not get response code for connection failure to :"
                    + service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(device));
        }

        return responseCode;
    }

    TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        if (!(transport instanceof TWhisperLinkTransport)) {
            // This also throws when no transport has been created yet.
            throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
        }

        return (TWhisperLinkTransport) transport;
    }

    public synchronized void handleSystemTimeChange() {
        // Resetting to the current time keeps a jump in the wall clock from closing the connection
        // early or keeping it open too long.
        lastUsedTime = System.currentTimeMillis();
    }

    boolean isCallbackUnreachableForLocalConnection(Exception e) {
        if (e instanceof TTransportException) {
            String message = e.getMessage();

            if (WhisperLinkUtil.isCallback(service) && (device == null
                    || WhisperLinkUtil.isLocalDevice(device))) {
                if (message != null && message.contains(SOCKET_CONNECTION_REFUSED)) {
                    return true;
                }
            }
        }

        return false;
    }

    public synchronized boolean isClosed() {
        // This returns false when no transport exists yet, so "not closed" does not mean
        // "connected".
        return transport != null && !transport.isOpen();
    }

    boolean isProtocolSupported(String protocol) {
        return WhisperLinkUtil.isProtocolSupported(protocol);
    }

    synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport transport,

            String savedProtocol, int responseCode) throws TTransportException {
        boolean performRetry = false;

        switch (responseCode) {
            // A 401 retry clears the stored tokens for the remote device. For a local connection
            // the device is null, so there is nothing to revoke and no retry happens.
            case 401: {
                Log.info(TAG, "Unable to authenticate with other device, "
                        + "clearing tokens and retrying (once).");

                if (device == null) {
                    return performRetry;
                }

                revokeAuthenticationToken(device);
                performRetry = true;
                break;
            }
            case 501: {
                // The header holds a comma separated list of protocols. The first supported entry
                // that differs from the current protocol is picked, so the retry never repeats the
                // protocol that was rejected.
                String supportedHeaders = transport.getResponse("x-amzn-avail-prots");

                Log.info(TAG, "supported headers :" + supportedHeaders);

                String supportedProtocol = getNextSupportedProtocol(supportedHeaders);
                if (StringUtil.isEmpty(supportedProtocol)) {
                    return performRetry;
                }
                Log.info(TAG, "Specified protocol " + savedProtocol
                        + " is not supported, attempting connection"
                        + " again with new protocol: " + supportedProtocol);

                // persist protocol
                protocol = supportedProtocol;
                performRetry = true;

                break;
            }
            case 505: {
                if (device != null) {
                    Log.info(TAG,
                            "Service requires symmetric discovery but the "
                                    + "local device is unknown on destination device");
                    // A retry is allowed only if the service exchange with the remote device
                    // succeeds.
                    if (ConnectionUtil.exchangeServices(device, getChannel())) {
                        performRetry = true;
                    }
                }
                // falls through to log the code as well
            }
            default: {
                Log.debug(TAG, "Error code is not recognized, code=" + responseCode);
            }
        }
        return performRetry;
    }

    boolean isSocketExceptionForLocalConnection(Exception ex) {
        if ((device == null || WhisperLinkUtil.isLocalDevice(device))
                && (ex instanceof TTransportException)) {
            return true;
        }

        return false;
    }

    boolean isSocketExceptionForRemoteConnection(Exception ex) {
        if ((ex instanceof TTransportException) && device != null && !WhisperLinkUtil
                .isLocalDevice(device)) {
            int errorType = ((TTransportException) ex).getType();

            if (errorType == 1
                    || errorType == 3) {
                return true;
            }
        }

        return false;
    }

    boolean isSocketTimeout(Exception e) {
        String message = e.getMessage();

        if (!StringUtil.isEmpty(message)) {
            return message.contains(SOCKET_TIMEOUT_EXCEPTION);
        }

        return false;
    }

    // This is used to reconnect using the previously used connection options and timeout.
    public synchronized void reconnect() throws TException {
        // Both a transport and a client must exist, so reconnect works only after an earlier
        // successful connect. If the transport is still open, connect returns the existing client.
        if (transport == null) {
            throw new TException("reconnect without a valid transport");
        }

        if (client == null) {
            throw new WPTException(-1, "Connection client is null");
        }

        connect(reconnectOptions, reconnectTimeout);
        ConnectionManager.getInstance().startTracking(this, reconnectOptions);
    }

    void revokeAuthenticationToken(Device device) throws TTransportException {
        WhisperLinkUtil.revokeAuthenticationTokens(device);
    }

    synchronized void setDevice(Device device) {
        this.device = device;
    }

    public synchronized void setInUse(boolean isInUse) {
        boolean wasInUse = this.isInUse;
        this.isInUse = isInUse;
        // The idle clock starts only when the connection moves from in use to free. Repeated calls
        // with false do not push the deadline back.
        if (wasInUse && !isInUse) {
            this.lastUsedTime = System.currentTimeMillis();
        }
    }

    synchronized void setTransport(TTransport transport) {
        this.transport = transport;
    }

    void throwIfNetworkError(Exception ex) throws WPTException {
        // The order of these checks decides the error type. A local TTransportException whose
        // message contains ECONNREFUSED becomes type 2 before the local socket check is reached.
        // Only types 2 and 1012 let doConnect fail over to another channel.
        if (isRouteUnavailable(ex)) {
            throw new WPTException(1, ex);
        } else if (isDeviceUnreachable(ex)) {
            throw new WPTException(2, ex);
        } else if (isSocketExceptionForLocalConnection(ex)) {
            // Connection refused by a local callback
            if (isCallbackUnreachableForLocalConnection(ex)) {
                // A refused connection to a callback on the local device gets type 1006. Any other
                // local transport exception gets 1011.
                throw new WPTException(1006, ex);
            }

            throw new WPTException(1011, ex);
        } else if (isSocketExceptionForRemoteConnection(ex)) {
            // A remote TTransportException becomes 1012 only for transport types 1 and 3. Other
            // types fall through, and the caller maps them by response code.
            throw new WPTException(1012, ex);
        }
    }

    void throwUsingResponseCode(TTransport transport, String protocol, Exception ex) {
        try {
            if (transport instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport wp = (TWhisperLinkTransport) transport;

                int responseCode = getResponseCode(wp);
                // throwWPTException always throws, so a missing response code never reaches the
                // mapping below.
                if (responseCode == -1) {
                    throwWPTException(ex);
                }

                WPTException wpte = TWhisperLinkTransport.getWPTExceptionByErrorCode(responseCode);

                boolean performRetry = isRetryNeededAndSleepIfBusy(wp, protocol, responseCode);

                Log.debug(TAG, "Error code obtained from response=" + responseCode + ", performRetry="
                        + performRetry);

                // A RetryableException tells doConnect to try the same channel again. Otherwise
                // the WPTException mapped from the response code is thrown, and it may still
                // trigger failover.
                if (performRetry) {
                    throw new RetryableException("Connection retry is possible", wpte);
                } else {
                    throw wpte;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    void throwWPTException(Exception e) {
        try {
            if (e instanceof WPTException) {
                WPTException wptException = (WPTException) e;

                // An existing WPTException keeps its type unless that type is 0. Every other case
                // is wrapped with type -1.
                if (wptException.getType() != 0) {
                    throw wptException;
                }
            }

            throw new WPTException(-1, e);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The unchecked cast is erased at runtime, so checked exceptions such as TException pass
        // through methods that do not declare them. The return type lets callers write "throw
        // sneakyThrow(t)", but this method never returns.
        throw (E) thrown;
    }

    // This class holds all information that is necessary for creating a connection to a service
    // and is for internal use only.
    static final class ConnectionParams {
        private final Device device;
        private final Description service;
        private final String channel;
        private final ConnectionOptions options;

        public ConnectionParams(@Nullable Device d,
                @NotNull Description service,
                @Nullable String channel,
                @Nullable ConnectionOptions options) {
            this.device = d;
            this.service = service;
            this.channel = channel;
            this.options = options;
        }

        public String getChannel() {
            return channel;
        }

        public Device getDevice() {
            return device;
        }

        public ConnectionOptions getOptions() {
            return options;
        }

        public Description getService() {
            return service;
        }
    }
}
