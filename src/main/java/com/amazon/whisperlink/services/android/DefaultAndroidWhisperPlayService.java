package com.amazon.whisperlink.services.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.transport.TTransportException;

/**
 * Implement this if you can, as it makes setting up the Whisperlink service easier. Implement the {@link #getProcessors()} method to return
 * Whisperlink processors.
 * 
 * Specialized functionality of the WPServer can be partially modified by setting up the server in {@link #initializeServer()}
 * 
 * The number of server threads can be set by overriding {@link #getMaxServerThreads()}.
 * The default value is {@value #MAX_THREADS}. These threads may be used for callbacks with an executor provided to the
 * DefaultService. If you choose not to re-use these threads for callbacks, you can set that behavior by overriding
 * {@link #useServerThreadsForCallbacks()} and returning false.
 * 
 */
@Concurrency.NotThreadSafe
public abstract class DefaultAndroidWhisperPlayService
extends Service
implements DefaultService.ThreadExecutor {
    private static final String TAG = DefaultAndroidWhisperPlayService.class.getSimpleName();
    protected static final int MAX_THREADS = 10;
    
    /**
     * This is volatile because it is written on the platform callback thread and may be read by
     * execute and shutdown from other threads.
     */
    protected volatile WPServer server;
    
    // keeps track of the connect status of the WhisperPlayCore
    private final WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {

        @Override
        public void onConnected() {
            Log.debug(TAG, "binded to core=" + getCurrentTimestamp());
            // initializeServer creates the server only while it is null. server is never reset, so
            // a reconnect restarts the same instance.
            initializeServer();
            setUp();

            // start the server
            try {
                // Any exception lands here, including a NullPointerException when an
                // initializeServer override leaves server null. The service then stops itself.
                server.start();
            } catch (Exception e) {
                // fail to start the server, we have to stop the service
                Log.error(TAG, "Fail to start WPServer", e);
                stopSelf();
            }
            Log.debug(TAG, "fully started the server=" + getCurrentTimestamp());
        }

        @Override
        public void onDisconnected() {
            Log.debug(TAG, "service disconnected=" + getCurrentTimestamp());
            tearDown();

            // stop the server
            if (server != null) {
                // This is a bounded stop with 3000L, unlike the plain stop() in onDestroy. server
                // is kept for reuse on the next onConnected.
                server.stop(3000L);
            }
        }

        @Override
        public void onConnectFailed(int errorCode) {
            // no-op
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            // no-op
        }

    };

    /**
     * Implement this method to return an array Whisperlink processor(s) to be used by the Whisperlink service
     * 
     * @return An array of Whisperlink processor(s)
     */
    protected abstract WPProcessor[] getProcessors();

    @Override
    public void execute(Runnable task) throws TTransportException {
        // There is no pool before the first onConnected. DefaultService callbacks routed here fail
        // with TTransportException instead of running.
        if (server == null) {
            throw new TTransportException("Service not started!");
        }
        server.execute(task);
    }

    /**
     * Get the maximum number of server threads used when creating the server.
     * 
     * @return The maximum number of server threads 
     */
    protected int getMaxServerThreads() {
        return MAX_THREADS;
    }

    /**
     * If you have specialized server initialization, you can do so here when overriding.
     */
    protected void initializeServer() {
        if (server == null) {
            // before creating server, we set the executor of the default services
            // so that the callbacks go through the same threadpool of the server
            WPProcessor[] processors = getProcessors();
            // Processors get this service as their executor before the server exists. Their
            // callbacks then share the server thread pool once it starts.
            if (useServerThreadsForCallbacks()) {
                for (WPProcessor processor : processors) {
                    if (processor instanceof DefaultService) {
                        ((DefaultService) processor).setExecutor(this);
                    }
                }
            }
            server = WhisperLinkUtil.createDefaultServer(processors, getMaxServerThreads());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        Log.debug(TAG, "WP android service onCreate");
        super.onCreate();
        // initialize platform manager and bind to it
        WhisperLinkPlatform.bind(this, whisperLinkPlatformListener);
        Log.debug(TAG, "after platform initialize and bind=" + getCurrentTimestamp());
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "WP android service onDestroy");
        // tearDown runs before the server stops, matching the order in onDisconnected.
        tearDown();

        // stop the server
        if (server != null) {
            server.stop();
        }
        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
        super.onDestroy();
    }

    /**
     * Override to perform custom setup that needs to take place before WhisperPlay callbacks are delivered.
     */
    protected void setUp() {
    }

    /**
     * Whether the callbacks of DefaultService processors run on the server thread pool.
     * The default is to return true.
     * 
     * @return boolean
     *         return true If the client requires the callbacks to happen on the server thread-pool
     *         return false If the client wishes to use an independent thread pool for the callbacks
     */
    protected boolean useServerThreadsForCallbacks() {
        return true;
    }

    @Override
    public void shutdown() {
        // This is the ThreadExecutor hook; it does nothing while no server exists.
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Override to perform custom cleanup that needs to take place before WhisperPlay callbacks are stopped.
     */
    protected void tearDown() {
    }

    private long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

}
