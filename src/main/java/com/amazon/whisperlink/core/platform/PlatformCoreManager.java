/*
 * Runs the core platform as a process-wide singleton: it builds the system services (registrar,
 * endpoint discovery, device manager, two authentication daemons, plus the initializer's own
 * services) into two in-process servers, and serves each external channel through a secure and an
 * insecure thread-pool router. initialize() runs doInitialization(), which creates executors,
 * services, explorers and routers in that order; start() then starts both servers and serves every
 * router on the external connection pool. sleep() and wakeUp() stop and restart only the channels
 * and routers whose state changes on sleep, and stop() halts routers and discovery under the
 * monitor before stopping servers outside it. The active flag is read by router serve tasks to
 * decide whether to keep retrying.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.AuthDaemonExternalService;
import com.amazon.whisperlink.internal.AuthDaemonInternalService;
import com.amazon.whisperlink.internal.AuthenticationData;
import com.amazon.whisperlink.internal.DeviceManagerService;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.NonceManager;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.TThreadPoolServiceRouter;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.PlatformInitializer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.WPPlatform;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TServerTransport;

public class PlatformCoreManager extends PlatformManager {

    private static final String TAG = "PlatformCoreManager";
    private static final String HELPER_EXECUTOR_NAME = "HelperPool";
    private static final String EXTERNAL_CONN_POOL_EXECUTOR_NAME = "ExternalConnectionPool";
    private static final int NUM_HELPER_THREADS = 2;
    private static final int MAX_EXTERNAL_CONNECT_THREADS = 100;
    private static final int MAX_SYSTEM_SERVICE_THREADS = 30;
    private static final int MAX_AUTH_SERVICE_THREADS = 30;
    /**
     * Number of attempts, not extra retries: getDelegateServerTransportWithRetries asks the
     * channel at most three times in total.
     */
    private static final int MAX_SERVER_TRANSPORT_CREATION_RETRIES = 3;
    /**
     * Bounds the serve loop in startRouter: attempt 0 serves the router as built, and each of the
     * remaining three first gives it a fresh transport.
     */
    private static final int MAX_THREAD_POOL_ROUTER_SERVE_RETRIES = 4;
    /**
     * Passed with TOTAL_TIMEOUT to the helper executor's shutDown in stop(), as the wait before
     * forcing and the overall limit.
     */
    private static final long TIMEOUT_BEFORE_FORCE = 2000;
    private static final long TOTAL_TIMEOUT = 5000;
    private PlatformCoreInitializer<?> config;
    /**
     * Keyed by service sid; holds the registrar, endpoint discovery, device manager and the
     * initializer's services, all served by one server.
     */
    private Map<String, DefaultSystemService> services;
    /**
     * Keyed by sid; holds only the two authentication daemons, which run on their own server so
     * they have a separate worker limit.
     */
    private Map<String, DefaultSystemService> authorizationServices;
    private AuthenticationData authData;
    private WPServer authorizationServer;
    private Map<String, Explorer> explorers;
    private WPServer server;
    /** This list is guarded by "this" */
    @Concurrency.GuardedBy("this")
    private ArrayList<TThreadPoolServiceRouter> routers;
    private TaskExecutor executor;
    private TaskExecutor externalConnectionPool;

    /**
     * Set true by start() and wakeUp(), false by sleep() and stopRoutersAndChannels(); router
     * serve tasks poll it through isActive() to give up retrying.
     */
    private volatile boolean active;

    /** Set during {@link #sleep()} */
    private boolean hasConnectableServiceWhileSleeping;

    /**
     * Returns false only when a service flagged connectable-while-sleeping was found at sleep time
     * and the channel reports it stays available on sleep; for example, flag true and
     * isAvailableOnSleep() true give false, so the channel and its routers keep running.
     */
    private boolean channelChangesStateOnSleep(TExternalCommunicationChannelFactory channel) {
        // Factory null? Assume state changes on sleep
        if (channel == null) return true;
        // Connectable service while sleeping and channel available on sleep? State doesn't change on sleep
        if (hasConnectableServiceWhileSleeping) {
            if (channel.isAvailableOnSleep()) return false;
        }
        // Otherwise the state changes on sleep
        return true;
    }

    /**
     * Builds one router for a channel and security mode: it wraps the channel's server transport
     * in a TWhisperLinkServerTransport tagged with the channel id and flag, and the router shares
     * the external connection pool. Returns null when no transport is obtained or construction
     * throws, which loadRouters uses to decide whether to stop the channel.
     */
    private TThreadPoolServiceRouter createThreadPoolRouterByTransport(
            TExternalCommunicationChannelFactory communicationChannel, boolean isSecure) {
        TThreadPoolServiceRouter threadPoolRouter = null;
        String id = communicationChannel.getCommunicationChannelId();
        try {
            TServerTransport serverTransport = getDelegateServerTransportWithRetries(communicationChannel, isSecure);
            RegistrarService registrar = getRegistrar();
            if (serverTransport != null) {
                // Construct a ThreadPool Router.
                TWhisperLinkServerTransport whisperLinkServerTransport
                        = new TWhisperLinkServerTransport(serverTransport, id, isSecure);
                threadPoolRouter = new TThreadPoolServiceRouter(
                        whisperLinkServerTransport, registrar, isSecure, externalConnectionPool, id);
                Log.info(TAG, "Loaded Service router for external transport=" + id + ", secure=" + isSecure);
                return threadPoolRouter;
            }
        } catch (Exception e) {
            // exception caught, which means thread pool router isn't initialized
            if (threadPoolRouter != null) threadPoolRouter.stop();
        }
        Log.error(TAG, "Failed to start service router for " + id + ", secure=" + isSecure);
        return null;
    }

    /**
     * Loops until a transport is non-null or three attempts are used; a thrown exception and a
     * plain null return both count as a failed attempt, and null comes back after the third
     * failure.
     */
    private TServerTransport getDelegateServerTransportWithRetries(
            TExternalCommunicationChannelFactory communicationChannel, boolean isSecure) {
        TServerTransport serverTransport = null;
        for (int retries = 0; serverTransport == null && retries < MAX_SERVER_TRANSPORT_CREATION_RETRIES; ++retries) {
            try {
                if (isSecure) {
                    serverTransport = communicationChannel.getSecureServerTransport();
                } else {
                    serverTransport = communicationChannel.getServerTransport();
                }
            } catch (Exception exp) {
                Log.warning(TAG, "Exception when creating server transport for channel :" + communicationChannel.getCommunicationChannelId()
                        + ": is secure? :" + isSecure + ", retries=" + retries);
            }
        }
        return serverTransport;
    }

    /**
     * Same result as getPlatformManager(); both return null until initialize() has run.
     */
    public static synchronized PlatformCoreManager getPlatform() {
        return getPlatformManager();
    }

    public static synchronized PlatformCoreManager getPlatformManager() {
        return (PlatformCoreManager) mPlatformManager;
    }

    /**
     * Look for a local registered service that can be connected to while sleeping.
     * Returns false if the Registrar service has errors getting services info.
     */
    private boolean hasConnectableServiceWhileSleeping() {
        try {
            Registrar.Iface registrar = getRegistrar();
            for (Description service : registrar.getLocalRegisteredServices()) {
                if (ThriftEnumBitFieldUtil.contains(service.getFlags(), Flags.CONNECTABLE_WHILE_SLEEPING)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.warning(TAG, "Cannot get local services. Returning no connectable (while sleeping) service.", e);
        }
        return false;
    }

    /**
     * The singleton is published before doInitialization runs, so code executed during
     * initialization can already reach it through getPlatform(); a second call throws
     * InvalidParameterException.
     */
    public static synchronized PlatformCoreManager initialize(
            PlatformCoreInitializer<?> initializer) {
        if (mPlatformManager != null) {
            throw new InvalidParameterException("Platform already initialized!!");
        }
        PlatformCoreManager manager = new PlatformCoreManager();
        mPlatformManager = manager;
        manager.doInitialization(initializer);
        return manager;
    }

    private synchronized boolean isActive() {
        return active;
    }

    /**
     * Capacity is two per channel because each channel can yield a secure and an insecure router,
     * added in that order.
     */
    private void loadRouters(){
        Log.info(TAG,"loading routers");
        // Load service routers initialized from external transports
        routers = new ArrayList<TThreadPoolServiceRouter>(mExternalChannels.size() * 2);
        for (TExternalCommunicationChannelFactory communicationChannel : mExternalChannels.values()) {
            TThreadPoolServiceRouter secureRouter =
                    createThreadPoolRouterByTransport(communicationChannel, true);
            if (secureRouter != null) {
                routers.add(secureRouter);
            }

            TThreadPoolServiceRouter insecureRouter =
                    createThreadPoolRouterByTransport(communicationChannel, false);
            if (insecureRouter != null) {
                routers.add(insecureRouter);
            }

            // A channel for which neither router could be built is stopped but stays in the
            // external channel map.
            if (secureRouter == null && insecureRouter == null && communicationChannel != null) {
                communicationChannel.stop();
            }
        }
    }

    /**
     * The registrar is created first because endpoint discovery and the device manager are
     * obtained from it; both authentication daemons share one AuthenticationData built on a single
     * NonceManager.
     */
    private void loadServices() {
        Log.info(TAG, "Loading system services:");
        services = new HashMap<String, DefaultSystemService>();
        authorizationServices = new HashMap<String, DefaultSystemService>();

        // Create a DefaultSystemService for the Registrar Service
        RegistrarService registrar = new RegistrarService();
        services.put(registrar.getDescription().getSid(), registrar);
        Log.info(TAG, "Registrar loaded.");

        // Create DefaultSystemService for the EndpointDiscovery Service
        DefaultService endpointDiscovery = registrar.getEndpointDiscovery();
        ((Map) services).put(endpointDiscovery.getDescription().getSid(), endpointDiscovery);
        Log.info(TAG, "ServiceDiscovery loaded.");

        // Create the DeviceManager Service
        DefaultService deviceManager = new DeviceManagerService(registrar.getDiscoveryManager());
        ((Map) services).put(deviceManager.getDescription().sid, deviceManager);
        Log.info(TAG, "DeviceManagerService loaded");

        // Initialize the Authentication Daemon here
        NonceManager nonceManager = new NonceManager();
        authData = new AuthenticationData(nonceManager);
        DefaultService authDaemonExtService = new AuthDaemonExternalService(authData);
        ((Map) authorizationServices).put(authDaemonExtService.getDescription().sid, authDaemonExtService);
        Log.info(TAG, "AuthDaemonExternalService loaded.");
        DefaultService authDaemonIntSvc = new AuthDaemonInternalService(authData);
        ((Map) authorizationServices).put(authDaemonIntSvc.getDescription().sid, authDaemonIntSvc);
        Log.info(TAG, "AuthDaemonInternalService loaded.");

        // Get customer services
        services.putAll(config.createServices());

        // Each server receives a new list of the map values as they are now, so services added to
        // the maps later are not served by it.
        WPServer.Args args = new WPServer.Args(new ArrayList(authorizationServices
                .values())).maxWorkerThreads(MAX_AUTH_SERVICE_THREADS);
        authorizationServer = new WPBypassServer(args);

        // Create the WPServer
        args = new WPServer.Args(new ArrayList(services.values()))
                .maxWorkerThreads(MAX_SYSTEM_SERVICE_THREADS);
        server = new WPBypassServer(args);
    }

    /**
     * Reinitialize the server transport for a given {@link TThreadPoolServiceRouter}.
     *
     * The router gets a new server transport from its external channel so that it can
     * serve future connections.
     *
     * @param router The {@link TThreadPoolServiceRouter} to re-initialize
     * @return true if the router got a new server transport, false otherwise
     */
    private boolean reinitializeRouter(TThreadPoolServiceRouter router) {
        // Used by startRouter before every serve attempt after the first. On success it also
        // restarts the channel and re-announces discovery records, so peers learn of the new
        // listener.
        if (router.hasTWhisperLinkTransport()) {
            String channel = router.getChannel();
            TExternalCommunicationChannelFactory externalChannelForRouter = mExternalChannels.get(channel);
            if (externalChannelForRouter != null) {
                boolean isSecure = router.isSecure();
                TServerTransport serverTransport = getDelegateServerTransportWithRetries(externalChannelForRouter, isSecure);
                if (serverTransport != null) {
                    TWhisperLinkServerTransport linkServerTransport = new TWhisperLinkServerTransport(
                            serverTransport, channel, isSecure);
                    router.setServerTransport(linkServerTransport);
                    externalChannelForRouter.start();
                    RegistrarService registrar = getRegistrar();
                    registrar.reAnnounceDiscoveryRecords(false);
                    return true;
                } else {
                    Log.error(TAG, "Fail to get a delegate server transport after retries. ");
                    return false;
                }
            } else {
                Log.error(TAG, "Invalid external communication channel factory");
                return false;
            }
        } else {
            // shouldn't reach here
            Log.error(TAG, "The server transport is not a valid TWhisperLinkServerTransport");
            return false;
        }
    }

    /**
     * Called from wakeUp() before channels are restarted; it stops each affected router and gives
     * it a new transport but does not serve it, which wakeRouters does later. Routers without a
     * channel name, or on channels kept alive during sleep, are left untouched.
     */
    private void reinitializeRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            String channel = router.getChannel();
            boolean isSecure = router.isSecure();
            if (channel == null) {
                continue;
            }
            TExternalCommunicationChannelFactory communicationChannelFactory
                    = mExternalChannels.get(channel);
            // Channel for the router isn't stopped on sleep
            // skip re-initializing it while waking up.
            if (!channelChangesStateOnSleep(communicationChannelFactory)) {
                Log.debug(TAG, "reinitializeRouters - Skipping: " + channel + ":" + communicationChannelFactory);
                continue;
            }

            Log.debug(TAG, "reinitializeRouters Reinitializing router for channel :" + channel + ": Secure? :" + isSecure);
            router.stop();

            TServerTransport serverTransport = getDelegateServerTransportWithRetries(communicationChannelFactory, isSecure);
            if (serverTransport != null) {
                TWhisperLinkServerTransport linkServerTransport = new TWhisperLinkServerTransport(
                        serverTransport, channel, isSecure);
                router.setServerTransport(linkServerTransport);
            } else {
                // The router keeps its previous transport and stays stopped here.
                Log.error(TAG, "Can't get delegate server transport after all retries. The code should never reach here.");
            }
        }
    }

    /**
     * Uses the same rule as sleepRouters, wakeExternalChannels and wakeRouters, so exactly the
     * channels stopped here are started on wake.
     */
    private void sleepExternalChannels() {
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            // Only channels whose state changes on sleep are stopped
            if (channelChangesStateOnSleep(channel)) {
                Log.debug(TAG, "sleepExternalChannels - stopping: " + channel.getCommunicationChannelId());
                channel.stop();
            }
        }
    }

    /**
     * Routers on channels kept alive during sleep keep serving, since their serve tasks are never
     * stopped.
     */
    private void sleepRouters() {
        // Stop the routers whose channel changes state on sleep
        for (TThreadPoolServiceRouter router : routers) {
            TExternalCommunicationChannelFactory channel = getExternalChannel(router.getChannel());
            if (channelChangesStateOnSleep(channel)) {
                Log.debug(TAG, "sleepRouters - stopping: " + router.getChannel()
                        + ": isSecure :" + router.isSecure());
                router.stop();
            }
        }
    }

    /**
     * Serves one router on the external connection pool, blocking in serve() until the router
     * stops or the transport fails. After a failure the loop stops the router and tries again with
     * a new transport; a failed reinitialization just consumes an attempt. For example, three
     * serve failures followed by a fourth leave the task ending after four attempts with the
     * router stopped.
     */
    private void startRouter(final TThreadPoolServiceRouter router) {
        externalConnectionPool.execute(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < MAX_THREAD_POOL_ROUTER_SERVE_RETRIES; i++) {
                    // Checked on every attempt so a sleep or stop during the retries ends the task
                    // instead of reopening the transport.
                    if (!isActive()) {
                        Log.info(TAG,
                                "Platform is not started, no need to serve thread pool router anymore");
                        return;
                    }
                    if (i != 0 && !reinitializeRouter(router)) {
                        Log.info(TAG, "Fail to recreate thread pool router, try again");
                    } else {
                        try {
                            router.start();
                            // if the serve call throws an exception, the router is stopped and
                            // re-initialized on the next retry
                            router.serve();
                        } catch (TTransportException e) {
                            Log.warning(TAG, "Thread pool serve failed, retry=" + i + ", channel="
                                    + router.getChannel() + ", isSecure=" + router.isSecure(), e);
                        }
                        // A stopped router here means sleep, stop or channel removal halted it
                        // deliberately, so no retry is made.
                        if (router.isStopped()) {
                            Log.info(TAG,
                                    "Thread pool is stopped normally, don't need to retry anymore");
                            return;
                        }
                        router.stop();
                    }
                }
            }
        });
    }

    /**
     * Each router gets its own pool task, since serve() blocks.
     */
    private void startRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            // Serve each router in a runnable, so that if serve() throws an exception,
            // the router is re-initialized and its new server transport
            // can be used to serve new incoming connections again.
            startRouter(router);
        }
    }

    private void stopRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            router.stop();
        }
    }

    private void wakeExternalChannels() {
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            // Only channels whose state changes on sleep are started again
            if (channelChangesStateOnSleep(channel)) {
                Log.debug(TAG, "wakeExternalChannels - starting: " + channel.getCommunicationChannelId());
                channel.start();
            }
        }
    }

    /**
     * Only routers stopped by sleepRouters are served again; the others still have their original
     * serve tasks running.
     */
    private void wakeRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            // While sleeping, the router was stopped,
            // so it needs to be started again.
            TExternalCommunicationChannelFactory channel = getExternalChannel(router.getChannel());
            if (channelChangesStateOnSleep(channel)) {
                Log.debug(TAG, "wakeRouters - starting: " + router.getChannel() + ": isSecure :" + router.isSecure());
                startRouter(router);
            }
        }
    }

    @Override
    protected void whisperlinkConsumerInit() {
        // Do nothing
    }

    /**
     * This function initializes the Thrift Platform Manager.
     *
     * It initializes the executors, the WhisperLink system services, the explorers
     * and the routers of the external channels.
     *
     * @param thePlatformConfig WhisperLink specific platform details are sent here.
     */
    @Override
    public synchronized <T extends WPPlatform<?>> void doInitialization(
            PlatformInitializer<T> thePlatformConfig) {
        // Executors are created before the services and routers that use them; loadRouters runs
        // last because routers take the registrar from the services map and share the external
        // connection pool.
        config = (PlatformCoreInitializer<?>) thePlatformConfig;

        // Initialize the internal executor
        executor = new TaskExecutor(HELPER_EXECUTOR_NAME);
        executor.initialize(NUM_HELPER_THREADS);

        externalConnectionPool = new TaskExecutor(EXTERNAL_CONN_POOL_EXECUTOR_NAME);
        externalConnectionPool.initialize(MAX_EXTERNAL_CONNECT_THREADS, null, true);

        super.doInitialization(thePlatformConfig);
        loadServices();

        explorers = config.createExplorers();
        loadRouters();
    }

    public AuthenticationData getAuthData() {
        return authData;
    }

    @Override
    public String getDefaultInternalChannel() {
        return config.getDefaultInternalChannel();
    }

    /**
     * Returns null when no explorer is registered under the uid.
     */
    public Explorer getExplorer(String uid) {
        return explorers.get(uid);
    }

    public Collection<Explorer> getExplorers() {
        return explorers.values();
    }

    /**
     * @param transport Only explorers having this transport will be returned
     * @return A list of explorers from the explorer map that have the specified transport
     */
    public List<Explorer> getExplorersHavingTransport(String transport){
        // Builds each explorer's transport set and matches the given identifier exactly; returns
        // an empty list when none match.
        List<Explorer> explorerList = new ArrayList<Explorer>();
        for (String id : explorers.keySet()){
            HashSet<String> explorerTransports = new HashSet<String>();
            explorerTransports.addAll(Arrays.asList(explorers.get(id)
                    .getAssociatedTransportIdentifiers()));
            if (explorerTransports.contains(transport)){
                explorerList.add(explorers.get(id));
            }
        }
        return explorerList;
    }

    @Override
    public TInternalCommunicationChannelFactory getInternalChannel(Description serviceToTalkTo,
            String connectionAlias) {
        // Calls to any system or authentication service use the channel named "cache"; other
        // services, or a null description, keep the caller's alias.
        String channel = connectionAlias;
        if (serviceToTalkTo != null
                && (services.containsKey(serviceToTalkTo.sid) || authorizationServices
                        .containsKey(serviceToTalkTo.sid))) {
            channel = "cache";
        }
        return super.getInternalChannel(serviceToTalkTo, channel);
    }

    /**
     * Returns null before loadServices has filled the map or when the map holds no entry for the
     * registrar's sid.
     */
    public synchronized RegistrarService getRegistrar() {
        RegistrarService registrar = null;
        if (services != null && !services.isEmpty()) {
            registrar = (RegistrarService) services.get(WhisperLinkUtil.getRegistrarServiceDescription().sid);
        }
        return registrar;
    }

    @Deprecated
    public synchronized Registrar.Iface getSystemService(String sid) {
        // Searches system services first, then authentication services, returning null for an
        // empty sid or an unknown one.
        if (StringUtil.isEmpty(sid)) {
            return null;
        }
        Registrar.Iface iface = (Registrar.Iface) services.get(sid);
        if (iface == null) {
            iface = (Registrar.Iface) authorizationServices.get(sid);
        }
        return iface;
    }

    @Override
    public synchronized void onNetworkConnected(String network) {
        super.onNetworkConnected(network);
        // Connection changes are passed to the registrar only while active, but disconnections
        // below are passed on even while sleeping.
        if (active) {
            RegistrarService registrar = getRegistrar();
            if (registrar != null) {
                registrar.onNetworkConnected(network);
            } else {
                Log.warning(TAG,
                        "Explorer onNetworkConnected change ignored since registrar is null");
            }
        } else {
            Log.debug(TAG, "Explorer onNetworkConnected change ignored while sleeping");
        }
    }

    @Override
    public synchronized void onNetworkDisconnected(String network) {
        super.onNetworkDisconnected(network);
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.onNetworkDisconnected(network);
        } else {
            Log.warning(TAG,
                    "Explorer onNetworkDisconnected change ignored since registrar is null");
        }
    }

    public void removeExplorer(String uid) {
        // Removed from the map before it is stopped, so getExplorer no longer finds it.
        Explorer explorer = explorers.remove(uid);
        explorer.stop(false);
    }

    @Override
    public synchronized void removeExternalChannel(String channelName) {
        if (StringUtil.isEmpty(channelName)) {
            Log.warning(TAG, "Cannot remove empty Channel");
            return;
        }
        super.removeExternalChannel(channelName);

        // Stop & remove the routers for this channel
        for (Iterator<TThreadPoolServiceRouter> iter = routers.iterator(); iter.hasNext();) {
            TThreadPoolServiceRouter router = iter.next();
            if (channelName.equals(router.getChannel())) {
                Log.debug(TAG, "removeExternalChannel: Stopping router with secure :"
                        + router.isSecure() + " since the channel :" + channelName
                        + " is stopped");
                router.stop();
                iter.remove();
            }
        }
        for (Iterator<Map.Entry<String, Explorer>> iter = explorers.entrySet().iterator(); iter
                .hasNext();) {
            Map.Entry<String, Explorer> entry = iter.next();
            String[] transports = entry.getValue().getAssociatedTransportIdentifiers();
            if (transports.length == 1 && channelName.equals(transports[0])) {
                Log.debug(TAG,
                        "Stopping explorer with id :" + entry.getKey()
                                + " since the channel :" + channelName + " is stopped");
                entry.getValue().stop(false);
                iter.remove();
            }
        }
    }

    @Override
    public synchronized void sleep() {
        if (!active) {
            Log.info(TAG, "Platform not active. Ignoring request to sleep");
            return;
        }
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            return;
        }
        active = false;

        super.sleep();

        // Look for services that can be connected to while sleeping
        hasConnectableServiceWhileSleeping = hasConnectableServiceWhileSleeping();

        // Stop discovery, so no new direct "connections" are attempted
        Log.debug(TAG,"Stopping discovery");

        RegistrarService registrar = getRegistrar();
        if (null != registrar) {
            registrar.sleep();
        }

        sleepExternalChannels();
        sleepRouters();

        //If we go to sleep we should log existing metrics
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0.0);
    }

    @Override
    public synchronized void start() throws TException {
        if (active) {
            Log.info(TAG, "Platform core manager already started, skip");
            return;
        }

        active = true;
        super.start();

        Log.info(TAG, "Starting WP System servers...");
        // Start the servers
        authorizationServer.start();
        server.start();

        Log.info(TAG, "Start listening on external connections");
        startRouters();
    }

    @Override
    public void stop() {
        stopRoutersAndChannels();

        // Outside the manager's monitor: the routers' and servers' threads, and the registrar that
        // a server's stop notifies, may wait for it meanwhile.
        authorizationServer.stop();
        server.stop();
        executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
        // So a start queued behind this stop finds the servers stopped, not stopping.
        waitUntilStopped(authorizationServer);
        waitUntilStopped(server);
    }

    /**
     * Loops on wait() under the server's own monitor until isServing() turns false; an interrupt
     * restores the thread's interrupt flag and returns without further waiting.
     */
    private static void waitUntilStopped(WPServer server) {
        synchronized (server) {
            while (server.isServing()) {
                try {
                    server.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Clears active before stopping routers so their serve tasks see a stopped router and return
     * rather than retry.
     */
    private synchronized void stopRoutersAndChannels() {
        active = false;

        Log.debug(TAG, "Stopping core manager");
        Log.debug(TAG, "stopping routers");
        stopRouters();

        Log.debug(TAG, "stopping system server");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.stopDiscovery();
        }
        super.stop();
    }

    /**
     * The privacy change runs on the helper executor, so the caller does not wait for it; before
     * initialization, or without a privacy manager, it is only logged.
     */
    public void updateGlobalActivityAccessLevel(final boolean isInPrivateMode) {
        if (null != config) {
            final ActivityPrivacyManager privacyMgr = config.getActivityPrivacyManager();
            if (null != privacyMgr) {
                executor.execute(new TaskExecutor.Task() {
                    @Override
                    protected void doRun() {
                        privacyMgr.setIsInPrivateMode(isInPrivateMode);
                    }
                });
            } else {
                Log.info(TAG, "Caller tried to update activity access level but "
                        + "ActivityPrivacyManager is not supported in this implementation.");
            }

        } else {
            Log.info(TAG, "updateGlobalActivityAccessLevel -- can't update because Initializer hasn't been set!");
        }
    }

    @Override
    public synchronized void wakeUp() {
        if (active) {
            Log.info(TAG, "Platform active. Ignoring request to wake up");
            return;
        }
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            return;
        }

        active = true;

        Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        super.wakeUp();
        reinitializeRouters();
        wakeExternalChannels();

        Log.debug(TAG, "Starting discovery");
        RegistrarService registrar = getRegistrar();
        if (null != registrar) {
            registrar.wakeUp();
        }

        wakeRouters();

        Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    /**
     * Server variant that reaches the registrar directly in the services map instead of over a
     * connection, so opening returns null and closing does nothing; restartServicesOnExit returns
     * true.
     */
    private class WPBypassServer extends WPServer {
        public WPBypassServer(
                com.amazon.whisperlink.services.WPServer.Args args) {
            super(args);
        }

        @Override
        protected void closeRegistarConn(
                Connection<Registrar.Iface, Registrar.Client> conn) {
            // Do nothing
        }

        @Override
        protected Registrar.Iface getRegistrar(
                Connection<Registrar.Iface, Registrar.Client> conn) {
            return (Registrar.Iface) PlatformCoreManager.this.services
                    .get(WhisperLinkUtil.getRegistrarServiceDescription().sid);
        }

        @Override
        protected Connection<Registrar.Iface, Registrar.Client> openRegistarConn() {
            return null;
        }

        @Override
        protected boolean restartServicesOnExit() {
            return true;
        }
    }
}
