package com.amazon.whisperplay;

/** WhisperPlay is not ready yet. */
public class WPNotReadyException extends Exception {
    public WPNotReadyException() {
        super("WhisperPlay is not ready");
    }
}
