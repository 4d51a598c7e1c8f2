package com.amazon.whisperlink.transport;

/** Admits or refuses an incoming connection; 200 admits it. */
public interface WhisperLinkConnHandler {
    int handleRequest(String sid, String uuid, String friendlyName, String deviceType);
}
