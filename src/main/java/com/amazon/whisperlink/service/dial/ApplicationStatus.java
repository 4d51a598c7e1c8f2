/*
 * Holds a fixed set of application states as Thrift enum constants, each carrying the integer that
 * is written on the wire. findByValue turns a decoded integer back into the shared constant, and
 * findByName does the same from the exact, case-sensitive constant name. Both return null for
 * anything else, so callers such as the struct reader must handle a missing status.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class ApplicationStatus implements TEnum, Serializable {
    public static final ApplicationStatus ERROR = new ApplicationStatus(0);
    public static final ApplicationStatus UNKNOWN_APP = new ApplicationStatus(1);
    public static final ApplicationStatus NOT_INSTALLED = new ApplicationStatus(2);
    public static final ApplicationStatus STOPPED = new ApplicationStatus(3);
    public static final ApplicationStatus STARTING = new ApplicationStatus(4);
    public static final ApplicationStatus RUNNING = new ApplicationStatus(5);
    private final int value;

    /**
     * The constructor is private, so the six constants are the only instances. Since equals is not
     * overridden, equality falls back to identity, which works because both lookups return these
     * shared objects.
     */
    private ApplicationStatus(int value) {
        this.value = value;
    }

    public static ApplicationStatus findByName(String name) {
        if ("ERROR".equals(name)) {
            return ERROR;
        }
        if ("UNKNOWN_APP".equals(name)) {
            return UNKNOWN_APP;
        }
        if ("NOT_INSTALLED".equals(name)) {
            return NOT_INSTALLED;
        }
        if ("STOPPED".equals(name)) {
            return STOPPED;
        }
        if ("STARTING".equals(name)) {
            return STARTING;
        }
        if ("RUNNING".equals(name)) {
            return RUNNING;
        }
        return null;
    }

    public static ApplicationStatus findByValue(int value) {
        switch (value) {
            case 0:
                return ERROR;
            case 1:
                return UNKNOWN_APP;
            case 2:
                return NOT_INSTALLED;
            case 3:
                return STOPPED;
            case 4:
                return STARTING;
            case 5:
                return RUNNING;
            default:
                return null;
        }
    }

    @Override // org.apache.thrift.ThriftEnum
    public int getValue() {
        return this.value;
    }
}
