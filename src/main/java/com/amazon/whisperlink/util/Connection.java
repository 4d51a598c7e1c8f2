/*
 * Opens and holds one Thrift client for a service, on a remote device or locally, by asking
 * TTransportManager for a transport over a chosen communication channel, opening it and building
 * the client from the supplied factory. The public connect methods lead into a metrics wrapper
 * around a retry loop, and that loop calls a single-attempt method. The single attempt turns any
 * failure into a WPTException type based on the message text, the exception kind or the
 * transport's response code. Some response codes ask for another attempt on the same channel,
 * while certain network error types make the loop exclude the failed channel and try another. The
 * client, transport, protocol and current channel are shared across these calls under the instance
 * lock, and close() clears them so a later connect builds afresh.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransport;

/**
 * N is the client type handed back to callers, cast from what the factory builds, and T is the
 * factory's TServiceClient type. After a successful connect the client is cached, and every
 * connect call returns that same client until close() is called.
 */
@SuppressWarnings("deprecation")
public class Connection<N, T extends TServiceClient> {
    private static final String TAG = "Connection";
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    /**
     * Counts attempts on one channel that end in a RetryableException; the counter goes back to
     * zero when the loop fails over to another channel.
     */
    private final static int MAX_ATTEMPTS_PER_TRANSPORT = 2;
    /**
     * Matched as a substring of a TTransportException message, to tell a refused local callback
     * apart from other local socket failures.
     */
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
    /**
     * Any of these substrings in an exception message makes throwIfNetworkError raise type 2,
     * which canRecoverOnDifferentTransport accepts for failover.
     */
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = {"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};

    @Concurrency.GuardedBy("this")
    protected TServiceClientFactory<T> factory;

    @Concurrency.GuardedBy("this") protected Device device;

    @Concurrency.GuardedBy("this") protected Description service;

    @Concurrency.GuardedBy("this") protected N client;

    @Concurrency.GuardedBy("this") protected N dataChannelClient;

    @Concurrency.GuardedBy("this") protected TTransport transport;

    /**
     * Protocol requested for the current connect; a 501 response can replace it with the next
     * supported one from the server's list before the retry reads it again.
     */
    @Concurrency.GuardedBy("this") protected String protocol;

    /**
     * Channel id picked by the latest attempt; used as a metric name suffix and added to the
     * excluded set when failing over.
     */
    @Concurrency.GuardedBy("this") protected String channel;

    @Deprecated protected DeviceCallback callback;

    /**
     * Either null or a non-empty private copy of the constructor's list; it is read only when the
     * options ask for FILTERED_CHANNELS.
     */
    private List<String> limitToChannels;

    /**
     * App id for callback services, otherwise the service id; it appears in every metric name.
     */
    private String serviceIdForMetrics;
    private Log.LogHandler.MetricEventHolder metricEventHolder;

    /**
     * ConnectionParams class to keep the connection params
     */
    static final class ConnectionParams {
        private final Device device;
        private final Description service;
        private final String channel;
        private final ConnectionOptions options;

        /**
         * Immutable snapshot of the target passed to TTransportManager; getConnectionParams has
         * already set options to null for callback services.
         */
        public ConnectionParams(@Nullable Device device,
                                @NotNull Description service,
                                @Nullable String channel,
                                @Nullable ConnectionOptions options) {
            this.device = device;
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

    /**
     * Delegates with no channel list, so FILTERED_CHANNELS options fall back to an unrestricted
     * connect.
     */
    public Connection(@NotNull Device device, @NotNull Description service,
            @NotNull TServiceClientFactory<T> factory) {
        this(device, service, factory, null);
    }

    /**
     * Null arguments are rejected up front; a local device given here is stored as null by
     * initialize.
     */
    public Connection(@NotNull Device device, @NotNull Description service, @NotNull TServiceClientFactory<T> factory,
            List<String> channels) {
        if (device == null)
            throw new IllegalArgumentException("Input Device is null");
        if (service == null)
            throw new IllegalArgumentException("Input Description is null");
        if (factory == null)
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");

        initialize(device, service, factory, channels);
    }

    /**
     * Targets the service with no device, which the rest of the class treats the same as the local
     * device.
     */
    public Connection(@NotNull Description service, @NotNull TServiceClientFactory<T> factory) {
        if (service == null)
            throw new IllegalArgumentException("Input Description is null");
        if (factory == null)
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");

        initialize(null, service, factory, null);
    }

    /**
     * Takes the device and service from the callback; a null device from the callback is allowed
     * and is handled as local.
     */
    public Connection(@NotNull DeviceCallback callback, @NotNull TServiceClientFactory<T> factory) {
        if (callback == null)
            throw new IllegalArgumentException("Input DeviceCallback is null");
        if (callback.getCallbackService() == null)
            throw new IllegalArgumentException("Input DeviceCallback has null description");
        if (factory == null)
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        initialize(callback.getDevice(), callback.getCallbackService(), factory, null);
    }

    /*package*/ boolean canRecoverOnDifferentTransport(WPTException e) {
        // Accepts the type throwIfNetworkError raises for a device-unreachable message (2) and the
        // one it raises for a remote TTransportException of type 1 or 3 (1012). For these two
        // types doConnect excludes the channel and tries again.
        return (e.getType() == 2 ||
                e.getType() == 1012);
    }

    /**
     * Builds a second client on the transport's associated protocol when the transport has one.
     * Otherwise it returns null, so getDataChannelClient can be null even after a successful
     * connect.
     */
    private N createDataChannelClient(TWhisperLinkTransport connTransport) {
        TProtocol protocol = connTransport.getAssociatedTransportProtocol();
        if (protocol != null) {
            return (N) getFactory().getClient(protocol);
        }
        return null;
    }

    /**
     * Wraps the retry loop with metrics: an attempt counter first, then a success counter keyed by
     * the channel finally used. On failure it records one counter per excluded channel plus one
     * for the last channel. The excluded set is created fresh here, so each connect call starts
     * with all channels allowed.
     */
    private synchronized N doConnect(String channel, boolean retry, String protocol, int socketTimeoutMS,
                                     ConnectionOptions options) throws TException {
        Set<String> excludedTransports = new HashSet<String>();
        try {
            Log.metric(metricEventHolder,
                    String.format("%s%s", "CONNECTION_ATTEMPTS_", serviceIdForMetrics),
                    Log.LogHandler.Metrics.COUNTER,
                    1.0);
            N client = doConnect(channel, retry, protocol, socketTimeoutMS, options, excludedTransports);
            Log.metric(metricEventHolder,
                    String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceIdForMetrics, this.channel),
                    Log.LogHandler.Metrics.COUNTER,
                    1.0);

            return client;
        } catch (TException e) {
            if (!excludedTransports.isEmpty()) {
                for (String t : excludedTransports) {
                    Log.metric(metricEventHolder,
                            String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics, t),
                            Log.LogHandler.Metrics.COUNTER,
                            1.0);
                }
            }

            Log.metric(metricEventHolder,
                    String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics, this.channel),
                    Log.LogHandler.Metrics.COUNTER,
                    1.0);
            throw e;
        } finally {
            // Runs on both the success and the failure path, so the holder's collected metrics are
            // recorded once per connect call.
            Log.metric(metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0.0);
        }
    }

