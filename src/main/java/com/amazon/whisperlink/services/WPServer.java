/*
 * Hosts a list of service and callback processors as a Thrift server that listens on internal
 * communication channels. The constructor works out which channels each processor may use and
 * sizes a worker pool from that count. serve() or start() then initializes the pool and the
 * processors, registers each processor with the Registrar, and creates one listener per processor
 * and channel. Each listener accepts client transports and runs a WorkerProcess per connection on
 * the pool. A remotely delivered setting can limit a service to one connection per remote device,
 * evicting the older one. stop() deregisters, interrupts the listeners and waits for the pool to
 * drain, either blocking or on a background thread, then notifies the processors.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheServerTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.server.TServer;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * Serves WPService's.
 */
public class WPServer extends TServer implements DefaultService.ThreadExecutor {
    private static final String TAG = "WPServer";
    /**
     * Also replaces a negative timeout passed to stop(long, long, boolean).
     */
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 20000; // milliseconds to wait if timeout is not set for shutdown
    /**
     * Fixed in the constructor as the larger of the requested maximum and the channel count plus
     * one, and handed to taskExecutor.initialize() on every init().
     */
    private final int numThreads;
    /**
     * Runs listeners and connection workers alike; init() prepares it and waitForTermination()
     * shuts it down, so a later serve() or start() reinitializes it.
     */
    private final TaskExecutor taskExecutor;

    private static final String NULL_VALUE = "NULL";
    /**
     * Rebuilt empty by init(), filled by register() through createTransportListeners(), and set to
     * null by stop(); notifyExit() checks for null before restarting anything.
     */
    private List<ServerTransportRunnable> mServerTransportListeners;
    /**
     * Comes straight from Args; its order sets registration order, rollback order and which
     * listener serve() runs on its own thread.
     */
    private final List<WPProcessor> mProcessors;
    /**
     * Service ids whose internal transport turned out to be an object cache, created lazily and
     * emptied by cleanObjectCache() during stop().
     */
    private List<String> mObjectCacheListeners;
    /**
     * Volatile because listener and worker loops on pool threads poll it; start() and serve()
     * clear it, and stop() sets it after deregistering.
     */
    private volatile boolean mStopped;
    /**
     * Holds the client transport of the connection a pool thread is serving; WorkerProcess sets it
     * before processing and removes it in its finally so a reused pool thread never reports a
     * previous client.
     */
    private static ThreadLocal<TTransport> mThreadTransport = new ThreadLocal<TTransport>();

    /**
     * Filled once by populateSupportedChannels() in the constructor and read by register(); a
     * processor whose channel list could not be built has no entry, so get() returns null for it.
     */
    private Map<WPProcessor, List<String>> processorSupportedChannels;

    public static final String SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE =
            "whisperplay.conn_policy_one_per_remote_device";

    /**
     * Service ids under the one-connection-per-remote-device policy; it starts empty, so the
     * policy is off until the setting arrives, and the listener below replaces the whole set
     * instead of changing it in place.
     */
    private Set<String> connectionPolicyOnePerRemoteDeviceServices = new HashSet<String>();

    /**
     * Registered in start() and removed in stop(); it turns the delivered setting into a set of
     * service ids and pushes any change to every listener.
     */
    private RemoteSettingsMonitor.Listener connectionPolicySettingListener =
            new RemoteSettingsMonitor.Listener() {

                @Override
                public void onValueRetrieved(RemoteSettingsMonitor.Namespace namespace, String key, String serialized_value) {
                    // We can't trust the right format was provided, fall back
                    // to the platform default otherwise
                    Set<String> val = new HashSet<>();
                    // At most two parse attempts: the received value first, then, if that throws,
                    // the platform default read in the catch. For example, a malformed value
                    // followed by a parsable default yields the default's services; if both fail,
                    // val stays the empty set and the policy ends up off for all services.
                    for (int i = 0; i < 2; i++) {
                        try {

                            val = PlatformManager.getPlatformManager().getRemoteSettingsMonitor()
                                    .parseConnectionPolicyOnePerRemoteDevice(serialized_value);
                            // Leaves the loop on the first successful parse, so the default is
                            // only read when the received value failed.
                            break;
                        } catch (Throwable t) {
                            Log.error(TAG, "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE parse error on value="
                                    + serialized_value, t);
                            // Overwrites the parameter so the second pass parses the default
                            // instead of the bad value again.
                            serialized_value = PlatformManager.getPlatformManager().getRemoteSettingsMonitor()
                                    .getPlatformSpecificDefault(RemoteSettingsMonitor.Namespace.AppLocal,
                                            SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE);
                        }
                    }
                    Log.info(TAG, "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services="
                            + connectionPolicyOnePerRemoteDeviceServices + " new services=" + val);
                    // Uses set equality, so a value listing the same services in another order,
                    // such as {a,b} after {b,a}, causes no reload.
                    if (!val.equals(connectionPolicyOnePerRemoteDeviceServices)) {
                        connectionPolicyOnePerRemoteDeviceServices = val;
                        // Pass the value forward - CPOPRD reload
                        for (ServerTransportRunnable stra : mServerTransportListeners) {
                            // Each listener re-checks whether its own service is in the new set
                            // and creates or drops its per-device worker map accordingly.
                            stra.onRemoteSettingsUpdated();
                        }
                    }
                }
            };

    /**
     * Wrapped with Collections.synchronizedList so add and remove from worker threads are
     * individually locked; iteration must hold the list's monitor, as printConnectionInfoList()
     * does.
     */
    private List<ConnectionInfo> connectionInfoList = Collections.synchronizedList(new ArrayList<ConnectionInfo>());

    @SuppressWarnings("rawtypes")
    public static class Args extends TServer.AbstractServerArgs<Args> {
        public List<WPProcessor> mmHandlers;
        /**
         * Only an upper request: the constructor raises it to the channel count plus one when it
         * is smaller.
         */
        public int mmMaxWorkerThreads = 20;

        public Args(List<WPProcessor> handlers) {
            // No shared server transport is passed because each listener obtains its own from
            // TTransportManager.
            super(null);
            mmHandlers = handlers;
        }

        /**
         * Returns this so calls can be chained onto the constructor.
         */
        public Args maxWorkerThreads(int worker) {
            mmMaxWorkerThreads = worker;
            return this;
        }
    }

