package com.amazon.whisperlink.platform;

/** A feature that a platform may offer (PlatformManager.getFeature). */
public interface PlatformFeature {
}
