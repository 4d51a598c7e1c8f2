package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.DeviceCallback;

/** A hosted callback; the registrar gives it its DeviceCallback when it registers. */
public interface WPCallback extends WPProcessor {
    String getCallbackPrefix();

    void handleCallbackRegistered(DeviceCallback callback);

    DeviceCallback getRegisteredCallback();
}
