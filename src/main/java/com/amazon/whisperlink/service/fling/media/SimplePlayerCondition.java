/*
 * Two fixed player conditions, GOOD as 0 and ERROR as 1, with findByValue mapping a received int
 * back to its constant.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/** Whether the player is in a good state or in error (SimplePlayerStatus.condition). */
public class SimplePlayerCondition implements TEnum, Serializable {
    public static final SimplePlayerCondition GOOD = new SimplePlayerCondition(0);
    public static final SimplePlayerCondition ERROR = new SimplePlayerCondition(1);
    private final int value;

    /**
     * Private, so only this class creates values.
     */
    private SimplePlayerCondition(int value) {
        this.value = value;
    }

    public static SimplePlayerCondition findByValue(int value) {
        switch (value) {
            case 0:
                return GOOD;
            case 1:
                return ERROR;
            // Any other number, such as 2, gives null rather than an exception.
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
