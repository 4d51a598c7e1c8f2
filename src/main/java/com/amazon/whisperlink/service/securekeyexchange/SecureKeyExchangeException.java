/*
 * Signals a secure key exchange failure and can carry a SecureKeyExchangeError code. Only the
 * constructor taking an error and a cause sets that code, so getError returns null for an instance
 * built by any other constructor.
 */
package com.amazon.whisperlink.service.securekeyexchange;

public class SecureKeyExchangeException extends Exception {
    SecureKeyExchangeListener.SecureKeyExchangeError error;

    public SecureKeyExchangeException() {
    }

    public SecureKeyExchangeException(SecureKeyExchangeListener.SecureKeyExchangeError error, Throwable cause) {
        super(cause);
        this.error = error;
    }

    public SecureKeyExchangeException(String detailMessage) {
        super(detailMessage);
    }

    public SecureKeyExchangeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SecureKeyExchangeException(Throwable throwable) {
        super(throwable);
    }

    public SecureKeyExchangeListener.SecureKeyExchangeError getError() {
        return error;
    }
}
