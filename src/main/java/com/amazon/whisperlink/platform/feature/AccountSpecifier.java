package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/** Sets the account and the device name the local device announces. */
public interface AccountSpecifier extends PlatformFeature {
    class AccountFields {
        public String account;
        public String deviceName;
    }

    void setAccountFields(AccountFields fields);
}