    /**
     * Reports the outcome through the handler: a WPTException becomes connectFail with
     * UNKNOWN_FAILURE's value, while any other TException propagates to the caller.
     */
    private synchronized void doConnect(ConnectCompleteHandler<N> handler, String channel,
            boolean retry, String protocol, int socketTimeoutMS) throws TException {
        if (handler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        }
        N client = null;
        try {
            client = doConnect(channel, retry, protocol, socketTimeoutMS, null /* options */);
        } catch (WPTException e) {
            handler.connectFail(AuthResultCode.UNKNOWN_FAILURE.getValue());
            return;
        }
        // Called outside the try, so an exception thrown by connectSuccess is not turned into a
        // connectFail call.
        handler.connectSuccess(client);
    }

    /**
     * Clearing client is what lets the next connect build a new one, since doConnect returns any
     * non-null client unchanged. The retry loop calls this between attempts.
     */
    public synchronized void close() {
        if (transport != null) {
            printTransportInfo();

            transport.close();
            transport = null;
        }
        client = null;
        dataChannelClient = null;
    }
    
    public synchronized N connect() throws TException {
        // Passes retry enabled and no forced channel, so channel failover may run; the timeout of
        // -1 goes to TTransportManager.getTransport unchanged.
        return doConnect(null, true, null, -1, null /* options */);
    }
    
