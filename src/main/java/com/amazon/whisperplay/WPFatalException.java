/*
 * Checked exception with a message only; callers must catch or declare it.
 */
package com.amazon.whisperplay;

/** WhisperPlay cannot run. */
public class WPFatalException extends Exception {
    public WPFatalException(String message) {
        super(message);
    }
}
