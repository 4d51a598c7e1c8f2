package com.amazon.whisperlink.service.securekeyexchange;

/** Listener of a secure key exchange; its error kinds travel in SecureKeyExchangeException. */
public interface SecureKeyExchangeListener {
    enum SecureKeyExchangeError {
        FAILED
    }
}
