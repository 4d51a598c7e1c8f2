/*
 * Names the access levels a service may have as single-bit values, and maps an int back to its
 * constant through findByValue.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/** Who may reach a service; values are bits of Description.accessLevel. */
public class AccessLevel implements TEnum, Serializable {
    /**
     * Each constant is a distinct power of two, so several can be combined by OR in one int.
     */
    public static final AccessLevel LOCAL = new AccessLevel(1);
    public static final AccessLevel ALL = new AccessLevel(2);
    public static final AccessLevel GUEST = new AccessLevel(4);
    public static final AccessLevel FAMILY = new AccessLevel(8);
    public static final AccessLevel ACCOUNT = new AccessLevel(16);
    public static final AccessLevel HIDDEN = new AccessLevel(32);
    public static final AccessLevel AMAZON = new AccessLevel(64);
    private final int value;

    private AccessLevel(int value) {
        this.value = value;
    }

    public static AccessLevel findByValue(int value) {
        switch (value) {
            case 1:
                return LOCAL;
            case 2:
                return ALL;
            case 4:
                return GUEST;
            case 8:
                return FAMILY;
            case 16:
                return ACCOUNT;
            case 32:
                return HIDDEN;
            case 64:
                return AMAZON;
            default:
                // Any value other than one listed bit gives null. That includes 0 and combinations
                // such as 3 (LOCAL | ALL), so a combined mask cannot be looked up directly.
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
