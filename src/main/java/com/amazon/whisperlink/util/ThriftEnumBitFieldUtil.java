package com.amazon.whisperlink.util;

import org.apache.thrift.TEnum;

/** Tests of bit fields made of Thrift enum values (access levels, flags, security). */
public final class ThriftEnumBitFieldUtil {
    private ThriftEnumBitFieldUtil() {
    }

    public static boolean contains(int bitField, TEnum value) {
        return (bitField & value.getValue()) == value.getValue();
    }

    public static boolean containsAny(int bitField, TEnum[] values) {
        for (TEnum value : values) {
            if (contains(bitField, value)) {
                return true;
            }
        }
        return false;
    }
}