    /**
     * Worked example: with mmMaxWorkerThreads 20 and three processors of two channels each, the
     * minimum is 6 + 1 = 7 and the pool gets 20 threads; with mmMaxWorkerThreads 4 it gets 7, so
     * every listener can hold a thread with one to spare.
     */
    public WPServer(Args options) {
        super(options);
        // The list must not be null, since populateSupportedChannels() iterates it right away.
        mProcessors = options.mmHandlers;
        processorSupportedChannels = new HashMap<WPProcessor, List<String>>();
        taskExecutor = new TaskExecutor(TAG);
        final int maxWorkerThreads = options.mmMaxWorkerThreads;
        // Must run before numThreads is computed because it returns the channel count, and it also
        // fills processorSupportedChannels, which register() later depends on.
        final int populateMinThreadRequired = populateSupportedChannels();
        // One thread beyond the per-channel listener count, so listeners cannot occupy every pool
        // thread.
        final int plus1ForCacheProc = 1;
        final int minRequiredThreads = populateMinThreadRequired + plus1ForCacheProc;
        numThreads = maxWorkerThreads > minRequiredThreads ? maxWorkerThreads : minRequiredThreads;
        if (numThreads <= 0) {
            throw new IllegalArgumentException(
                    "Cannot initialize thread pool. Threads calculated :"
                            + numThreads + ". Min threads required :" + minRequiredThreads
                            + ". Max threads required :" + maxWorkerThreads);
        }
    }

    /**
     * Appends without checking for duplicates, so a service id recorded twice is removed from the
     * object cache twice at cleanup.
     */
    private void addCacheTransport(String service) {
        if (mObjectCacheListeners == null) {
            mObjectCacheListeners = new ArrayList<String>();
        }
        mObjectCacheListeners.add(service);
    }

    /**
     * Returns the transport of the connection being processed on the calling
     * thread, if any.
     */
    public static TTransport getCurrentTransport() {
        return mThreadTransport.get();
    }

    /**
     * Paired with openRegistarConn(); a subclass that overrides one will usually override both.
     */
    protected void closeRegistarConn(Connection<Registrar.Iface, Registrar.Client> registrarConn) {
        registrarConn.close();
    }

    /**
     * Deregisters with the Registrar, using the connection returned by
     * {@link #openRegistarConn()}.
     *
     * @throws TException
     */
    protected final void deregister() throws TException {
        Log.debug(TAG, "deregistering");
        Connection<Registrar.Iface, Registrar.Client> registrarConn = openRegistarConn();
        try {
            final Registrar.Iface registrar = getRegistrar(registrarConn);
            for (WPProcessor wpProc : mProcessors) {
                if (wpProc instanceof WPService) {
                    WPService wpService = (WPService) wpProc;
                    doServiceDeregistration(wpService, registrar);
                } else { // WPCallback
                    WPCallback wpCb = (WPCallback) wpProc;
                    doCallbackDeregistration(wpCb, registrar);
                }
            }
        } finally {
            closeRegistarConn(registrarConn);
        }
    }

    protected void doCallbackDeregistration(WPCallback wpCb, Registrar.Iface registrar)
            {
        // Deregisters with the DeviceCallback the Registrar returned at registration time, which
        // WPCallback keeps via handleCallbackRegistered().
        registrar.deregisterCallback(wpCb.getRegisteredCallback());
    }

    /**
     * Example of the prefix: app id "app" with callback prefix "cb" gives "app_cb", and an empty
     * prefix gives just "app". The DeviceCallback returned by the Registrar is stored in the
     * callback and later supplies the description for its listeners and the id
     * findProcessor(String) matches.
     */
    protected void doCallbackRegistration(WPCallback wpCb, Registrar.Iface registrar,
            String requiredChannel) {
        final Description cbDesc = wpCb.getDescription();
        final String cbPrefix = wpCb.getCallbackPrefix();
        final String cbPrefixWithAppName = PlatformManager.getPlatformManager().getAppId()
                + (StringUtil.isEmpty(cbPrefix) ? "" : "_" + cbPrefix);
        Log.debug(TAG, "registering callback with description=" + cbDesc + ", registrar="
                + registrar + ", cbPrefix=" + cbPrefixWithAppName);
        wpCb.handleCallbackRegistered(registrar.registerCallback(cbPrefixWithAppName, requiredChannel,
                cbDesc.accessLevel, cbDesc.version));
    }

    protected void doServiceDeregistration(WPService wpService, Registrar.Iface registrar)
            {
        // Services are deregistered by their description, unlike callbacks, which use the
        // registered DeviceCallback.
        registrar.deregisterService(wpService.getDescription());
    }

    /**
     * The supported channel list is handed to the service itself, which performs the Registrar
     * call.
     */
    protected void doServiceRegistration(WPService wpService, Registrar.Iface registrar,
            List<String> supportedChannels) throws TException {
        Log.debug(TAG, "registering service=" + wpService.getDescription().sid + ", registrar="
                + registrar);
        wpService.register(registrar, supportedChannels);
    }

    /**
     * Runs a task on the shared pool and turns a full-pool rejection into a TTransportException,
     * so callers that only handle Thrift exceptions see the failure.
     */
    public void execute(Runnable runnable) throws TTransportException {
        try {
            taskExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.error(TAG, "Thread pool full.", e);
            throw new TTransportException("Thread pool full, can't execute request.");
        }
    }

    /**
     * Matches the exact runtime class, so a subclass instance does not match a superclass
     * argument; the first match in list order wins and null means none.
     */
    public WPProcessor findProcessor(Class<?> clazz) {
        for (WPProcessor processor : mProcessors) {
            if (processor.getClass() == clazz) {
                return processor;
            }
        }
        return null;
    }

    /**
     * Callbacks are matched by the sid of the service the Registrar assigned them and are skipped
     * until registered; services are matched by their own description sid. Each accepted
     * connection runs this lookup, so it is a linear scan per connection.
     */
    public WPProcessor findProcessor(String service) {
        for (WPProcessor processor : mProcessors) {
            String serviceName = null;
            if (processor instanceof WPCallback) {
                DeviceCallback registeredCallback = ((WPCallback) processor)
                        .getRegisteredCallback();
                if (registeredCallback != null) {
                    serviceName = registeredCallback.callbackService.sid;
                }
            } else {
                serviceName = processor.getDescription().sid;
            }
            if (serviceName != null && serviceName.equals(service)) {
                return processor;
            }
        }
        return null;
    }



