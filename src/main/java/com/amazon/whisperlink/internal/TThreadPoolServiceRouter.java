package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.services.ServiceInfo;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log.LogHandler.MetricEventHolder;
import com.amazon.whisperlink.util.Log.LogHandler.Metrics;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.HttpURLConnection;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;


import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

import static com.amazon.whisperlink.util.Log.LogHandler.Metrics.COUNTER;
import static com.amazon.whisperlink.util.Log.LogHandler.Metrics.RECORD;
import static com.amazon.whisperlink.util.Log.LogHandler.Metrics.REMOVE_TIMER;
import static com.amazon.whisperlink.util.Log.LogHandler.Metrics.START_TIMER;
import static com.amazon.whisperlink.util.Log.LogHandler.Metrics.STOP_TIMER;

/**
 * Service router that passes incoming connections to the registered services.<br>
 * New connections are set up in a connection thread pool; the data between the
 * two ends of each connection is transferred by TransportBridge tasks run in
 * the transport bridge pool.<br>
 * The service id is read from the incoming connection and a RegistrarService
 * object is used to launch/get the internal route to the required service.
 */
public class TThreadPoolServiceRouter {

    private String TAG = "TThreadPoolServiceRouter";
    static final int MAX_SERVICE_START_ATTEMPTS = 2;
    private static final int MAX_ACCEPT_RETRIES = 3;
    private static final String CONN_INIT_POOL_NAME = "ConnInitPool";
    private static final String TRANSPORT_BRIDGE_POOL_NAME = "TransportBridgePool";
    private static final int DEF_MAX_THREADS = 30;
    private static long LAUNCHER_WAIT_TIME = TimeUnit.SECONDS.toMillis(30);
    private static final long TIMEOUT_BEFORE_FORCE = 2000;
    private static final long TOTAL_TIMEOUT = 5000;
    private final boolean isSecure;
    private final TaskExecutor connectionService;
    private TaskExecutor transportBridgePool;
    private boolean shutdownExecutor;
    private final RegistrarService registrar;
    private TServerTransport serverTransport_;
    private final String channel;
    private final AtomicBoolean stopped_ = new AtomicBoolean();

    /**
     * Class that runs in the connection service. This will open a new connection and launch transports
     */
    class TransportConnection implements Runnable {
        private Log.LogHandler.MetricEventHolder MetricEventHolder = null;
        private final TTransport client;

        public TransportConnection(final TTransport cl) {
            client = cl;
        }

        /**
         * Connect the incoming transport to the service and bridge the traffic.
         *
         * @throws TTransportException
         */
        private void executeConnection(TWhisperLinkTransport parent,
                TTransport trans_, TTransport assoc) throws TTransportException {
            // Only a WhisperLink route gets connection headers. On a secure router the public keys
            // are set first, and the headers are written before the route is opened.
            if (trans_ instanceof TWhisperLinkTransport) {
                if (isSecure) {
                    parent.setPublicKeys();
                }

                // Write the headers homogenously
                TWhisperLinkTransport client_ = ((TWhisperLinkTransport)trans_);
                client_.writeConnectionHeaders(parent);
            }

            // Now connect to the service
            trans_.open();
            try {

                // Bridge the traffic
                transportBridgePool.execute(new TransportBridge(parent, trans_, "External->Service Connection Id: "
                        + parent.getConnectionIdentifier()));
                transportBridgePool.execute(new TransportBridge(trans_, parent, "Service->External Connection Id: "
                        + parent.getConnectionIdentifier()));
                // The associated route is opened only when the incoming side also has an
                // associated transport. It is bridged in one direction only, from the external
                // side to the service.
                if (assoc != null && parent.hasAssociatedTransport()) {
                    assoc.open();
                    transportBridgePool.execute(new TransportBridge(parent.getAssociatedTransport(), assoc,
                            "External(Associated)->Service"));
                }
            } catch (RejectedExecutionException reex) {
                Log.error(TAG, "Transport bridge thread pool full. Connection Id: " + parent.getConnectionIdentifier() + " " +
                        "Cannot execute connection :" + reex.getMessage());
                throw new WPTException(1001);
            }
        }

