/*
 * Holds three error kinds as Thrift enum constants, each carrying its wire integer. findByValue
 * maps a decoded integer back to the shared constant, and findByName matches the exact constant
 * name; both return null for anything else.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class DialError implements TEnum, Serializable {
    public static final DialError INTERNAL = new DialError(0);
    public static final DialError COMMUNICATION = new DialError(1);
    public static final DialError BAD_RESPONSE = new DialError(2);
    private final int value;

    /**
     * The constructor is private, so these three constants are the only instances, which lets
     * identity-based equals work on lookup results.
     */
    private DialError(int value) {
        this.value = value;
    }

    public static DialError findByName(String name) {
        if ("INTERNAL".equals(name)) {
            return INTERNAL;
        }
        if ("COMMUNICATION".equals(name)) {
            return COMMUNICATION;
        }
        if ("BAD_RESPONSE".equals(name)) {
            return BAD_RESPONSE;
        }
        return null;
    }

    public static DialError findByValue(int value) {
        switch (value) {
            case 0:
                return INTERNAL;
            case 1:
                return COMMUNICATION;
            case 2:
                return BAD_RESPONSE;
            default:
                return null;
        }
    }

    @Override // org.apache.thrift.ThriftEnum
    public int getValue() {
        return this.value;
    }
}