    /**
     * Calls {@link Connection#getClient()} on the <tt>registrarConn</tt> parameter.
     * Can be overriden to substitute a different {@link Registrar.Iface}
     * implementation.
     * @param registrarConn the connection to the Registrar
     * @return The result of calling {@link Connection#getClient()}.
     */
    protected Registrar.Iface getRegistrar(Connection<Registrar.Iface, Registrar.Client> registrarConn) {
        // Default hook; register() and deregister() obtain the Registrar only through here.
        return registrarConn.getClient();
    }

    /**
     * Undoes what createTransportListener() did for object cache transports, unregistering each
     * processor implementation by service id and emptying the list for the next start.
     */
    private void cleanObjectCache() {
        if (mObjectCacheListeners != null) {
            for (String service : mObjectCacheListeners) {
                TWpObjectCacheTransport.removeProcImpl(service);
            }
            mObjectCacheListeners.clear();
        }
    }

    /**
     * Synchronized on this, like stop(), so a restart cannot interleave with shutdown. A restart
     * happens only while not stopped, when restartServicesOnExit() is true and the listener list
     * still exists; the exited listener is dropped and a new one is made on the same channel for
     * each processor whose description sid equals the exited service id.
     */
    private synchronized void notifyExit(ServerTransportRunnable runnable) {
        Log.debug(TAG, "ServerTransport Exited :" + runnable.service + ". Server stopped? :"
                + mStopped + ". Restart On Exit? :" + restartServicesOnExit());
        if (!mStopped && restartServicesOnExit() && mServerTransportListeners != null) {
            mServerTransportListeners.remove(runnable);
            for (final WPProcessor wpProc : mProcessors) {
                final Description desc = wpProc.getDescription();
                if (desc != null && !StringUtil.isEmpty(desc.sid)
                        && desc.sid.equals(runnable.service)) {
                    ServerTransportRunnable restartedRunnable = createTransportListener(wpProc,
                            runnable.channel, desc);
                    mServerTransportListeners.add(restartedRunnable);
                    Log.debug(TAG,
                            "Attempting a restart of the service since restartOnFailure is set :"
                                    + runnable.service);
                    taskExecutor.execute(restartedRunnable);
                }
            }
        }
    }

    /**
     * Should this server restart its services on exit
     * @return <tt>false</tt> by default. May be overridden.
     */
    protected boolean restartServicesOnExit() {
        // Subclasses return true to have notifyExit() recreate a listener whose accept loop ended.
        return false;
    }

    /**
     * Keeps, in the order TTransportManager lists its internal channels, the ids of those channels
     * the processor's allowTransport() answer and useDefaultTransport() accept.
     */
    private ArrayList<String> buildSupportedCommChannelList(
            WPProcessor wpProcessor, TTransportManager transportManager,
            TInternalCommunicationChannelFactory[] intComFacs) {
        ArrayList<String> supportedChannels = new ArrayList<String>();
        for (TInternalCommunicationChannelFactory channelFactory : intComFacs) {
            WPProcessor.TransportPermission transportPermission = wpProcessor
                    .allowTransport(channelFactory);
            if (useDefaultTransport(channelFactory, transportPermission)) {
                Log.debug(TAG, "Adding " + channelFactory.getCommunicationChannelId() + " for "
                        + wpProcessor.toString());
                supportedChannels.add(channelFactory.getCommunicationChannelId());
            }
        }
        return supportedChannels;
    }

    /**
     * DENY and ALLOW decide directly; any other permission accepts a channel only when it is the
     * platform default channel, or when that default is not known to the transport manager.
     * Example: default "x" registered and channels "x","y" gives only "x"; if "x" is not
     * registered, both are accepted.
     */
    private boolean useDefaultTransport(TInternalCommunicationChannelFactory channelFactory,
            WPProcessor.TransportPermission transportPermission) {
        if (transportPermission == WPProcessor.TransportPermission.DENY) {
            return false;
        }

        if (transportPermission == WPProcessor.TransportPermission.ALLOW) {
            return true;
        }
        final String defaultChannelStr = PlatformManager.getPlatformManager()
                .getDefaultInternalChannel();
        return TTransportManager.getTransportManager().getInternalChannel(defaultChannelStr) == null
                || channelFactory.getCommunicationChannelId().equals(defaultChannelStr);
    }

    /**
     * An object cache transport gets no listener: the processor implementation is registered with
     * TWpObjectCacheTransport under the service id and the id is recorded for cleanup, and null is
     * returned. A failure to create the transport is logged and also returns null, so callers must
     * accept null.
     */
    private ServerTransportRunnable createTransportListener(
            WPProcessor wpProcessor, String channel, Description desc) {
        try {
            TTransportManager transportManager = TTransportManager.getTransportManager();
            TServerTransport serverTransport = transportManager.getInternalServerTransport(desc,
                    transportManager.getInternalChannel(channel), wpProcessor.getConnectionTimeout());
            if (serverTransport instanceof TWpObjectCacheServerTransport) {
                // the startup listener for the object cache
                Log.debug(TAG, "cache transport, sid=" + desc.sid);
                addCacheTransport(desc.sid);
                TWpObjectCacheTransport.setProcImpl(desc.sid, wpProcessor.getProcessorImpl());
            } else {
                Log.debug(TAG, "server transport, sid=" + desc.sid);
                return new ServerTransportRunnable(serverTransport, desc.sid, channel);
            }
        } catch (TTransportException e) {
            Log.error(TAG,
                    "Failed to load a transport: " + channel + " for service: "
                            + (wpProcessor.getDescription() == null ? wpProcessor
                            .toString() : wpProcessor.getDescription().sid));
        }
        return null;
    }

    /**
     * Needs init() to have created mServerTransportListeners; channels that yield no listener are
     * skipped.
     */
    private void createTransportListeners(WPProcessor wpProcessor,
            List<String> supportedChannels, Description desc) {
        for (String channel : supportedChannels) {
            ServerTransportRunnable runnable = createTransportListener(wpProcessor, channel, desc);
            if (runnable != null) {
                mServerTransportListeners.add(runnable);
            }
        }
    }

