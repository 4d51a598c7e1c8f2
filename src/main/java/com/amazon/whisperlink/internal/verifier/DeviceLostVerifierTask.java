/*
 * Describes one pending reachability check for a device uuid on a channel, as an element a
 * DelayQueue can hold. It becomes due at ripeTime, which is its creation time plus the multiplier
 * times the minimum interval. Ordering compares ripe times only, so the queue hands out the
 * earliest-due task first. getNextTask builds the retry with the multiplier doubled; multipliers
 * above 4 are refused, so a chain runs 1, 2, 4 and then stops. The fields are final and never
 * change after construction.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.util.StringUtil;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DeviceLostVerifierTask implements Delayed {
    private static final int MAX_MULTIPLIER = 4;
    private final String channel;
    private final int delayMultiplier;
    private final long minConfirmationInterval;
    private final long ripeTime;
    private final String uuid;

    public DeviceLostVerifierTask(long minConfirmationInterval, String uuid, String channel) {
        this(minConfirmationInterval, 1, uuid, channel);
    }

    /**
     * Throws IllegalArgumentException for a negative interval, a multiplier above 4, or an empty
     * uuid or channel.
     */
    DeviceLostVerifierTask(long minConfirmationInterval, int delayMultiplier, String uuid, String channel) {
        if (minConfirmationInterval < 0) {
            throw new IllegalArgumentException("Invalid confirm interval, interval=" + minConfirmationInterval);
        } else if (!isValidDelayMutiplier(delayMultiplier)) {
            throw new IllegalArgumentException("Input multiply factor exceeds maximum allowed multiple factor, factor=" + delayMultiplier);
        } else if (StringUtil.isEmpty(uuid)) {
            throw new IllegalArgumentException("Invalid input uuid, uuid=" + uuid);
        } else if (StringUtil.isEmpty(channel)) {
            throw new IllegalArgumentException("Invalid input channel, channel=" + channel);
        } else {
            // Example: interval 60000 ms and multiplier 2 give a ripe time 120000 ms after
            // construction.
            this.ripeTime = System.currentTimeMillis() + (((long) delayMultiplier) * minConfirmationInterval);
            this.delayMultiplier = delayMultiplier;
            this.minConfirmationInterval = minConfirmationInterval;
            this.uuid = uuid;
            this.channel = channel;
        }
    }

    private boolean isValidDelayMutiplier(int delayMultiplier) {
        return delayMultiplier <= 4;
    }

    /**
     * Tasks with equal ripe times compare as 0; comparing with any other Delayed type throws.
     */
    public int compareTo(Delayed other) {
        if (other instanceof DeviceLostVerifierTask) {
            return Long.valueOf(this.ripeTime).compareTo(Long.valueOf(((DeviceLostVerifierTask) other).getRipeTime()));
        }
        throw new UnsupportedOperationException();
    }

    public String getChannel() {
        return this.channel;
    }

    public long getDelay(TimeUnit unit) {
        // Turns negative once the ripe time has passed, which is when DelayQueue lets take()
        // return the task.
        return unit.convert(this.ripeTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public int getDelayMultiplier() {
        return this.delayMultiplier;
    }

    public DeviceLostVerifierTask getNextTask() {
        // Example: from multiplier 4 this gives 8, which fails the check, so null is returned and
        // no retry follows.
        int multiplier = this.delayMultiplier * 2;
        if (isValidDelayMutiplier(multiplier)) {
            return new DeviceLostVerifierTask(this.minConfirmationInterval, multiplier, this.uuid, this.channel);
        }
        return null;
    }

    public long getRipeTime() {
        return this.ripeTime;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Matches on uuid alone, whatever the channel.
     */
    public boolean isSameDevice(String uuid) {
        return this.uuid.equals(uuid);
    }

    public boolean isSameTask(String uuid, String channel) {
        return this.uuid.equals(uuid) && this.channel.equals(channel);
    }
}
