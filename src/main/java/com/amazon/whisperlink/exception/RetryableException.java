package com.amazon.whisperlink.exception;

/** A connection failure after which another attempt may succeed; it keeps the failure of the attempt. */
public class RetryableException extends WPTException {
    private final WPTException underlyingException;

    public RetryableException(String message, WPTException underlyingException) {
        super(underlyingException.getType(), message);
        this.underlyingException = underlyingException;
    }

    public WPTException getUnderlyingException() {
        return underlyingException;
    }
}
