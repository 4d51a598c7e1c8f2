/*
 * Defines the fixed set of service flag values as Thrift enum constants and maps an int back to
 * one of them. Each value is a distinct power of two, so several flags can be combined with
 * bitwise OR into one int.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/** Service flags; values are bits of Description.flags. */
public class Flags implements TEnum, Serializable {
    public static final Flags REQUIRE_DEVICE = new Flags(1);
    public static final Flags REQUIRE_DEVICE_CONN_INFO = new Flags(2);
    public static final Flags CONNECTABLE_WHILE_SLEEPING = new Flags(4);
    public static final Flags REQUIRE_SYMMETRIC_DISCOVERY = new Flags(8);
    private final int value;

    private Flags(int value) {
        this.value = value;
    }

    /**
     * This matches single values only, so any combined mask returns null. For example, 3
     * (REQUIRE_DEVICE | REQUIRE_DEVICE_CONN_INFO) gives null, as do 0 and any other unlisted
     * value.
     */
    public static Flags findByValue(int value) {
        switch (value) {
            case 1:
                return REQUIRE_DEVICE;
            case 2:
                return REQUIRE_DEVICE_CONN_INFO;
            case 4:
                return CONNECTABLE_WHILE_SLEEPING;
            case 8:
                return REQUIRE_SYMMETRIC_DISCOVERY;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