        /**
         * Get callback transport from Registrar.
         *
         * @param parent   TWhisperLinkTransport from connection
         * @param sid      ID of RegistrarService callback
         * @param routeSca RegistrarService flags
         * @return Internal route to the callback
         */
        private TTransport handleCallback(TWhisperLinkTransport parent, String sid, int routeSca)
                throws TTransportException {
            TTransport serv = registrar.getInternalRoute(sid, routeSca);
            // A callback without a live route is deregistered before the 404 is returned. A
            // service without a route is left registered.
            if (serv == null) {
                registrar.deregisterCallback(sid);
                parent.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                throw new TTransportException("No running callback found for connection, sid=" + sid);
            }

            return serv;
        }

        /**
         * Get service transport.
         *
         * @param parent   TWhisperLinkTransport from connection
         * @param sid      ID of RegistrarService service
         * @param routeSca RegistrarService flags
         * @return Internal route to the service
         */
        private TTransport handleService(TWhisperLinkTransport parent, String sid, int routeSca)
                throws InterruptedException, TTransportException {
            // Start and wait for the service
            registrar.startAndWait(sid, LAUNCHER_WAIT_TIME);

            TTransport serv = registrar.getInternalRoute(sid, routeSca);
            if (serv == null) {
                Log.warning(TAG, "Service is null: " + sid);
                parent.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                throw new TTransportException("No running service found for connection, sid=" + sid);
            }

            return serv;
        }

        /**
         * Validate service or callback Description.
         *
         * @param sid    sid from connection
         * @param parent TWhisperLinkTransport from connection
         * @return Description of service or callback
         */
        private Description validateServiceOrCallbackDescription(String sid, final TWhisperLinkTransport parent)
                throws TTransportException {
            // Check if the service is registered
            Description sd = registrar.getServiceDescription(sid);
            if (sd == null) {
                parent.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                throw new TTransportException("No runnable service found for sid=" + sid);
            }

            ServiceInfo sdInfo = new ServiceInfo(sd);
            String srcPuid = parent.getUUID();
            boolean isSymmetric = sdInfo.requireSymmetricDiscovery();
            Log.debug(TAG, "Service: " + sdInfo.getServiceId() + " requires symmetric discovery=" + isSymmetric);
            // A symmetric-discovery service accepts only devices already known locally. This is
            // checked before the other rules so this case gets its own code, 505.
            if (isSymmetric && WhisperLinkUtil.getDevice(srcPuid) == null) {
                parent.setResponseCode(HttpsURLConnection.HTTP_VERSION);
                throw new TTransportException("Incoming connection is from unknown device=" + srcPuid);
            }

            // Services with local access level are never reachable through this router.
            if (sdInfo.isLocalAccessLevel()) {
                parent.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                throw new TTransportException("Local service " + sid + " can't be executed from remote device!");
            }

            // Fails on a mismatch either way, so a service is refused both when it needs
            // encryption on a plain router and when it does not need it on a secure one.
            if (sdInfo.requireExternalEncryption() != isSecure) {
                parent.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                throw new TTransportException("This service requires a secure connection.");
            }

            return sd;
        }

