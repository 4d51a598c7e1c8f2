package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

/** A service an installed app declares, which the registrar starts when a caller needs it. */
public interface LazyStartableServiceDescription {
    Description getDescription();

    String getApplicationId();

    void startService();
}
