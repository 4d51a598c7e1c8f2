package com.amazon.whisperlink.exception;

import org.apache.thrift.transport.TTransportException;

/** A WhisperLink transport failure; its type is one of TTransportException's codes or a WhisperLink code. */
public class WPTException extends TTransportException {
    public WPTException(int type) {
        super(type);
    }

    public WPTException(int type, String message) {
        super(type, message);
    }

    public WPTException(int type, Throwable cause) {
        super(type, cause);
    }
}
