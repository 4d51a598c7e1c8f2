/*
 * Fixed set of eight player states, each tied to an int from NO_MEDIA at 0 to ERROR at 7. The
 * private constructor limits instances to these constants, so == and equals agree. findByValue
 * maps a wire int back to a constant and findByName maps an exact constant name. Both return null
 * for anything unknown, which SimplePlayerStatus.read stores as an unset state.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TEnum;

@SuppressWarnings("all")
public class SimplePlayerState implements TEnum, Serializable {
    /**
     * These are declared out of numeric order. The numbers, not the declaration order, are what
     * getValue returns and what findByValue keys on, so reordering these lines changes nothing on
     * the wire.
     */
    public static final SimplePlayerState DONE = new SimplePlayerState(6);
    public static final SimplePlayerState ERROR = new SimplePlayerState(7);
    public static final SimplePlayerState NO_MEDIA = new SimplePlayerState(0);
    public static final SimplePlayerState PAUSED = new SimplePlayerState(4);
    public static final SimplePlayerState PLAYING = new SimplePlayerState(3);
    public static final SimplePlayerState PREPARING_MEDIA = new SimplePlayerState(1);
    public static final SimplePlayerState READY_TO_PLAY = new SimplePlayerState(2);
    public static final SimplePlayerState SEEKING = new SimplePlayerState(5);
    private final int value;

    private SimplePlayerState(int value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive; null or any other string gives null.
     */
    public static SimplePlayerState findByName(String name) {
        if ("NO_MEDIA".equals(name)) {
            return NO_MEDIA;
        }
        if ("PREPARING_MEDIA".equals(name)) {
            return PREPARING_MEDIA;
        }
        if ("READY_TO_PLAY".equals(name)) {
            return READY_TO_PLAY;
        }
        if ("PLAYING".equals(name)) {
            return PLAYING;
        }
        if ("PAUSED".equals(name)) {
            return PAUSED;
        }
        if ("SEEKING".equals(name)) {
            return SEEKING;
        }
        if ("DONE".equals(name)) {
            return DONE;
        }
        if ("ERROR".equals(name)) {
            return ERROR;
        }
        return null;
    }

    public static SimplePlayerState findByValue(int value) {
        switch (value) {
            case 0:
                return NO_MEDIA;
            case 1:
                return PREPARING_MEDIA;
            case 2:
                return READY_TO_PLAY;
            case 3:
                return PLAYING;
            case 4:
                return PAUSED;
            case 5:
                return SEEKING;
            case 6:
                return DONE;
            case 7:
                return ERROR;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
