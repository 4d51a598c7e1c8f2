/*
 * Fixed set of two seek modes, each carrying the int written on the wire: ABSOLUTE is 0 and
 * RELATIVE is 1. The constructor is private, so the two constants are the only instances and ==
 * comparison works. findByName and findByValue turn an exact name or a wire value back into a
 * constant and return null for anything else.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TEnum;

@SuppressWarnings("all")
public class SimplePlayerSeekMode implements TEnum, Serializable {
    public static final SimplePlayerSeekMode ABSOLUTE = new SimplePlayerSeekMode(0);
    public static final SimplePlayerSeekMode RELATIVE = new SimplePlayerSeekMode(1);
    private final int value;

    private SimplePlayerSeekMode(int value) {
        this.value = value;
    }

    public static SimplePlayerSeekMode findByName(String name) {
        if ("ABSOLUTE".equals(name)) {
            return ABSOLUTE;
        }
        if ("RELATIVE".equals(name)) {
            return RELATIVE;
        }
        return null;
    }

    public static SimplePlayerSeekMode findByValue(int value) {
        switch (value) {
            case 0:
                return ABSOLUTE;
            case 1:
                return RELATIVE;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