    /**
     * Register this service's procImpl and cache transports.
     */
    protected final void register() throws TException {
        Connection<Registrar.Iface, Registrar.Client> registrarConn = openRegistarConn();
        final Registrar.Iface registrar = getRegistrar(registrarConn);
        List<WPProcessor> successfullyRegisteredProcessors = new ArrayList<WPProcessor>();
        for (WPProcessor wpProc : mProcessors) {
            if (wpProc == null)
                Log.warning(TAG, "service/callback is null");
            else
                try {
                    // Null when populateSupportedChannels() failed for this processor; the
                    // resulting exception below takes the rollback path.
                    List<String> channelsForThisProcessor = processorSupportedChannels
                            .get(wpProc);
                    // registering service
                    if (wpProc instanceof WPService) {
                        WPService wpService = (WPService) wpProc;
                        Log.debug(TAG, "registering service in WPServer with description :" + wpService.getDescription());
                        // For services the listeners are created before the Registrar call, using
                        // the service's own description.
                        createTransportListeners(wpService, channelsForThisProcessor, wpService.getDescription());
                        doServiceRegistration(wpService, registrar, channelsForThisProcessor);
                    } else { // registering callback
                        WPCallback wpCb = (WPCallback) wpProc;
                        // Callbacks register on the first supported channel only, and must do so
                        // before creating listeners because their callback service description is
                        // only known after registration; an empty channel list throws here and
                        // triggers the rollback.
                        doCallbackRegistration(wpCb, registrar, channelsForThisProcessor.get(0));
                        Log.debug(TAG, "registering callback in WPServer with description :" + wpCb.getRegisteredCallback().callbackService);
                        createTransportListeners(wpCb, channelsForThisProcessor, wpCb.getRegisteredCallback().callbackService);
                    }

                    // Added only after both steps succeed, so the rollback never deregisters the
                    // processor that failed.
                    successfullyRegisteredProcessors.add(wpProc);
                } catch (Exception e) {
                    Log.error(TAG, "Failed to Register Processor", e);
                    for (WPProcessor procToDereg : successfullyRegisteredProcessors) {
                        if (procToDereg instanceof WPService) {
                            WPService wpService = (WPService) procToDereg;
                            doServiceDeregistration(wpService, registrar);
                        } else { // WPCallback
                            WPCallback wpCb = (WPCallback) procToDereg;
                            doCallbackDeregistration(wpCb, registrar);
                        }
                    }
                    closeRegistarConn(registrarConn);
                    throw new TException("Failed to register processor", e);
                }
        }
        // Reached only when every processor succeeded; the failure path closes the connection
        // itself before throwing.
        closeRegistarConn(registrarConn);
    }



    /**
     * Establishes a connection to the Registrar service to be used for
     * registration and deregistration.
     *
     * @throws TException
     *             if fails to establish a connection.
     */
    protected Connection<Registrar.Iface, Registrar.Client> openRegistarConn() throws TException {
        // Default hook; every register() and deregister() call opens its own connection through
        // here.
        return WhisperLinkUtil.getRegistrarConnection();
    }

    /* Registers the processors and runs their transport listeners, blocking on the last one */
    public void serve() {
        if (isServing()) {
            return;
        }
        init();
        mStopped = false;
        setServing(true);
        try {
            register();
        } catch (TException e) {
            throw new RuntimeException("Failed to register services.", e);
        }
        TaskExecutor.Task serverTask = null;
        synchronized (this) {
            int i;
            // Stops one short of the end because the last listener is kept for the calling thread.
            for (i = 0; i < mServerTransportListeners.size() - 1; i++) {
                try {
                    taskExecutor.execute(mServerTransportListeners.get(i));
                } catch (RejectedExecutionException e) {
                    String service = mServerTransportListeners.get(i).service;
                    // Callback service ids are replaced by the app id in the metric name; other
                    // services use their id.
                    Log.metric(null, "SERVER_START_FAILURE_"
                            + (WhisperLinkUtil.isCallback(service)? PlatformManager.getPlatform().getAppId(): service),
                            Log.LogHandler.Metrics.COUNTER, 1);
                    Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
                    // log current connections and throw an exception
                    printConnectionInfoList("serve(): RejectedExecutionException");
                    throw new RuntimeException("Failed to start listener as the thread pool is full.");
                }
            }

            // Instead of running the last service on a pool thread,
            // we run it on this thread.
            if (mServerTransportListeners.size() > 0) {
                // Only picked inside the lock; it runs after the lock is released, because
                // notifyExit() and stop() synchronize on this and would otherwise wait for the
                // whole accept loop.
                serverTask = mServerTransportListeners.get(mServerTransportListeners.size() - 1);
            }
        }

        if (serverTask != null) {
            Log.debug(TAG, "Running servertransport on main thread.");
            serverTask.run();
        }
    }

    /**
     * Starts all the registered {@link WPService}'s. Cannot be called if a
     * thread is blocked in a call to {@link WPServer#serve()}. Returns
     * immediately.
     */
    public synchronized void start() throws TException {
        if (isServing()) {
            return;
        }

        mStopped = false;
        setServing(true);

        init();
        try {
            register();
        } catch (RuntimeException rte) {
            // Stops and deregisters everything before rethrowing, leaving the server ready for
            // another start() once the background termination finishes.
            stop();
            throw rte;
        } catch (TException e) {
            stop();
            throw e;
        }

        // CPOPRD
        String defaultVal = PlatformManager.getPlatformManager().getRemoteSettingsMonitor()
                .getPlatformSpecificDefault(RemoteSettingsMonitor.Namespace.AppLocal,
                        SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE);
        // The listener receives the value and updates connectionPolicyOnePerRemoteDeviceServices,
        // which each listener also reads when its task begins.
        PlatformManager.getPlatformManager().getRemoteSettingsMonitor()
                .requestValue(RemoteSettingsMonitor.Namespace.AppLocal, SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE,
                        defaultVal , connectionPolicySettingListener, true);

        // Every listener runs on the pool here, since start() must return without blocking; the
        // pool size reserves a thread per channel for this.
        for (int i = 0; i < mServerTransportListeners.size(); i++) {
            try {
                taskExecutor.execute(mServerTransportListeners.get(i));
            } catch (RejectedExecutionException e) {
                String service = mServerTransportListeners.get(i).service;
                Log.metric(null, "SERVER_START_FAILURE_"
                        + (WhisperLinkUtil.isCallback(service)? PlatformManager.getPlatform().getAppId(): service),
                        Log.LogHandler.Metrics.COUNTER, 1);
                Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
                // log current connections and throw an exception
                printConnectionInfoList("start(): RejectedExecutionException");
                throw new RuntimeException("Failed to start listener as the thread pool is full.");
            }
        }

        for (final WPProcessor wpProc : mProcessors) {
            // Called only after all listeners were handed to the pool.
            wpProc.onServerStart();
        }
    }