    public synchronized N connect(int socketTimeoutMS) throws TException {
        return doConnect(null, true, null, socketTimeoutMS, null /* options */);
    }
    
    public synchronized N connect(ConnectionOptions options) {
        return connect(options, -1);
    }

    /**
     * Declares no checked exception, but any TException is rethrown through sneakyThrow, so
     * callers may receive one unchecked.
     */
    public synchronized N connect(ConnectionOptions options, int socketTimeoutMS) {
        try {
            if (options == null) {
                return connect(socketTimeoutMS);
            }
            // Each listed channel is passed as an explicit channel, which turns off failover
            // inside doConnect. The list order becomes the failover order here, and the last
            // channel's exception is rethrown. Example: with [a, b], if a fails and b succeeds, a
            // warning is logged for a and b's client is returned.
            if ("FILTERED_CHANNELS".equals(options.getCommunicationChannels())
                    && limitToChannels != null && !limitToChannels.isEmpty()) {
                TException connectException = null;
                for (String channel : limitToChannels) {
                    String channelName = channel;
                    try {
                        return doConnect(channelName, true, null, socketTimeoutMS,
                                options);
                    } catch (TException e) {
                        Log.warning(TAG, String.format("Connection with %s fails",
                                channelName), e);
                        connectException = e;
                    }
                }
                if (connectException != null) {
                    throw connectException;
                }
                throw new TException("Cannot make connection");

            } else {
                // Without filtering, the options still reach the transport manager unless the
                // service is a callback.
                return doConnect(null, true, null, socketTimeoutMS,
                        options);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public synchronized N connect(String channel) throws TException {
        return connect(channel, null, -1);
    }

    /**
     * A non-empty channel turns off failover to other channels in doConnect; a null or empty one
     * allows it.
     */
    public synchronized N connect(String channel, String protocol, int socketTimeoutMS) throws TException {
        return doConnect(channel, true, protocol, socketTimeoutMS, null /* options */);
    }

    public synchronized void connect(ConnectCompleteHandler<N> handler) throws TException {
        doConnect(handler, null, true, null, -1);
    }

    @Deprecated
    public synchronized void connect(ConnectCompleteHandler<N> handler, String channel)
            throws TException {
        doConnect(handler, channel, true, null, -1);
    }

    /**
     * Attempts to make an asynchronous connection. {@link ConnectCompleteHandler#connectSuccess(Object)} or
     * {@link ConnectCompleteHandler#connectFail(int)} is called after a successful/failed attempt.
     */
    public void connectAsync(final ConnectCompleteHandler<N> handler) {
        connectAsync(handler, null);
    }

    /**
     * Runs the handler-based connect on a new thread. Because doConnect is synchronized, that
     * thread waits for any connect already in progress on this instance.
     */
    public void connectAsync(final ConnectCompleteHandler<N> handler, final String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doConnect(handler, channel, true, null, -1);
                } catch (TException e) {
                }
            }
        }).start();
    }

    /**
     * Returns the cached client if there is one, otherwise repeats doConnectOnce until it succeeds
     * or throws. A RetryableException counts against the current channel. A WPTException of a
     * failover type adds the channel to excludedTransports, so the next getCommunicationChannel
     * call skips it. Every exit by exception closes the connection first, and every loop-around
     * closes it before the next try.
     */
    synchronized N doConnect(String channel, boolean retry, String protocol, int socketTimeoutMS,
            ConnectionOptions options, Set<String> excludedTransports) throws WPTException {
        // If already have a connection, return it
        if (client != null) {
            return client;
        }
        
        // Stored on the instance so a 501 response can swap it before the next iteration reads
        // this.protocol.
        this.protocol = protocol;

        int noOfTries = 0;
        
        while (true) {
            Log.debug(TAG, "Connection Attempt #:" + noOfTries + ": Excluded transports :" + excludedTransports);
            try {
                try {
                    client = doConnectOnce(channel, this.protocol, socketTimeoutMS, options, excludedTransports);
                    return client;
                } catch (RetryableException e) {
                    // The metric is counted only when the wrapped cause is a WPTException, with
                    // that type in its name.
                    if (e.getUnderlyingException() instanceof WPTException) {
                        WPTException wpte = e.getUnderlyingException();
                        Log.metric(metricEventHolder,
                                String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", wpte.getType(), serviceIdForMetrics,
                                        this.channel),
                                Log.LogHandler.Metrics.COUNTER,
                                1.0);
                    }
                    noOfTries++;
                    // Trace: the first retryable failure sets noOfTries to 1, which is below 2, so
                    // the loop retries. A second one sets it to 2 and throws WPTException(-1)
                    // carrying the wrapped exception. With retry false, the first one throws.
                    throwIfNoMoreRetryAllowed(retry, noOfTries, e);
                } catch (WPTException e) {
                    Log.metric(metricEventHolder,
                            String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", e.getType(), serviceIdForMetrics,
                                    this.channel),
                            Log.LogHandler.Metrics.COUNTER,
                            1.0);
                    // A message showing a socket timeout is also counted under the fixed code
                    // 1007, next to its actual type.
                    if (isSocketTimeout(e)) {
                        Log.metric(metricEventHolder,
                                String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", 1007,
                                        serviceIdForMetrics, this.channel),
                                Log.LogHandler.Metrics.COUNTER,
                                1.0);
                    }
                    Log.warning(TAG, "Exception in connection. Exception code :" + e.getType());
                    // A channel chosen by the caller is never swapped out, and other error types
                    // are not treated as channel-specific, so both cases end the loop.
                    if (hasPreDefinedExternalChannel(channel) || !canRecoverOnDifferentTransport(e)) {
                        throw e;
                    }

                    Log.info(TAG, "Excluded transport :" + this.channel);
                    Log.metric(metricEventHolder,
                            String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", serviceIdForMetrics, this.channel),
                            Log.LogHandler.Metrics.COUNTER,
                            1.0);
                    // Reads the channel set by the failed doConnectOnce. The set is shared with
                    // the metrics wrapper, which reports each entry on final failure.
                    excludedTransports.add(getChannel());
                    // the next transport starts with a fresh attempt count
                    noOfTries = 0;
                }
            } catch (Throwable t) {
                // Closes the partly set up transport before propagating. Java's precise rethrow
                // lets this compile under the WPTException-only signature, since the body throws
                // no other checked exception.
                close();
                throw t;
            }
            // Reached after a retryable failure or a failover; it resets transport and client so
            // the next attempt starts clean.
            close();
        }
    }
    
    
    /**
     * Runs one attempt: pick a channel not in excludedChannels, get a transport, reuse an
     * in-process client for object-cache transports, otherwise open the transport and build the
     * client. Any exception is mapped by throwIfNetworkError, then by throwUsingResponseCode, then
     * by a generic type -1 fallback, in that order.
     */
    synchronized N doConnectOnce(String channel, String protocol, int socketTimeoutMS, 
            ConnectionOptions options, Set<String> excludedChannels) throws WPTException, RetryableException {

        Log.debug(TAG, 
                "doConnectOnce, device=" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(this.device) +
                ", service=" + service + ", protocol=" + protocol + ", channel=" + channel);
        
        try {
            ConnectionParams params = getConnectionParams(channel, options);

            // Resolved separately from getTransport with the same inputs, so this.channel names
            // the channel for metrics and exclusion even if opening fails.
            this.channel = getCommunicationChannel(params, excludedChannels);
            // retrieve a transport 
            transport = getTransport(params, protocol, socketTimeoutMS, excludedChannels);

            if (transport == null) {
                // Caught just below, where isRouteUnavailable recognizes type 1 and
                // throwIfNetworkError raises a new type 1 wrapping this exception.
                throw new WPTException(1);
            }

            // Object-cache transports are never opened; their client comes from a processor lookup
            // by service.
            client = getClientFromObjectCachedTransport();
            if (client != null) {
                // skip open transport
                return client;
            }

            // The setup timer covers only open and client creation; the catch removes it, so a
            // failed attempt leaves no running timer.
            Log.metric(metricEventHolder,
                    String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
                    Log.LogHandler.Metrics.START_TIMER,
                    0.0);
            transport.open();

            if (transport instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport connTransport = ((TWhisperLinkTransport)transport);
                // The main client uses the transport's client protocol; a data-channel client is
                // also built when the transport has an associated protocol.
                client = (N) getFactory().getClient(connTransport.getClientProtocol());
                dataChannelClient = createDataChannelClient(connTransport);
                // Public keys are set only when the service's security settings require
                // encryption.
                setUnderlyingPublicKey(connTransport);

            } else {
                // Other transport types get WhisperLinkUtil's default protocol for that transport.
                client = (N) getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(transport));
            }

            Log.metric(metricEventHolder,
                    String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
                    Log.LogHandler.Metrics.STOP_TIMER,
                    0.0);

        } catch (Exception e) {
            // make sure the exception is logged
            Log.debug(TAG, "Exception in connection: " + e.getMessage(), e);
            Log.metric(metricEventHolder,
                    String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
                    Log.LogHandler.Metrics.REMOVE_TIMER,
                    0.0);

            // Network failures are classified first because they need no response code; this
            // throws whenever one of its checks matches.
            throwIfNetworkError(e);

            // For WhisperLink transports this always throws; for other transport types it returns,
            // and the generic error below is thrown.
            throwUsingResponseCode(transport, protocol, e);

            throw new WPTException(-1,
                    "Unknown error, can't create a valid client in connection");
        }

        // Covers a factory or processor lookup that yields null without throwing.
        if (client == null) {
            throw new WPTException(-1, "Connection client is null");
        }
        return client;
    }

    public synchronized String getChannel() {
        return channel;
    }

    public synchronized N getClient() {
        return client;
    }

    /* package */ synchronized ConnectionParams getConnectionParams(String channel, ConnectionOptions options) {
        // Callback services get no options, so channel filtering and the other options never apply
        // to them.
        ConnectionOptions opts = WhisperLinkUtil.isCallback(service) ? null : options;
        return new ConnectionParams(device, service, channel, opts);
    }

    public synchronized N getDataChannelClient() {
        return dataChannelClient;
    }

    public synchronized Device getDevice() {
        // A deep copy keeps callers from changing the stored device; null means a local or
        // unspecified target.
        return device == null ? null : device.deepCopy();
    }
    
    /* package */ Device getDeviceFromRegistrar(String uuid) {
        return WhisperLinkUtil.getDevice(uuid);
    }

    /* package */ synchronized TServiceClientFactory<T> getFactory() {
        return factory;
    }

    /* package */ int getResponseCode(TWhisperLinkTransport connTransport) {
        // Returns -1 when reading the code throws or the transport itself reports -1. That value
        // makes throwUsingResponseCode fall back to throwWPTException.
        int errorCode = -1;
        try {
            errorCode = connTransport.getResponseCode();
            Log.debug(TAG, "Error code obtained from response :" + errorCode);
        } catch (TTransportException e) {
            Log.debug(TAG, "ErrorType: " + e.getType() + " " + e);
        }
        if (errorCode == -1) {
            Log.error(TAG,
                    "Could not get response code for connection failure to :" + service + ": on device :"
                            + WhisperLinkUtil.getFormattedDeviceUuid(device));
        }
        return errorCode;
    }

    /* package */ TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        // Throws IllegalArgumentException both when no transport is set and when the transport is
        // another type, since instanceof is false for null.
        if (!(transport instanceof TWhisperLinkTransport)) {
            throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
        }
        return ((TWhisperLinkTransport)transport);
    }

    /* package */ boolean isCallbackUnreachableForLocalConnection(Exception exception) {
        // True only for a TTransportException whose message contains Connection refused, while
        // connecting to a callback service on the local or unspecified device. throwIfNetworkError
        // maps this case to type 1006.
        boolean isTransportException = exception instanceof TTransportException;
        if (isTransportException) {
            String errorMessage = exception.getMessage();
            return WhisperLinkUtil.isCallback(service) &&
                    (device == null || WhisperLinkUtil.isLocalDevice(device)) &&
                    errorMessage != null &&
                    errorMessage.contains(SOCKET_CONNECTION_REFUSED);
        }
        return false;
    }

    /* package */ boolean isProtocolSupported(String protocol) {
        return WhisperLinkUtil.isProtocolSupported(protocol);
    }

    // return true if need retry
    /* package */ synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport connTransport,
            String protocol, int errorCode) throws TTransportException {
        // Decides from a response code whether the same channel is worth another attempt, and may
        // change state first. On 401 it revokes stored tokens for a known device, on 501 it
        // switches this.protocol, and on 505 it exchanges services with the device. Any other
        // code, or a case whose action cannot run, returns false, so the code's own exception is
        // thrown.
        boolean retry = false;

        switch (errorCode) {
        case 401:
            Log.info(TAG, "Unable to authenticate with other device, clearing tokens and retrying (once).");
            // With no device (local or unspecified), no tokens are revoked and the switch breaks,
            // returning false.
            if (device == null) {
                // Not much we can do here. Original caller didn't specify the destination device
                break;
            } else { // Clear any stored tokens
                revokeAuthenticationToken(device);
            }
            return true;

        case 501:
            String header = connTransport.getResponse("x-amzn-avail-prots");
            Log.info(TAG, "supported headers :" + header);
            // Example: the header "p1, p2" while this.protocol is p1 gives p2 if
            // isProtocolSupported accepts it. An empty header, or one where every entry is
            // rejected, breaks and returns false.
            String supportedProtocol = getNextSupportedProtocol(header);
            if(StringUtil.isEmpty(supportedProtocol)) {
                break;
            }
            else {
                Log.info(TAG, "Specified protocol " + protocol + " is not supported, " +
                        "attempting connection again with new protocol: " + supportedProtocol);
                this.protocol = supportedProtocol;
                return true;
            }

        case 505:
            // Retries only when a device is known and the exchange succeeds. This case has no
            // break, so it falls into default, which logs and leaves retry as set here.
            if (device != null) {
                Log.info(TAG, "Service requires symmetric discovery but the local device is unknown on destination device");
                if (ConnectionUtil.exchangeServices(device, getChannel())) {
                    retry = true;
                }
            }
            
        default:
            Log.debug(TAG, "Error code is not recognized, code=" + errorCode);
            break;
        }
        return retry;
    }

    /* package */ boolean isSocketExceptionForLocalConnection(Exception exception) {
        // Any TTransportException counts when the target is local or unspecified;
        // throwIfNetworkError checks this before the remote case.
        return (device == null || WhisperLinkUtil.isLocalDevice(device)) && (exception instanceof TTransportException);
    }

    /**
     * If TTransportException (TSocket) exception happens with target device is remote then device might be down or
     * unreachable.
     */
    /* package */ boolean isSocketExceptionForRemoteConnection(Exception exception) {
        // Only TTransportException types 1 and 3 toward a known non-local device qualify;
        // throwIfNetworkError maps them to 1012, which allows failover.
        if (device != null && !WhisperLinkUtil.isLocalDevice(device) && exception instanceof TTransportException) {
            TTransportException tte = (TTransportException) exception;
            int type = tte.getType();
            return (type == 1 || type == 3);
        }

        return false;
    }

    /* package */ boolean isSocketTimeout(Exception e) {
        String errorMessage = e.getMessage();
        // A null or empty message never matches.
        return (!StringUtil.isEmpty(errorMessage) && errorMessage.contains(SOCKET_TIMEOUT_EXCEPTION));
    }

    /* package */ void revokeAuthenticationToken(Device device) throws TTransportException {
        WhisperLinkUtil.revokeAuthenticationTokens(device);
    }

    /**
     * Replaces both target fields without touching any open transport or cached client; unlike
     * initialize, a local device is stored as given.
     */
    synchronized void setCallback(DeviceCallback callback) {
        this.device = callback.getDevice();
        this.service = callback.getCallbackService();
    }

    synchronized void setDevice(Device device) {
        this.device = device;
    }

    synchronized void setTransport(TTransport transport) {
        this.transport = transport;
    }

    /* package */ void throwIfNetworkError(Exception e) throws WPTException {
        // Order matters: an already-typed route failure (type 1) comes first, then message codes,
        // then local versus remote transport errors. If none match, the method returns normally
        // and the response-code path classifies the error.
        if (isRouteUnavailable(e)) {
            throw new WPTException(1, e);
        }

        if (isDeviceUnreachable(e)) {
            throw new WPTException(2, e);
        }

        if (isSocketExceptionForLocalConnection(e)) {
            if (isCallbackUnreachableForLocalConnection(e)) {
                throw new WPTException(1006, e);
            } else {
                throw new WPTException(1011, e);
            }
        } else if (isSocketExceptionForRemoteConnection(e)) {
            throw new WPTException(1012, e);
        }
    }

    /* package */ void throwUsingResponseCode(TTransport transport, String protocol, Exception e) {
        try {
            // Try using a WhisperLink specific defined errors before proceeding.
            if (transport instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport connTransport = (TWhisperLinkTransport) transport;
                // If no code is available this is -1, and throwWPTException then always throws, so
                // the lookup below is skipped.
                int errorCode = getResponseCode(connTransport);
                if(errorCode == -1) {
                    throwWPTException(e);
                }
                WPTException wpte = TWhisperLinkTransport.getWPTExceptionByErrorCode(errorCode);
                // Now check if a retry is needed.
                boolean performRetry = isRetryNeededAndSleepIfBusy(connTransport, protocol, errorCode);
                Log.debug(TAG, "Error code obtained from response=" + errorCode + ", performRetry=" + performRetry);
                if (performRetry) {
                    throw new RetryableException("Connection retry is possible", wpte);
                } else {
                    throw wpte;
                }
            }
        } catch (Throwable t) {
            // Rethrows the WPTException or RetryableException unchecked, since this method
            // declares neither.
            throw sneakyThrow(t);
        }
    }    
    
    private String getCommunicationChannel(ConnectionParams params, Set<String> excludedChannels) {
        TCommunicationChannelFactory channelFactory =
                getTTransportManager().getCommunicationChannelFactory(params.getDevice(),
                        params.getService(), params.getChannel(), excludedChannels);
        // Returns null when the manager supplies no channel factory for these inputs.
        return (channelFactory == null) ?  null : channelFactory.getCommunicationChannelId();
    }

    private TTransport getTransport(ConnectionParams params, String protocol,
            int socketTimeoutMS, Set<String> excludedChannels) throws TTransportException {
        return getTTransportManager().getTransport(params.getDevice(), params.getService(),
                params.getChannel(), protocol, socketTimeoutMS, params.getOptions(), excludedChannels);
    }

    private void initialize(@Nullable Device device, @NotNull Description service,
            @NotNull TServiceClientFactory<T> factory, List<String> channels) {
        this.client = null;
        this.transport = null;
        this.factory = factory;
        // A local device is stored as null, so later checks treat null as local: no token
        // revocation, no symmetric exchange, and the local-socket error mapping.
        this.device = (device == null ||
                WhisperLinkUtil.isLocalDevice(device)) ? null : device;
        this.service = service;
        this.limitToChannels = (channels == null || channels.isEmpty()) ? null : new ArrayList<String>(channels);

        this.serviceIdForMetrics = WhisperLinkUtil.isCallback(service) ?
                PlatformManager.getPlatformManager().getAppId() : service.getSid();

        this.metricEventHolder = Log.createMetricEventHolder();
    }

    /**
     * Checks the message for each code in order and reports the first match as a metric suffix; a
     * null message gives false.
     */
    private boolean isDeviceUnreachable(Exception e) {
        String errorMessage = e.getMessage();
        if (errorMessage != null) {
            for (String errorCode : DEVICE_UNREACHABLE_ERROR_CODES) {
                if (errorMessage.contains(errorCode)) {
                    Log.warning(TAG, "Could not reach service :" + service + ", on device :" +
                            WhisperLinkUtil.getFormattedDeviceUuid(device) + ". Error code :" + errorCode + ". Message :"
                            + errorMessage);
                    Log.metric(metricEventHolder,
                            String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                    errorCode, serviceIdForMetrics, this.channel),
                            Log.LogHandler.Metrics.COUNTER,
                            1.0);

                    return true;
                }
            }

        }

        return false;

    }

    private boolean isRouteUnavailable(Exception e) {
        // Recognizes any WPTException of type 1, including the one doConnectOnce raises for a null
        // transport.
        if (e instanceof WPTException) {
            int type = ((WPTException) e).getType();
            if (type == 1) {
                Log.warning(TAG, "No route to service :" + service + ": on device :" +
                        WhisperLinkUtil.getFormattedDeviceUuid(device));
                return true;
            }
        }
        return false;
    }

    private void printTransportInfo() {
        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport twlt = (TWhisperLinkTransport) transport;
            Log.info(TAG, String.format("Closing connection to Service: %s on Device: %s Connection Id: %s Channel: %s",
                    twlt.getService(), twlt.getUUID(), twlt.getConnectionIdentifier(), twlt.getChannel()));
        }
    }

    /**
     * Sets this.client as a side effect. For other transport types it returns the current field,
     * which is null here because doConnect returns early whenever client is set.
     */
    private N getClientFromObjectCachedTransport() {
        if (transport instanceof TWpObjectCacheTransport) {
            TWpObjectCacheTransport transport = (TWpObjectCacheTransport) this.transport;
            client = (N) TWpObjectCacheTransport.getProcessor(transport.getService());
            if (client == null) {
                Log.metric(metricEventHolder,
                        String.format("%s%s_%s", Log.CLIENT_TWPOCTRANSPORT_ERROR, serviceIdForMetrics, this.channel),
                        Log.LogHandler.Metrics.COUNTER,
                        1.0);
                Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: "
                        + ((TWpObjectCacheTransport) this.transport).getService());
            }
        }


        return client;
    }

    private void setUnderlyingPublicKey(TWhisperLinkTransport connTransport) throws TTransportException {
        if (service != null && WhisperLinkUtil.connectionRequiresEncryption(service.security)) {
            connTransport.setPublicKeys();
        }
    }

    private void throwIfNoMoreRetryAllowed(boolean retry, int noOfTries, RetryableException e)
            throws WPTException {
        Log.info(TAG, "Attempts per channel :" + noOfTries + ": channel :" + this.channel + ": should Retry :" + retry);

        // noOfTries already includes the current failure, so the limit of 2 allows one retry per
        // channel.
        if (!retry || noOfTries >= MAX_ATTEMPTS_PER_TRANSPORT) {
            throw new WPTException(-1, e.getUnderlyingException());
        }
    }

    /* package */ void throwWPTException(Exception e) {
        try {
            // A WPTException of type 0, or any other exception, becomes type -1 wrapping it; other
            // WPTExceptions pass through unchanged.
            if (e instanceof WPTException && ((WPTException) e).getType() != 0) {
                throw (WPTException) e;
            } else {
                // Mark error as unknown.
                throw new WPTException(-1, e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // E is inferred as RuntimeException at each call site, so no throws clause is needed
        // there; writing throw sneakyThrow(t) marks the path as ending.
        throw (E) thrown;
    }

    private String getNextSupportedProtocol(String cacheHeader) {
        if (StringUtil.isEmpty(cacheHeader)) {
            return null;
        }
        String curProtocol = null;
        String protocols[] = cacheHeader.split(",");
        for (String proto : protocols) {
            curProtocol = proto.trim();
            // Skips the current protocol so a 501 response never retries with the same one.
            if (isProtocolSupported(curProtocol) && !curProtocol.equals(this.protocol)) {
                return curProtocol;
            }
        }
        return null;
    }

    private boolean hasPreDefinedExternalChannel(String extChannel) {
        // Any non-empty channel from the caller counts as predefined and blocks failover.
        return !StringUtil.isEmpty(extChannel);
    }

    /**
     * Receives the result of the handler-based connect methods; at most one method is called per
     * connect, and a TException other than WPTException skips both.
     */
    public interface ConnectCompleteHandler<N> {
        /**
         * Invoked when the connection is made successfully.
         * 
         * @param client
         *            The thrift client for the service, device transport is ready to use.
         */
        void connectSuccess(N client) throws TException;

        /**
         * Invoked when the connection failed to made.
         * 
         * @param error
         *            The {@link AuthResultCode error code}.
         */
        void connectFail(int error);
    }
}
