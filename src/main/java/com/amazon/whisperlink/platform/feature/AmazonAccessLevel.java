package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/** Tells which apps may register services at the AMAZON access level. */
public interface AmazonAccessLevel extends PlatformFeature {
    boolean isAmazonApplication(String appId);
}
