package com.amazon.whisperlink.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

import com.amazon.whisperlink.core.platform.PlatformCoreInitializer;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;

/**
 * The process-wide platform: the registry of communication channels and features, the local
 * device and app identity, TLS material and remote settings.
 */
public abstract class PlatformManager {
    private static final String TAG = "PlatformManager";
    protected static PlatformManager mPlatformManager;

    // Set in doInitialization. Afterwards a map is replaced, never changed, and the local device
    // changes under its own monitor: they are read without the manager's monitor, which the
    // lifecycle calls hold while they wait for the registrar, whose threads read them.
    protected volatile Map<String, TExternalCommunicationChannelFactory> mExternalChannels =
            new LinkedHashMap<String, TExternalCommunicationChannelFactory>();
    protected volatile Map<String, TInternalCommunicationChannelFactory> mInternalChannels =
            new LinkedHashMap<String, TInternalCommunicationChannelFactory>();
    protected volatile Map<Class<?>, PlatformFeature> mFeatures = new HashMap<Class<?>, PlatformFeature>();
    protected volatile Device mLocalDevice;
    protected String mAppId;
    protected PasswordProvider mPasswordProvider;
    protected RemoteSettingsMonitor mRemoteSettingsMonitor = new RemoteSettingsMonitor();

    public static synchronized PlatformManager getPlatformManager() {
        return mPlatformManager;
    }

    public static PlatformManager getPlatform() {
        return getPlatformManager();
    }

    /** Creates the process's platform from the Android host (once per process). */
    public static synchronized PlatformManager initialize(AndroidPlatformContext context) {
        return PlatformCoreManager.initialize((PlatformCoreInitializer<?>) context);
    }

    /** Takes the platform's identity, channels, features and TLS material. */
    public synchronized <T extends WPPlatform<?>> void doInitialization(PlatformInitializer<T> initializer) {
        mLocalDevice = initializer.createLocalDevice();
        mAppId = initializer.getAppId();
        mExternalChannels = new LinkedHashMap<String, TExternalCommunicationChannelFactory>(
                initializer.createExternalChannels());
        mInternalChannels = new LinkedHashMap<String, TInternalCommunicationChannelFactory>(
                initializer.createInternalChannels());
        mFeatures = new HashMap<Class<?>, PlatformFeature>(initializer.createFeatures());
        mPasswordProvider = initializer.getPasswordProvider();
    }

    /** Starts the external channels. */
    public synchronized void start() throws TException {
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            channel.start();
        }
    }

    public synchronized void stop() {
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            channel.stop();
        }
    }

    public synchronized void sleep() {
        Log.info(TAG, "Platform going to sleep");
    }

    public synchronized void wakeUp() {
        Log.info(TAG, "Platform waking up");
    }

    protected boolean canPlatformSleep() {
        return true;
    }

    /** Called when an app starts to use the platform. */
    protected abstract void whisperlinkConsumerInit();

    public synchronized void onNetworkConnected(String network) {
        TExternalCommunicationChannelFactory channel = mExternalChannels.get(network);
        if (channel != null) {
            channel.onNetworkConnected();
        }
    }

    public synchronized void onNetworkDisconnected(String network) {
        TExternalCommunicationChannelFactory channel = mExternalChannels.get(network);
        if (channel != null) {
            channel.onNetworkDisconnected();
        }
    }

    public synchronized void removeExternalChannel(String channelName) {
        Map<String, TExternalCommunicationChannelFactory> channels =
                new LinkedHashMap<String, TExternalCommunicationChannelFactory>(mExternalChannels);
        TExternalCommunicationChannelFactory channel = channels.remove(channelName);
        mExternalChannels = channels;
        if (channel != null) {
            channel.stop();
        }
    }

    /** The internal channel that services use unless they ask for another. */
    public abstract String getDefaultInternalChannel();

    public TExternalCommunicationChannelFactory getExternalChannel(String channelId) {
        return channelId == null ? null : mExternalChannels.get(channelId);
    }

    public Collection<TExternalCommunicationChannelFactory> getAllExternalChannels() {
        return new ArrayList<TExternalCommunicationChannelFactory>(mExternalChannels.values());
    }

    public Collection<TInternalCommunicationChannelFactory> getAllInternalChannels() {
        return new ArrayList<TInternalCommunicationChannelFactory>(mInternalChannels.values());
    }

    /** The internal channel named connectionAlias, or the default one when the alias is null. */
    public TInternalCommunicationChannelFactory getInternalChannel(Description serviceToTalkTo,
            String connectionAlias) {
        return mInternalChannels.get(connectionAlias != null ? connectionAlias : getDefaultInternalChannel());
    }

    public PasswordProvider getPasswordProvider() {
        return mPasswordProvider;
    }

    public String getAppId() {
        return mAppId;
    }

    public RemoteSettingsMonitor getRemoteSettingsMonitor() {
        return mRemoteSettingsMonitor;
    }

    public boolean isFeatureSupported(Class<? extends PlatformFeature> feature) {
        return mFeatures.containsKey(feature);
    }

    public <T extends PlatformFeature> T getFeature(Class<T> feature) {
        return feature.cast(mFeatures.get(feature));
    }

    /**
     * A copy of the local device. With refresh, its routes are first set again from the external
     * channels that are ready.
     */
    public Device getLocalDevice(boolean refresh) {
        Device localDevice = mLocalDevice;
        if (localDevice == null) {
            return null;
        }
        synchronized (localDevice) {
            if (refresh) {
                Map<String, Route> routes = new HashMap<String, Route>();
                for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
                    try {
                        Route route = channel.isChannelReady() ? channel.getLocalConnInfo() : null;
                        if (route != null) {
                            routes.put(channel.getCommunicationChannelId(), route);
                        }
                    } catch (TTransportException e) {
                        Log.warning(TAG, "No local route on " + channel.getCommunicationChannelId(), e);
                    }
                }
                localDevice.setRoutes(routes);
            }
            return new Device(localDevice);
        }
    }

    /** Sets the name and account hint the local device announces; null leaves a field as it is. */
    public void updateLocalDevice(String friendlyName, String accountHint) {
        synchronized (mLocalDevice) {
            if (friendlyName != null) {
                mLocalDevice.setFriendlyName(friendlyName);
            }
            if (accountHint != null) {
                mLocalDevice.setAccountHint(accountHint);
            }
        }
    }

    public String getLocalDeviceUUID() {
        return mLocalDevice == null ? null : mLocalDevice.getUuid();
    }

    public boolean isLocalDevice(Device device) {
        return device != null && device.getUuid() != null && device.getUuid().equals(getLocalDeviceUUID());
    }
}
