package com.amazon.whisperlink.platform;

import java.util.Map;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

/** What a platform gives PlatformManager: its identity, channels, features and TLS material. */
public interface PlatformInitializer<T extends WPPlatform<?>> {
    Device createLocalDevice();

    String getAppId();

    Map<String, TExternalCommunicationChannelFactory> createExternalChannels();

    Map<String, TInternalCommunicationChannelFactory> createInternalChannels();

    Map<Class<? extends PlatformFeature>, PlatformFeature> createFeatures();

    /** Null where the platform has no key of its own. */
    PasswordProvider getPasswordProvider();
}
