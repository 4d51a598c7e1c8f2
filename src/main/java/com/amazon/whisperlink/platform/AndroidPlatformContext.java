/*
 * Supplies the Android pieces the core builds the platform from: a local device whose uuid
 * survives restarts, channel and explorer maps, features, and null for the password provider and
 * privacy manager. Each create method builds fresh objects and maps on every call. External
 * channels are tried inet first, then bt, and a channel that fails to initialize is left out with
 * a log entry rather than failing the whole map. The internal channels and the mDNS explorer are
 * always created.
 */
package com.amazon.whisperlink.platform;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.amazon.whisperlink.core.android.explorers.AndroidMdnsExplorer;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PersistentDiscoveryFeature;
import com.amazon.whisperlink.core.platform.PlatformCoreInitializer;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.port.android.transport.TBluetoothSocketFactory;
import com.amazon.whisperlink.port.android.transport.TLocalSocketFactory;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalSocketFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWpObjectCacheFactory;
import com.amazon.whisperlink.util.Log;

/**
 * The SDK on Android: the app's context, its device identity (a UUID kept in the app's
 * preferences), the inet and bt channels, the local-socket and in-process internal channels, and
 * the mDNS explorer. The system property whisperlink.inet.address sets the address the inet channel
 * serves on (default: this device's own network address); the explorer announces and listens there.
 */
public class AndroidPlatformContext implements PlatformCoreInitializer<AndroidPlatformContext>, WPPlatform<Context> {
    /**
     * Read on each createExternalChannels call; the value is a host name or literal address
     * resolved with InetAddress.getByName.
     */
    public static final String INET_ADDRESS_PROPERTY = "whisperlink.inet.address";
    private static final String TAG = "AndroidPlatformContext";
    private static final String PREFERENCES = "whisperlink";
    private static final String UUID_KEY = "uuid";
    private static final int DEVICE_TYPE = 1;
    private final Context context;
    public LifecycleListener lifecycleCallback;

    /** Told when the platform starts or stops other than through bind and unbind. */
    public interface LifecycleListener {
        void abnormalStart();

        void abnormalStop();
    }

    public AndroidPlatformContext(Context context) {
        // Prefers the application context, so this object does not hold a shorter-lived context
        // such as an activity; it falls back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Device createLocalDevice() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(UUID_KEY, null);
        // The first call generates a random UUID and stores it; later calls and restarts reuse it
        // until the app's data is cleared. apply writes to disk asynchronously.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(UUID_KEY, uuid).apply();
        }
        // The device name is the hardware model.
        return new Device(Build.MODEL, uuid, DEVICE_TYPE);
    }

    @Override
    public String getAppId() {
        return context.getPackageName();
    }

    @Override
    public Map<String, TExternalCommunicationChannelFactory> createExternalChannels() {
        // Insertion order keeps inet before bt.
        Map<String, TExternalCommunicationChannelFactory> channels = new LinkedHashMap<String, TExternalCommunicationChannelFactory>();
        TExternalSocketFactory inet = new TExternalSocketFactory();
        TBluetoothSocketFactory bt = new TBluetoothSocketFactory();
        try {
            String address = System.getProperty(INET_ADDRESS_PROPERTY);
            // With no property set, initialize gets a null address; an unresolvable value throws
            // UnknownHostException, which drops only the inet channel.
            inet.initialize(address == null ? null : InetAddress.getByName(address), getPasswordProvider());
            channels.put(inet.getCommunicationChannelId(), inet);
        } catch (InstantiationException | UnknownHostException e) {
            Log.warning(TAG, "No inet channel", e);
        }
        try {
            bt.initialize(context, getPasswordProvider());
            // Reached only if bt initializes; a bt failure is logged with just its message, and
            // the map may end up empty when both channels fail.
            channels.put(bt.getCommunicationChannelId(), bt);
        } catch (InstantiationException e) {
            Log.info(TAG, "No bt channel: " + e.getMessage());
        }
        return channels;
    }

    @Override
    public Map<String, TInternalCommunicationChannelFactory> createInternalChannels() {
        Map<String, TInternalCommunicationChannelFactory> channels = new LinkedHashMap<String, TInternalCommunicationChannelFactory>();
        TLocalSocketFactory unx = new TLocalSocketFactory();
        TWpObjectCacheFactory cache = new TWpObjectCacheFactory();
        // Both internal channels are always present, including the local-socket one named by
        // getDefaultInternalChannel.
        channels.put(unx.getCommunicationChannelId(), unx);
        channels.put(cache.getCommunicationChannelId(), cache);
        return channels;
    }

    /** No services hash is kept: the DiscoveryStore finds no device's services by its hash. */
    @Override
    public Map<Class<? extends PlatformFeature>, PlatformFeature> createFeatures() {
        Map<Class<? extends PlatformFeature>, PlatformFeature> features = new HashMap<Class<? extends PlatformFeature>, PlatformFeature>();
        features.put(PersistentDiscoveryFeature.class, new PersistentDiscoveryFeature() {
            @Override
            public HashServicesProvider getHashServicesProvider() {
                return null;
            }
        });
        features.put(AccountSpecifier.class, new AccountSpecifier() {
            @Override
            public void setAccountFields(AccountFields fields) {
                // Updates the local device's name and account through PlatformManager whenever
                // account fields are set.
                PlatformManager.getPlatformManager().updateLocalDevice(fields.deviceName, fields.account);
            }
        });
        return features;
    }

    @Override
    public PasswordProvider getPasswordProvider() {
        // This null is what both external channels receive in initialize.
        return null;
    }

    @Override
    public Map<String, ? extends DefaultSystemService> createServices() {
        // This platform adds no system services of its own.
        return Collections.<String, DefaultSystemService>emptyMap();
    }

    @Override
    public Map<String, Explorer> createExplorers() {
        // mDNS is the only explorer, keyed by its own identifier.
        Map<String, Explorer> explorers = new HashMap<String, Explorer>();
        AndroidMdnsExplorer mdns = new AndroidMdnsExplorer();
        explorers.put(mdns.getExplorerIdentifier(), mdns);
        return explorers;
    }

    @Override
    public String getDefaultInternalChannel() {
        return TLocalSocketFactory.COMM_CHANNEL_ID;
    }

    @Override
    public ActivityPrivacyManager getActivityPrivacyManager() {
        return null;
    }
}
