package org.ixritra.sdk.errors;

/**
 * A transport file or its descriptor could not be read.
 */
public class TransportFileParsingException extends Exception {
    public TransportFileParsingException(String message) {
        super(message);
    }
}
