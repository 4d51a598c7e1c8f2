package com.amazon.whisperplay;

import android.content.Context;

/** Starts WhisperPlay for its first listener and ends it a while after the last one leaves. */
public interface LifecycleManager {
    void addListener(Context context, LifecycleListener listener);

    void removeListener(LifecycleListener listener);

    void shutDown();

    void setTearDownDelay(long delayMillis);
}
