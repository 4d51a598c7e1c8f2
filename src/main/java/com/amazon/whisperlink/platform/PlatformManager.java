package com.amazon.whisperlink.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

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

    protected Map<String, TExternalCommunicationChannelFactory> mExternalChannels =
            new LinkedHashMap<String, TExternalCommunicationChannelFactory>();
    protected Map<String, TInternalCommunicationChannelFactory> mInternalChannels =
            new LinkedHashMap<String, TInternalCommunicationChannelFactory>();
    protected Map<Class<?>, PlatformFeature> mFeatures = new HashMap<Class<?>, PlatformFeature>();
    protected Device mLocalDevice;
    protected String mAppId;
    protected PasswordProvider mPasswordProvider;
    protected RemoteSettingsMonitor mRemoteSettingsMonitor = new RemoteSettingsMonitor();

    public static synchronized PlatformManager getPlatformManager() {
        return mPlatformManager;
    }

    public static PlatformManager getPlatform() {
        return getPlatformManager();
    }

    /** The internal channel that services use unless they ask for another. */
    public abstract String getDefaultInternalChannel();

    public synchronized TExternalCommunicationChannelFactory getExternalChannel(String channelId) {
        return channelId == null ? null : mExternalChannels.get(channelId);
    }

    public synchronized Collection<TExternalCommunicationChannelFactory> getAllExternalChannels() {
        return new ArrayList<TExternalCommunicationChannelFactory>(mExternalChannels.values());
    }

    public synchronized Collection<TInternalCommunicationChannelFactory> getAllInternalChannels() {
        return new ArrayList<TInternalCommunicationChannelFactory>(mInternalChannels.values());
    }

    /** The internal channel named connectionAlias, or the default one when the alias is null. */
    public synchronized TInternalCommunicationChannelFactory getInternalChannel(Description serviceToTalkTo,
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

    public synchronized boolean isFeatureSupported(Class<? extends PlatformFeature> feature) {
        return mFeatures.containsKey(feature);
    }

    public synchronized <T extends PlatformFeature> T getFeature(Class<T> feature) {
        return feature.cast(mFeatures.get(feature));
    }

    /**
     * A copy of the local device. With refresh, its routes are first set again from the external
     * channels that are ready.
     */
    public synchronized Device getLocalDevice(boolean refresh) {
        if (mLocalDevice == null) {
            return null;
        }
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
            mLocalDevice.setRoutes(routes);
        }
        return new Device(mLocalDevice);
    }

    public synchronized String getLocalDeviceUUID() {
        return mLocalDevice == null ? null : mLocalDevice.getUuid();
    }

    public boolean isLocalDevice(Device device) {
        return device != null && device.getUuid() != null && device.getUuid().equals(getLocalDeviceUUID());
    }
}
