package com.amazon.whisperlink.transport;

import org.apache.thrift.protocol.TProtocolException;

/**
 * This is an exception class in WhisperPlay. This also contains the first byte
 * that caused the exception
 */
public class TWPProtocolException extends TProtocolException {

    /**
     * Set by every constructor, so the byte that caused the error always travels with the
     * exception.
     */
    public byte firstByte;

    /**
     * Keeps the default Thrift protocol exception type. Only the byte is recorded.
     */
    public TWPProtocolException(byte firstByte) {
        super();
        this.firstByte = firstByte;
    }

    /**
     * @param type
     */
    public TWPProtocolException(byte firstByte, int type) {
        super(type);
        this.firstByte = firstByte;
    }

    /**
     * @param type
     * @param message
     */
    public TWPProtocolException(byte firstByte, int type, String message) {
        super(type, message);
        this.firstByte = firstByte;
    }

    /**
     * @param message
     * @param cause
     */
    public TWPProtocolException(byte firstByte, int type, String message, Throwable cause) {
        super(type, message, cause);
        this.firstByte = firstByte;
    }

    /**
     * @param type
     * @param cause
     */
    public TWPProtocolException(byte firstByte, int type, Throwable cause) {
        super(type, cause);
        this.firstByte = firstByte;
    }

    /**
     * @param message
     */
    public TWPProtocolException(byte firstByte, String message) {
        super(message);
        this.firstByte = firstByte;
    }

    /**
     * @param message
     * @param cause
     */
    public TWPProtocolException(byte firstByte, String message, Throwable cause) {
        super(message, cause);
        this.firstByte = firstByte;
    }

    /**
     * @param cause
     */
    public TWPProtocolException(byte firstByte, Throwable cause) {
        super(cause);
        this.firstByte = firstByte;
    }

}
