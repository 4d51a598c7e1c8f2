/*
 * Fixed set of authorization outcome codes, each a shared constant wrapping an integer from 0 to
 * 6. findByValue maps an integer back to its constant and getValue gives the integer that goes on
 * the wire.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/** The outcome code of an authorization check. */
public class AuthResultCode implements TEnum, Serializable {
    public static final AuthResultCode SUCCESS = new AuthResultCode(0);
    public static final AuthResultCode INVALID_AUTHORIZATION_RECORD = new AuthResultCode(1);
    public static final AuthResultCode NO_AUTHORIZATION_RECORD = new AuthResultCode(2);
    public static final AuthResultCode NOT_AUTHORIZED = new AuthResultCode(3);
    public static final AuthResultCode INVALID_NONCE = new AuthResultCode(4);
    public static final AuthResultCode UNKNOWN_DEVICE = new AuthResultCode(5);
    public static final AuthResultCode UNKNOWN_FAILURE = new AuthResultCode(6);
    private final int value;

    /**
     * Private, so the seven constants above are the only instances this class creates, which lets
     * codes be compared by reference.
     */
    private AuthResultCode(int value) {
        this.value = value;
    }

    public static AuthResultCode findByValue(int value) {
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return INVALID_AUTHORIZATION_RECORD;
            case 2:
                return NO_AUTHORIZATION_RECORD;
            case 3:
                return NOT_AUTHORIZED;
            case 4:
                return INVALID_NONCE;
            case 5:
                return UNKNOWN_DEVICE;
            case 6:
                return UNKNOWN_FAILURE;
            // Integers outside 0 to 6 return null instead of throwing, so callers must handle a
            // missing code.
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