        @Override
        public void run() {
            TTransport serviceTransport = null;
            // Placeholder so the sid in error messages is never null before the service id has
            // been read from the headers.
            String sid = "void";
            String metricNameCS = generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
            try {
                if (!(client instanceof TWhisperLinkTransport)) {
                    throw new TTransportException(
                            "Wrong TTransport returned from server.  Does not implement TWhisperLinkTransport.");
                }

                // Connect to the service
                TWhisperLinkTransport parent = (TWhisperLinkTransport) client;

                // Discover service
                registrar.deviceFoundFromConnection(
                        parent.getDeviceFromHeader(), parent.getServicesHash());

                // Parse the service id
                sid = parent.getService();
                Log.info(TAG, String.format("Forwarding connection to Service: %s from Device: %s " +
                                "Connection Id: %s Channel: %s", sid, parent.getUUID(),
                        parent.getConnectionIdentifier(), parent.getChannel()));
                // try symmetric check at first for both service and callback, so we can return a specific
                // error code.
                Description sd = validateServiceOrCallbackDescription(sid, parent);

                int retryAttempt = MAX_SERVICE_START_ATTEMPTS;
                boolean didConnect = false;
                // A callback gets a single attempt, because didConnect is set before it is tried.
                // A service gets up to MAX_SERVICE_START_ATTEMPTS (2) attempts, and each one calls
                // startAndWait again after a NOT_OPEN failure has deregistered it.
                while (retryAttempt > 0 && !didConnect) {
                    retryAttempt--;

                    // Get connection to callback or service.
                    TTransport newTransport;
                    TTransport newAssocWPT = null;
                    int routeSca = sd.getFlags();
                    if (WhisperLinkUtil.isCallback(sd)) {
                        newTransport = handleCallback(parent, sid, routeSca);
                        // kept so we can close it properly in the catch block
                        serviceTransport = newTransport;
                        didConnect = true; // only try this once.
                    } else {
                        // serviceTransport will be kept so we can close it properly in the catch block
                        serviceTransport = handleService(parent, sid, routeSca);
                        newTransport = serviceTransport;
                        if (parent.hasAssociatedTransport()) {
                            // A second internal route to the same service, which is opened later
                            // as the target of the associated transport.
                            newAssocWPT = registrar.getInternalRoute(sid, routeSca);
                        }
                    }

                    try {
                        // Execute/forward the external connection to the service
                        executeConnection(parent, newTransport, newAssocWPT);

                        parent.checkAndWrite();
                        // Stops the setup timer that serve() started under the same name when the
                        // connection was accepted. Every failure path removes that timer instead.
                        Log.metric(MetricEventHolder, metricNameCS, Metrics.STOP_TIMER, 0);
                        // we are done. the connection is established and will hand over the transport
                        // to the bridge executor. No need to do anything further
                        return;
                    } catch (WPTException wptex) {
                        Log.metric(MetricEventHolder,
                                String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", wptex.getType(), channel),
                                Metrics.COUNTER, 1);
                        Log.metric(MetricEventHolder, metricNameCS, Metrics.REMOVE_TIMER, 0);
                        // Type 1002 is answered with 503 and every other WPT type with 500. Both
                        // rethrow to the outer catch, which closes the service route and the
                        // client.
                        if (wptex.getType() != 1002) {
                            parent.setResponseCode(HttpsURLConnection.HTTP_INTERNAL_ERROR);
                            throw wptex;
                        } else {
                            parent.setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE);
                            throw wptex;
                        }
                    } catch (TTransportException ttex) {
                        Log.metric(MetricEventHolder,
                                String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", ttex.getType(), channel),
                                Metrics.COUNTER, 1);
                        Log.metric(MetricEventHolder, metricNameCS, Metrics.REMOVE_TIMER, 0);
                        // As long as cannot open a connection to the service, retry
                        if (ttex.getType() == TTransportException.NOT_OPEN) {
                            Log.info(TAG, "Unable to connect to service, deregistering: " + sd);
                            if (WhisperLinkUtil.isCallback(sd)) {
                                registrar.deregisterCallback(sd.getSid());
                            } else {
                                registrar.deregisterService(sd);
                            }
                        } else {
                            parent.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                            throw ttex;
                        }
                    }
                }
                // Reached only when all attempts end in NOT_OPEN, including the single callback
                // attempt.
                parent.setResponseCode(HttpsURLConnection.HTTP_INTERNAL_ERROR);
                throw new TTransportException(
                        "Can't connect to the service after retry, sid=" + sid);
            } catch (Exception ex) {
                Log.info(TAG, "Connection received but execution failed", ex);

                // close the route to the service or callback and the incoming connection
                if (serviceTransport != null) {
                    serviceTransport.close();
                }

                if (client != null) {
                    client.close();
                }
            } finally {
                // Records the shared holder whether setup succeeded or failed.
                Log.metric(MetricEventHolder, null, Metrics.RECORD, 0);
            }
        }