    /**
     * TServer requires this method; shutting down goes through stop().
     */
    public void shutdown() {
        // intentionally empty
    }

    /**
     * Stops all the registered {@link WPService}'s without blocking the
     * calling thread. Termination is awaited in the background for up to
     * {@value #DEFAULT_SHUTDOWN_TIMEOUT} milliseconds.
     *
     * @see #stop(long)
     */
    public synchronized void stop() {
        // Non-blocking, with a 10000 ms force timeout inside the 20000 ms overall wait.
        stop(10000, DEFAULT_SHUTDOWN_TIMEOUT , false);
    }

    /**
     * Stops all the registered {@link WPService}'s, blocking the calling
     * thread for up to <tt>timeout</tt> milliseconds.
     *
     * @param timeout
     *            milliseconds to wait for server to shutdown before returning
     */
    public synchronized void stop(long timeout) {
        // Blocks, forcing at half the timeout; for example stop(8000) forces after 4000 ms and
        // returns within about 8000 ms.
        stop(timeout/2, timeout, true);
    }

    /**
     * Does nothing unless serving and not already stopped. Steps: drop the setting listener,
     * deregister (a failure is only logged), clear object cache entries, set mStopped, interrupt
     * every listener, then wait for the pool. isServing() stays true until the wait ends, so a
     * concurrent start() still returns early meanwhile.
     */
    public synchronized void stop(final long forceTimeout, final long timeout, final boolean blocking) {
        if (!isServing()) {
            return;
        }
        if (mStopped) {
            return;
        }

        PlatformManager.getPlatformManager().getRemoteSettingsMonitor()
                .deregisterListener(RemoteSettingsMonitor.Namespace.AppLocal,
                        SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE, connectionPolicySettingListener);

        try {
            Log.debug(TAG, "stopping WPServer");
            deregister();
        } catch (TException e) {
            Log.warning(TAG, "Failed to deregister services.", e);
        }

        cleanObjectCache();
        // Set only after deregistering; from here listener loops exit at their next check, workers
        // exit before their next request, and notifyExit() no longer restarts anything.
        mStopped = true;

        if (mServerTransportListeners != null) {
            for (ServerTransportRunnable r : mServerTransportListeners) {
                try {
                    // Each interrupt can block up to 6666 ms waiting for its listener to close,
                    // while this object's lock is held.
                    r.interrupt();
                } catch (Exception e) {
                    Log.warning(TAG, "Problem interrupting server transport.", e);
                }
            }
            // Cleared so notifyExit() skips restarts and the setting listener's list is not
            // reused; init() builds a new one on the next start.
            mServerTransportListeners = null;
        }

        // avoid negative numbers and force timeout must not exceed timeout
        long tTO = timeout < 0 ? DEFAULT_SHUTDOWN_TIMEOUT : timeout;
        // Worked example: timeout -1 becomes 20000, and a force timeout of 30000 then exceeds it
        // and becomes 10000; a force timeout of -5 with timeout 8000 becomes 4000.
        long forceTO = forceTimeout < 0 || forceTimeout > tTO ? tTO/2 : forceTimeout;

        if (blocking) {
            waitForTermination(forceTO, tTO);
        } else {
            // The background thread lets stop() return while termination is awaited; it captures
            // the normalized timeouts.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    waitForTermination(forceTO, tTO);
                }
            });
            t.start();
        }
    }

    /**
     * Shuts the pool down with the force and overall timeouts, then clears the serving flag under
     * this object's lock and wakes any thread waiting on it. Each processor's onServerStop() runs
     * afterwards in its own try, so one failing processor does not keep the rest from being
     * notified.
     */
    private void waitForTermination(long forceTimeout, long timeout) {
        taskExecutor.shutDown(forceTimeout, timeout);
        synchronized (this) {
            setServing(false);
            notifyAll();
        }
        Log.debug(TAG, "WPServer stopped, notifying listeners.");
        for (WPProcessor wpProc : mProcessors) {
            try {
                wpProc.onServerStop();
            } catch (Exception e) {
                Log.warning(TAG, "Processor exception when handling server stop notification.", e);
            }
        }
    }

    /**
     * Runs at the start of serve() and start(), before register(), because register() adds to the
     * fresh listener list and the pool must be ready before listeners are dispatched.
     */
    private void init() {
        mServerTransportListeners = new ArrayList<ServerTransportRunnable>();
        taskExecutor.initialize(numThreads, null, true);
        if (mProcessors != null) {
            for (WPProcessor wpProc : mProcessors) {
                wpProc.initialize();
            }
        }
    }

    /**
     * Returns the total number of channels across processors; for example processors with 2 and 1
     * channels give 3. Null processors and processors whose channel list throws are skipped and
     * get no map entry, so they add nothing to the count.
     */
    protected final int populateSupportedChannels() {
        int minThreadRequired = 0;
        TInternalCommunicationChannelFactory[] intComFacs = TTransportManager
                .getTransportManager().getInternalChannels();
        TTransportManager transportManager = TTransportManager.getTransportManager();
        for (WPProcessor wpProcessor : mProcessors) {
            if (wpProcessor == null)
                Log.warning(TAG, "service/callback is null");
            else
                try {
                    final List<String> newSupportedComChannels = buildSupportedCommChannelList(
                            wpProcessor, transportManager, intComFacs);
                    Log.debug(TAG, "Looking at processor :" + wpProcessor + ": supported channels :" +  newSupportedComChannels);
                    minThreadRequired += newSupportedComChannels != null ? newSupportedComChannels
                            .size() : 0;
                    processorSupportedChannels.put(wpProcessor, newSupportedComChannels);
                } catch (Exception e) {
                    Log.error(TAG, "Failed to Register Processor", e);
                }
        }
        Log.debug(TAG, "Total supported channels :" + minThreadRequired);
        return minThreadRequired;
    }

    /**
     * A record of one open worker connection kept in connectionInfoList, used only to log live
     * connections when the pool rejects work.
     */
    private static class ConnectionInfo {

        String uuid;
        String serviceId;
        String connectionId;
        String channel;


        public ConnectionInfo(String uuid, String serviceId, String connectionId, String channel) {
            this.uuid = uuid;
            this.serviceId = serviceId;
            this.connectionId = connectionId;
            this.channel = channel;
        }

        /**
         * Static two-argument helper: the same reference (including both null) is equal, exactly
         * one null is unequal, otherwise the first object's equals decides.
         */
        public static boolean equals(Object obj1, Object obj2) {
            if (obj1 == obj2) {
                return true;
            }


            if (obj1 == null || obj2 == null) {
                return false;
            }

            return obj1.equals(obj2);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ConnectionInfo)) {
                return false;
            }
            ConnectionInfo info = (ConnectionInfo)obj;

            // All four fields must match, which lets removeConnectionInfo() remove an entry with a
            // freshly built instance.
            return equals(uuid, info.uuid) &&
                    equals(serviceId, info.serviceId) &&
                    equals(connectionId, info.connectionId) &&
                    equals(channel, info.channel);
        }

        @Override
        public String toString() {
            // One line per connection in the log dump.
            return String.format("ConnectionInfo: " +
                    "| UUID: %s " +
                    "| Service Id: %s " +
                    "| Connection Id: %s " +
                    "| Channel %s |", uuid, serviceId, connectionId, channel);
        }
    }

    /**
     * Holds the synchronized list's monitor for the whole iteration, since iterating a
     * Collections.synchronizedList without it can fail on concurrent add or remove.
     */
    private void printConnectionInfoList(String reason) {
        synchronized (connectionInfoList) {
            final StringBuilder sb = new StringBuilder("ConnectionInfos: " + reason);

            for (ConnectionInfo info : connectionInfoList) {
                sb.append("\n");
                sb.append(info.toString());
            }

            Log.info(TAG, sb.toString());
        }
    }

    /**
     * Accept loop for one processor on one channel, together with that listener's per-device
     * connection policy state. It owns its server transport until its task ends.
     */
    private class ServerTransportRunnable extends TaskExecutor.Task {

        /**
         * Used by executeWithRetries() together with the wait interval below.
         */
        private static final int TASKEXECUTE_MAX_ATTEMPTS = 5;
        private static final int TASKEXECUTE_SLEEP_INTERVAL_MILLIS = 500; // 500ms
        /**
         * Service id used to find the processor for each connection, to check the policy set and
         * to match restarts in notifyExit().
         */
        private final String service;
        /**
         * Connections whose UUID equals this device's own are never subject to the one-per-device
         * policy.
         */
        private final String localUuid;
        private boolean isOnePerRemoteDevice = false;
        /**
         * Maps a remote device UUID to its current worker; non-null only while the policy is on,
         * and guarded by workersLock.
         */
        private Map<String, WorkerProcess> workers = null;
        private final Object workersLock = new Object();
        /**
         * executeWithRetries() waits on it and a finishing worker notifies it, so a retry can
         * start as soon as a pool thread frees up.
         */
        private final Object retryLock = new Object();
        /**
         * Nulled in doRun()'s finally under interruptWait, which is how interrupt() learns the
         * listener has closed.
         */
        private TServerTransport serverTrans;
        private final String channel;
        private final Object interruptWait = new Object();

        /**
         * More than 10 accept failures, counted over the listener's lifetime and not reset after
         * success, end the loop.
         */
        private static final int MAX_RETRIES = 10;

        public ServerTransportRunnable(TServerTransport serverTrans, String service, String channel) {
            this.serverTrans = serverTrans;
            this.service = service;
            localUuid = WhisperLinkUtil.getLocalDeviceUUID();
            this.channel = channel;
        }

        @Override
        protected void doRun() {
            Log.debug(TAG, "Running transport listener for: " + service);
            onRemoteSettingsUpdated();
            int numFailures = 0;
            try {
                serverTrans.listen();
            } catch (TTransportException ttx) {
                Log.error(TAG, "Error occurred during listening.", ttx);
                Log.debug(TAG, "Exiting transport listener: " + service);
                return;
            }
            try {
                if (eventHandler_ != null) {
                    eventHandler_.preServe();
                }

                while (!mStopped) {
                    TTransport client = null;
                    // the client is only closed here on failure; otherwise the worker owns it
                    boolean closeClient = false;
                    try {
                        client = serverTrans.accept();
                        // Looked up per connection; if the processor cannot be found the exception
                        // lands in the generic handler below and counts as a failure.
                        TProcessor processor = findProcessor(service).createProcessor();
                        if (client != null && processor != null) {
                            WorkerProcess worker = new WorkerProcess(client, processor);

                            // When an older connection from the same device was just evicted, its
                            // thread may not be free yet, so the new worker gets retries instead
                            // of a single rejected attempt.
                            if (enforceConnectionPolicyOnOpen(worker)) {
                                executeWithRetries(worker);
                            } else {
                                // A full pool throws here and is handled by the first catch below.
                                taskExecutor.execute(worker);
                            }
                        }
                    } catch (RejectedExecutionException re) {
                        // unlike TServer, we are not shutting down the server
                        // if the processing thread pool is full.
                        Log.error(TAG, "Failed to execute connection, too many connections active. sid="
                                        + service + " Error Message :" + re.getMessage());
                        // The code is set before the finally closes the client.
                        if (client instanceof TWhisperLinkTransport) {
                            ((TWhisperLinkTransport) client).setResponseCode(503);

                        }
                        // A full pool closes the connection but does not count toward MAX_RETRIES.
                        closeClient = true;
                        printConnectionInfoList("doRun(): RejectedExecutionException");
                    } catch (Exception ttx) {
                        // Report an internal error to the client
                        if (client instanceof TWhisperLinkTransport) {
                            ((TWhisperLinkTransport) client)
                                    .setResponseCode(500);
                        }
                        closeClient = true;

                        // Failures while stopping, typically from the interrupted accept, are not
                        // counted.
                        if (!mStopped) {
                            numFailures++;
                            Log.warning(TAG,
                                    "Transport error occurred during acceptance of message. #Failure :"
                                            + numFailures, ttx);
                        }
                        // If too many transport exceptions are thrown, then
                        // this thread should die
                        if (numFailures > MAX_RETRIES) {
                            Log.warning(TAG, "Failure :" + numFailures
                                            + " exceeded max retries at :" + MAX_RETRIES
                                            + ". Stopping server.");
                            break;
                        }
                    } finally {
                        if (closeClient && client != null) {
                            client.close();
                        }
                    }

                }
            } finally {
                // Closes the transport before nulling the reference and notifying under
                // interruptWait, so interrupt() wakes only once the transport is closed.
                serverTrans.close();
                synchronized (interruptWait) {
                    serverTrans = null;
                    interruptWait.notifyAll();
                }
            }

            Log.debug(TAG, "Exiting transport listener: " + service);
            // With restartServicesOnExit() true and the server not stopped, this creates a
            // replacement listener.
            notifyExit(this);
        }

        /**
         * Removes the device entry only if it still points at this worker. Example: worker A is
         * stored for UUID u, B arrives and replaces it, and A is interrupted; when A finishes, the
         * map holds B, so B's entry survives.
         */
        private void enforceConnectionPolicyOnClose(WorkerProcess worker) {
            TWhisperLinkTransport client = isSubjectToConnectionPolicy(worker);
            if (client != null) {
                synchronized (workersLock) {
                    if (workers != null &&
                            worker == workers.get(client.getUUID())) {
                        workers.remove(client.getUUID());
                    }
                }
            }
        }

        /*
         * Returns true if an earlier worker from the same remote device was
         * registered and has been interrupted in favour of this one. The
         * caller then executes this worker with retries.
         */
        private boolean enforceConnectionPolicyOnOpen(WorkerProcess worker) {
            TWhisperLinkTransport client = isSubjectToConnectionPolicy(worker);
            if (client != null) {
                WorkerProcess previousConn = null;
                synchronized (workersLock) {
                    if (workers != null) {
                        // put() stores the new worker and returns the one it replaced, in a single
                        // step under the lock.
                        previousConn = workers.put(client.getUUID(), worker);
                    }
                }
                if (previousConn != null) {
                    // We have to evict this conn

                    TWhisperLinkTransport clientToEvict = (TWhisperLinkTransport) previousConn.getClient();
                    Log.metric(null, "ONE_PER_REMOTE_DEVICE_" + service, Log.LogHandler.Metrics.COUNTER, 1);
                    Log.debug(
                            TAG,
                            String.format(
                                    "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: "
                                            + "UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                                    clientToEvict.getUUID(), service, clientToEvict.getConnectionIdentifier(),
                                    clientToEvict.getChannel()));
                    // Closing the old worker's client ends its processing loop with a transport
                    // exception, and its finally then frees the thread.
                    previousConn.interrupt();
                    return true;
                }
            }

            return false;
        }

        /**
         * Tries at most TASKEXECUTE_MAX_ATTEMPTS times. Between rejections it waits on retryLock
         * for up to 500 ms, and a finishing worker can end that wait early. So it waits at most
         * about 5 x 500 = 2500 ms, and after the fifth rejection it drops the worker's policy entry,
         * closes its client and returns without running the worker.
         */
        private void executeWithRetries(WorkerProcess worker) {
            int attempt = 0;

            while (attempt < TASKEXECUTE_MAX_ATTEMPTS) {
                try {
                    // One accepted attempt ends the retries.
                    taskExecutor.execute(worker);
                    return;
                } catch (RejectedExecutionException e) {
                    synchronized (retryLock) {
                        try {
                            retryLock.wait(TASKEXECUTE_SLEEP_INTERVAL_MILLIS);
                        } catch (InterruptedException ex) {
                            // Continue
                        }
                    }
                    attempt ++;
                }

            }
            Log.error(TAG, "Failed to execute connection after retries, thread pool full. sid=" + service);
            // Drops the map entry only if it still names this worker, so a later connection from
            // the same device is not treated as evicting one that never ran.
            enforceConnectionPolicyOnClose(worker);
            worker.getClient().close();
        }

        /**
         * Returns the client as a TWhisperLinkTransport only when the policy is on, the client is
         * of that type and its UUID differs from this device's; null means the policy does not
         * apply.
         */
        private TWhisperLinkTransport isSubjectToConnectionPolicy(WorkerProcess worker) {
            if (isOnePerRemoteDevice) {
                TTransport client = worker.getClient();
                if (client instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport wlTrans = (TWhisperLinkTransport) client;
                    if (!localUuid.equals(wlTrans.getUUID())) {
                        return wlTrans;
                    }
                }
            }
            return null;
        }

        /**
         * Wakes a pending executeWithRetries() early; if the policy was turned off meanwhile, that
         * wait simply times out after its interval.
         */
        private void notifyConnectionPolicyRetryLoop() {
            if (isOnePerRemoteDevice) {
                synchronized (retryLock) {
                    retryLock.notifyAll();
                }
            }
        }

        /**
         * Reads serverTrans once into a local, since doRun() may null it at any time. After
         * interrupting the accept it waits up to 6666 ms on interruptWait for doRun()'s finally to
         * signal; the null re-check under the lock skips the wait if that already happened.
         */
        public void interrupt() {
            TServerTransport currentTrans = serverTrans;
            if (currentTrans != null) {
                currentTrans.interrupt(); // this should interrupt the server's
                // accept operation
                synchronized (interruptWait) {
                    if (serverTrans != null) {
                        try {
                            interruptWait.wait(6666);
                        } catch (InterruptedException ex) {
                            Log.error(TAG,
                                    "Exception when waiting for server transport to interrupt", ex);
                        }
                    }
                }
            }

        }

        /**
         * Called when the listener's task begins and by the setting listener on every change of
         * the service set.
         */
        public void onRemoteSettingsUpdated() {
            setConnectionPolicyOnePerRemoteDevice(connectionPolicyOnePerRemoteDeviceServices
                    .contains(service));
        }

        /**
         * Acts only on a change. Turning the policy on starts an empty map; turning it off drops
         * the map, after which connections are no longer tracked and
         * enforceConnectionPolicyOnClose() finds nothing to remove.
         */
        private void setConnectionPolicyOnePerRemoteDevice(boolean val) {
            if (val != isOnePerRemoteDevice) {
                Log.info(
                        TAG,
                        "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + val
                                + " service Id: " + service);
                isOnePerRemoteDevice = val;
                synchronized (workersLock) {
                    if (isOnePerRemoteDevice) {
                        workers = new HashMap<String, WorkerProcess>();
                    } else {
                        workers = null;
                    }
                }
            }
        }

        // execute the list of processors registered with this handler
        private class WorkerProcess extends TaskExecutor.Task {

            private final TTransport client_;
            private final TProcessor processor_;

            private WorkerProcess(TTransport client, TProcessor processor) {
                client_ = client;
                processor_ = processor;
            }

            /**
             * Entries are added here and removed in doRun()'s finally; only TWhisperLinkTransport
             * clients are tracked.
             */
            private void addConnectionInfo() {
                if (client_ instanceof TWhisperLinkTransport) {
                    final TWhisperLinkTransport wpTransport = (TWhisperLinkTransport) client_;
                    connectionInfoList.add(new ConnectionInfo(wpTransport.getUUID(), wpTransport.getService(),
                            wpTransport.getConnectionIdentifier(), wpTransport.getChannel()));
                    Log.info(TAG, getClientInfo(true));
                }

            }

            private void removeConnectionInfo() {
                if (client_ instanceof TWhisperLinkTransport) {
                    final TWhisperLinkTransport wpTransport = (TWhisperLinkTransport) client_;
                    // Removes the first entry with the same four fields, so two connections with
                    // identical fields share one entry between them.
                    connectionInfoList.remove(new ConnectionInfo(wpTransport.getUUID(), wpTransport.getService(),
                            wpTransport.getConnectionIdentifier(), wpTransport.getChannel()));
                    Log.info(TAG, getClientInfo(false));
                }
            }

            /**
             * Gives a detailed line only for TWhisperLinkTransport clients, and a bare label
             * otherwise.
             */
            private String getClientInfo(boolean isStart) {
                if (client_ instanceof TWhisperLinkTransport) {
                    final TWhisperLinkTransport wpTransport = (TWhisperLinkTransport) client_;
                    return String.format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                            isStart ? "Starting" : "Closing", wpTransport.getUUID(), wpTransport.getService(),
                            wpTransport.getConnectionIdentifier(), wpTransport.getChannel());
                }

                return "WorkerProcess:";

            }

            /**
             * Serializes the header write in doRun() with the close in interrupt(), so an eviction
             * cannot close the client halfway through that write.
             */
            private final Object clientLock = new Object();

            /**
             * Headers are written back first, the thread's current transport is set, and the
             * processor runs in a loop until it returns false or the server stops. The finally
             * undoes everything in reverse, and only afterwards is any pending retry woken.
             */
            protected void doRun() {
                addConnectionInfo();
                org.apache.thrift.server.ServerContext eventContext = null;
                TTransport inputTransport = null;
                TTransport outputTransport = null;
                org.apache.thrift.protocol.TProtocol inputProtocol = null;
                org.apache.thrift.protocol.TProtocol outputProtocol = null;

                synchronized (clientLock) {
                    // Write back the headers
                    if (client_ instanceof TWhisperLinkTransport && client_.isOpen()) {
                        // checkAndWrite() raises TTransportException without declaring it.
                        try {
                            ((TWhisperLinkTransport) client_).checkAndWrite();
                        } catch (Exception e) {
                            Log.error(TAG, "Fail to flush the headers back", e);
                        }
                    }
                }

                // Lets code running inside process() obtain this client through
                // getCurrentTransport().
                mThreadTransport.set(client_);

                org.apache.thrift.server.TServerEventHandler eventHandler = null;
                try {
                    // the transport factories are invoked, but the client transport itself is used
                    inputTransportFactory_.getTransport(client_);
                    inputTransport = client_;
                    outputTransportFactory_.getTransport(client_);
                    outputTransport = client_;
                    inputProtocol = inputProtocolFactory_.getProtocol(inputTransport);
                    outputProtocol = outputProtocolFactory_.getProtocol(outputTransport);
                    TProtocol clientProtocol;
                    // A TWhisperLinkTransport supplies its own protocol, which serves for both
                    // input and output; the factory protocols then only feed the event handler.
                    if (client_ instanceof TWhisperLinkTransport) {
                        clientProtocol = ((TWhisperLinkTransport) client_).getClientProtocol();
                    } else {
                        clientProtocol = inputProtocol;
                    }

                    eventHandler = getEventHandler();
                    if (eventHandler != null) {
                        eventContext = eventHandler.createContext(inputProtocol, outputProtocol);
                    }
                    // Each pass lets the event handler see the context, then checks mStopped
                    // before processing one more request.
                    while (true) {
                        if (eventHandler != null) {
                            eventHandler.processContext(eventContext, inputTransport, outputTransport);
                        }
                        if (mStopped) {
                            break;
                        }
                        // The same protocol serves both directions.
                        if (!processor_.process(clientProtocol, clientProtocol)) {
                            break;
                        }
                    }
                } catch (TTransportException ttx) {
                    // types 5 and 4 are expected on a closing connection
                    if (ttx.getType() != 5
                            && ttx.getType() != 4) {
                        Log.warning(TAG, "Client " + client_ + " has died, closing silently.", ttx);
                    }
                } catch (TException tx) {
                    Log.error(TAG, "Thrift error occurred during processing of message.", tx);
                } catch (Exception x) {
                    Log.error(TAG, "Error occurred during processing of message.", x);
                } finally {
                    // Releases this device's policy slot first so a new connection from the same
                    // device is not treated as evicting this finished one.
                    enforceConnectionPolicyOnClose(this);

                    removeConnectionInfo();
                    // Cleared so the pooled thread does not keep reporting this client after the
                    // connection ends.
                    mThreadTransport.remove();

                    if (eventHandler != null) {
                        eventHandler.deleteContext(eventContext, inputProtocol, outputProtocol);
                    }
                    if (inputTransport != null) {
                        inputTransport.close();
                    }
                    // Input and output are the same client object here, so the client is closed
                    // once.
                    if (outputTransport != null && outputTransport != inputTransport) {
                        outputTransport.close();
                    }
                }
                // Runs after the finally has closed the client, so a waiting retry sees this
                // worker's thread as about to be free.
                notifyConnectionPolicyRetryLoop();

            }

            /**
             * Closes the client under clientLock; the blocked read in doRun() then fails and that
             * worker ends.
             */
            public void interrupt() {
                synchronized (clientLock) {
                    try {
                        client_.close(); // this should interrupt the client's
                                         // socket read operation
                    } catch (Exception e) {
                        Log.warning(TAG, "Failed to interrupt connection.", e);
                    }
                }

            }

            /**
             * Used by eviction to read the old connection's identity and by executeWithRetries()
             * to close a worker that never ran.
             */
            public TTransport getClient() {
                return client_;
            }
        }

    }
}
