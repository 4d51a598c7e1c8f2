package com.amazon.whisperlink.core.platform;

import java.util.Map;

import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.PlatformInitializer;
import com.amazon.whisperlink.platform.WPPlatform;

/** What a platform (Android, ...) gives the core beside its channels: services, explorers, settings. */
public interface PlatformCoreInitializer<T extends WPPlatform<?>> extends PlatformInitializer<T> {
    /** The platform's own system services beside the registrar, device manager and auth daemons. */
    Map<String, ? extends DefaultSystemService> createServices();

    Map<String, Explorer> createExplorers();

    String getDefaultInternalChannel();

    /** Null where the platform has no private mode. */
    ActivityPrivacyManager getActivityPrivacyManager();
}
