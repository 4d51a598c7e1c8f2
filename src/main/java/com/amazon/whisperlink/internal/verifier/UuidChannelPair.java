/*
 * Holds a device uuid together with one channel name and compares by both. equals and hashCode use
 * the same two fields, so equal pairs hash alike and can serve as map or set keys. A pair can be
 * built from the two strings or from a device that has exactly one route.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.StringUtil;

@Concurrency.ThreadSafe
public class UuidChannelPair {
    private String channel;
    private String uuid;

    public UuidChannelPair(Device device) {
        // Any route count other than one, zero included, is rejected; the single route's key
        // becomes the channel.
        if (device.getRoutesSize() != 1) {
            throw new IllegalArgumentException("Input device have more than one route");
        }
        init(device.getUuid(), device.getRoutes().keySet().iterator().next());
    }

    public UuidChannelPair(String uuid, String channel) {
        init(uuid, channel);
    }

    private void init(String uuid, String channel) {
        // Both values must be non-empty as StringUtil.isEmpty judges, so later equals and hashCode
        // calls can dereference them.
        if (StringUtil.isEmpty(uuid)) {
            throw new IllegalArgumentException("Input uuid is null");
        } else if (StringUtil.isEmpty(channel)) {
            throw new IllegalArgumentException("Input channel is null");
        } else {
            this.uuid = uuid;
            this.channel = channel;
        }
    }

    public boolean equals(Object other) {
        if (!(other instanceof UuidChannelPair)) {
            return false;
        }
        UuidChannelPair uuidChannelPair = (UuidChannelPair) other;
        if (this.uuid.equals(uuidChannelPair.getUuid()) && this.channel.equals(uuidChannelPair.getChannel())) {
            return true;
        }
        return false;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getUuid() {
        return this.uuid;
    }

    public int hashCode() {
        // Combines the uuid hash times 97 with the channel hash, so swapping the two values
        // usually gives a different hash.
        return (this.uuid.hashCode() * 97) + this.channel.hashCode();
    }
}
