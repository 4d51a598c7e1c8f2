package com.amazon.whisperlink.transport;

/** The peer may not use the service it asked for. */
public class AuthorizationException extends Exception {
    public AuthorizationException(String message) {
        super(message);
    }
}
