package com.amazon.whisperlink.util;

/** A feature this device does not have. */
public class NotSupportedException extends Exception {
    public NotSupportedException(String message) {
        super(message);
    }
}
