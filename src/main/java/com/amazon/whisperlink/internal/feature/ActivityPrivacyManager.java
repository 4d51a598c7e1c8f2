package com.amazon.whisperlink.internal.feature;

/** Told when the device enters or leaves private mode, in which its activities are not shown to others. */
public interface ActivityPrivacyManager {
    void setIsInPrivateMode(boolean isInPrivateMode);
}
