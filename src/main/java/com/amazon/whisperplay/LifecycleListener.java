package com.amazon.whisperplay;

/** An app's view of WhisperPlay's lifecycle. */
public interface LifecycleListener {
    void onCreate();

    void onReady();

    void onNotReady();

    /** exception tells why WhisperPlay ended, or is null for a normal end. */
    void onDestroy(Exception exception);
}
