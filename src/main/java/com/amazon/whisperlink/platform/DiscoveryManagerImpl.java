/*
 * Checks that the registrar answers once the platform is ready and then, unless shut down
 * meanwhile, gives WhisperPlayImpl the discovery-ready signal. The registrar connection is opened
 * and closed within that one call.
 */
package com.amazon.whisperlink.platform;

import org.apache.thrift.TException;

import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * WhisperPlay's discovery side: once the platform is up it checks that the registrar answers, and
 * then tells WhisperPlay that discovery is ready.
 */
public class DiscoveryManagerImpl {
    private static final String TAG = "DiscoveryManagerImpl";
    private final WhisperPlayImpl whisperPlay;
    /**
     * Volatile because shutDown() may run on another thread while onPlatformReady is between its
     * registrar call and the callback.
     */
    private volatile boolean shutDown;

    public DiscoveryManagerImpl(WhisperPlayImpl whisperPlay) {
        this.whisperPlay = whisperPlay;
    }

    public void onPlatformReady() {
        Connection<Registrar.Iface, Registrar.Client> registrar = null;
        try {
            registrar = WhisperLinkUtil.getRegistrarConnection();
            Log.debug(TAG, "explorers: " + registrar.getClient().getAvailableExplorers());
            if (!shutDown) {
                whisperPlay.onServiceDiscoveryReady();
            }
        } catch (TException e) {
            Log.error(TAG, "Registrar not reachable", e);
        } finally {
            // Stays null when getting the connection throws, and is closed on every other path.
            if (registrar != null) {
                registrar.close();
            }
        }
    }

    public void shutDown() {
        shutDown = true;
    }
}