        /**
         * The holder comes from the serve() accept loop and is shared by every connection that
         * loop accepts.
         */
        public void setMetricEventHolder(MetricEventHolder metricEventHolder) {
            this.MetricEventHolder = metricEventHolder;
        }
    }

    /**
     * Represents an static pipe between two ends.<br>
     * This is the service that is executed in the TransportBridge. It reads
     * data from once source and outputs on the other.
     */
    private static class TransportBridge implements Runnable {

        private final static String TAG = "TThreadPoolServiceRouter.TransportBridge";
        /**
         * Source of data.
         */
        private final TTransport in_;
        /**
         * Destination of data.
         */
        private final TTransport out_;
        private final String ident_;
        private final MetricEventHolder MetricEventHolder;
        private final String metricName;

        public TransportBridge(final TTransport in, final TTransport out,
                               final String id) {
            this.in_ = in;
            this.out_ = out;
            this.ident_ = id;
            metricName = generateMetricName(in, "SERVER_METHOD_CALL_PROCESSING_TIME_");
            MetricEventHolder = Log.createMetricEventHolder();
        }

        @Override
        public void run() {
            Log.debug(TAG, "Starting bridge " + ident_ + ", in="
                    + in_ + ", out_=" + out_);
            // This return comes before the try, so with a missing end nothing is closed and no
            // metric is recorded.
            if (in_ == null || out_ == null) {
                return;
            }

            try {
                int nread = 0;
                byte[] buf = new byte[4096];
                // The loop ends when read returns zero or less. Up to 4096 bytes move per pass,
                // and each pass is flushed at once so nothing waits in a buffer on the other side.
                while (0 < (nread = in_.read(buf, 0, buf.length))) {
                    Log.metric(MetricEventHolder, metricName, START_TIMER, 0);
                    out_.write(buf, 0, nread);
                    out_.flush();
                    Log.metric(MetricEventHolder, metricName, STOP_TIMER, 0);
                }
            } catch (TTransportException tte) {
                Log.metric(MetricEventHolder, metricName, REMOVE_TIMER, 0);
                // Connection reset
                if (tte.getType() == TTransportException.END_OF_FILE) {
                    Log.debug(TAG, ident_ + " closed connection. EOF Reached. " +
                            "Message : " + tte.getMessage());
                } else if (tte.getType() == TTransportException.NOT_OPEN) {
                    Log.debug(TAG, ident_ + " closed connection. Socket Not Open. " +
                            "Message : " + tte.getMessage());
                } else {
                    Log.error(TAG, "Transport error on " + ident_, tte);
                }
            } catch (Exception ex) {
                Log.metric(MetricEventHolder, metricName, REMOVE_TIMER, 0);
                Log.error(TAG, "Error occurred during processing of message in "
                        + ident_ + " message:" + ex.getMessage(), ex);
            } finally {
                // can't keep reuse after any exceptions, simply close them.
                out_.close();
                // Closing both ends here also ends the opposite bridge, since the two bridges of
                // one connection hold the same pair of transports in swapped roles. Its next read
                // then fails with END_OF_FILE or NOT_OPEN, which the catch above logs only at
                // debug level.
                in_.close();
                Log.metric(MetricEventHolder, null, RECORD, 0);
            }
        }
    }

    /**
     * Creates a new server that passes the connections to the registered
     * services.
     *
     * @param trans       TServerTransport wrapper
     * @param reg         Registrar to query for service
     * @param secure      Flag to indicate secure/non_secure server transport.
     * @param tBridgePool Thread pool running the transport bridges
     * @param channel     Channel name
     */
    public TThreadPoolServiceRouter(final TServerTransport trans,
                                    final RegistrarService reg,
                                    final boolean secure,
                                    final TaskExecutor tBridgePool,
                                    final String channel) {
        // For example, channel "inet" gives the tag "TThreadPoolServiceRouter: INET: ". A null
        // channel gives "TThreadPoolServiceRouter: null: ".
        TAG = String.format("%s: %s: ", TAG, channel == null ? "null" : channel.toUpperCase());
        this.isSecure = secure;
        this.shutdownExecutor = false;
        this.transportBridgePool = tBridgePool;
        this.connectionService = new TaskExecutor(CONN_INIT_POOL_NAME);
        // The connection pool gets DEF_MAX_THREADS / 2 = 15 threads. The bridge pool is supplied
        // by the caller.
        this.connectionService.initialize(DEF_MAX_THREADS / 2, null, true);
        this.registrar = reg;
        this.serverTransport_ = trans;
        this.channel = channel;
    }

    /**
     * Returns the metric name given an object.
     *
     * @param obj instance to generate metric name for.
     * @return metric name. May return null if the supplied obj is null.
     */
    private static final String generateMetricName(TTransport obj, String prefix) {
        // Returns null for a null transport. A transport that is not WhisperLink gets its bare
        // class name without the prefix, so all metric kinds for it share that one name.
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof TWhisperLinkTransport)) {
            return obj.getClass().getSimpleName();
        }
        TWhisperLinkTransport wpt = (TWhisperLinkTransport) obj;
        String channel = wpt.getChannel();
        // For example, prefix "ROUTER_ACCEPT_", package "p" and channel "c" give
        // "ROUTER_ACCEPT_p_c".
        return String.format("%s%s_%s", prefix, WhisperLinkUtil.extractPackageName(wpt.getService()),
                channel);

    }

    /**
     * Stop server transport
     */
    private void stopServerTransport() {
        TServerTransport serverTransport = this.serverTransport_;
        if (serverTransport != null) {
            serverTransport.interrupt();
        } else {
            Log.debug(TAG, "Server socket null when stopping :" + channel + ": is secure? :" + isSecure);
        }
    }

    /**
     * Return transport channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Return boolean to indicate whether this transport is a WPT type
     */
    public boolean hasTWhisperLinkTransport() {
        return (serverTransport_ instanceof TWhisperLinkServerTransport);
    }

    /**
     * Return boolean indicate whether this transport requires secure connection
     */
    public boolean isSecure() {
        return isSecure;
    }

    /**
     * Return boolean to indicate whether this transport is stopped
     */
    public boolean isStopped() {
        return stopped_.get();
    }

    /**
     * Serves until stopped; a listen failure or too many failed accepts end it with a
     * TTransportException.
     */
    public void serve() throws TTransportException {
        // Blocks accepting connections until stopped; stopServerTransport() interrupts the server transport.
        if (!stopped_.get() && serverTransport_ != null) {
            try {
                serverTransport_.listen();
            } catch (TTransportException e) {
                // if error happens here, only interrupt and close the corresponding transport.
                stopServerTransport();
                throw new TTransportException("Error occurred during listening", e);
            }

            // Setup metrics
            MetricEventHolder holder = Log.createMetricEventHolder();
            // Running loop until stopped
            int retryCount = 0;
            try {
                while (!stopped_.get()) {
                    TTransport client;
                    try {
                        client = serverTransport_.accept();
                    } catch (WPTException wpte) {
                        Log.metric(holder,
                                String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", wpte.getType(), channel),
                                Metrics.COUNTER, 1);
                        Log.info(TAG, "Incoming connection exception. Code: " + wpte.getType() + " in "
                                + channel + ": is secure? " + isSecure);
                        // Premature close by the remote side (type 699) is logged at debug level
                        // and every other WPT type as a warning. Either way the loop goes on
                        // accepting.
                        if (wpte.getType() == 699) {
                            Log.debug(TAG, "Remote side closed prematurely. Ignoring exception.");
                            continue;
                        }
                        Log.warning(TAG, "Incoming exception failed: ", wpte);
                        continue;
                    } catch (TTransportException tte) {
                        Log.metric(holder,
                                String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", tte.getType(), channel),
                                Metrics.COUNTER, 1);
                        // The check comes before the NOT_OPEN test, so a fourth consecutive
                        // failure stops the transport whatever its type. With MAX_ACCEPT_RETRIES =
                        // 3, failures 1 to 3 only add to retryCount. Accept failures raised as
                        // WPTException are handled above and never count.
                        if (retryCount == MAX_ACCEPT_RETRIES) {
                            stopServerTransport();
                            throw new TTransportException("Threadpool router " +
                                    "server transport reaches maximum retry", tte);
                        }
                        // A server transport that is not open cannot recover by retrying accept.
                        // It is interrupted and the error is thrown to the caller.
                        if (tte.getType() == TTransportException.NOT_OPEN) {
                            Log.info(TAG, "Server socket is not open, recover router and try again");
                            stopServerTransport();
                            throw new TTransportException("Threadpool router server transport is not open", tte);
                        }
                        retryCount++;
                        continue;
                    }
                    // Server was stopped after connection is established
                    if (stopped_.get()) {
                        if (client != null && client.isOpen()) {
                            client.close();
                        }
                        return;
                    }

                    // A connection was accepted, reset the accept retry count
                    retryCount = 0;

                    // Launch client processing
                    String metricName = null;
                    try {
                        metricName = generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                        Log.metric(holder, metricName, START_TIMER, 0);
                        Log.metric(holder, generateMetricName(client, "ROUTER_ACCEPT_"), COUNTER, 1);
                        // Execute the client
                        TransportConnection tc = new TransportConnection(client);
                        tc.setMetricEventHolder(holder);
                        connectionService.execute(tc);
                    } catch (RejectedExecutionException reex) {
                        // The timer started above would otherwise stay open for a connection that
                        // never runs.
                        Log.metric(holder, metricName, REMOVE_TIMER, 0);
                        Log.metric(holder, null, RECORD, 0);
                        Log.error(TAG, "Execution Rejected, this should not be possible if " +
                                "shutdowns are called correctly", reex);
                        // The 504 code is set before the client is closed.
                        if (client instanceof TWhisperLinkTransport) {
                            ((TWhisperLinkTransport)client).setResponseCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT);
                        }
                        if (client != null && client.isOpen()) {
                            client.close();
                        }
                    }
                }
            } finally {
                Log.metric(holder, null, RECORD, 0);
            }

            if (shutdownExecutor) {
                // Close the thread pools
                connectionService.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
                transportBridgePool.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
            }
        } else {
            stopServerTransport();
            throw new IllegalStateException("Fail to serve the thread pool, stopped="
                    + stopped_.get() + ", serverTransport=" + serverTransport_);
        }
    }

    /**
     * Set server transport in case it was closed.
     */
    public void setServerTransport(final TServerTransport serverTransport) {
        // Replacing the transport is allowed only when none is set or the router is stopped. A
        // running serve() loop keeps its transport.
        if (serverTransport_ == null || stopped_.get()) {
            this.serverTransport_ = serverTransport;
        } else {
            throw new IllegalStateException("Cannot reset an active server transport for channel :"
                    + channel + ". is secure? :" + isSecure);
        }
    }

    /**
     * Marks the router as running again.
     */
    public void start() {
        // Only clears the stopped flag. serve() has to be called again to accept connections.
        stopped_.compareAndSet(true, false);
    }

    /**
     * Stops serving and interrupts the server transport.
     */
    public void stop() {
        // The compare-and-set makes sure only the first stop() call interrupts the transport.
        if (stopped_.compareAndSet(false, true)) {
            stopServerTransport();
        } else {
            Log.debug(TAG, "Server socket already closed :" + channel + ": is secure? :" + isSecure);
        }
    }
}
