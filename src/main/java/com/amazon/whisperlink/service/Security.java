/*
 * Defines the four security flags as fixed constants with the single-bit values 1, 2, 4 and 8, and
 * maps an int back to its constant through findByValue.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/** Security needs of a service; values are bits of Description.security. */
public class Security implements TEnum, Serializable {
    public static final Security EXTERNAL_ENCRYPTION = new Security(1);
    public static final Security SERVICE_ENCRYPTION = new Security(2);
    public static final Security INTERNAL_ENCRYPTION = new Security(4);
    public static final Security VERIFIED = new Security(8);
    private final int value;

    /**
     * Private, so only this class creates values.
     */
    private Security(int value) {
        this.value = value;
    }

    public static Security findByValue(int value) {
        // Only the four single-bit values match; a combined mask such as 3 (1 | 2), or 0, returns
        // null.
        switch (value) {
            case 1:
                return EXTERNAL_ENCRYPTION;
            case 2:
                return SERVICE_ENCRYPTION;
            case 4:
                return INTERNAL_ENCRYPTION;
            case 8:
                return VERIFIED;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
