/*
 * Tracks devices reported lost as (uuid, channel) tasks in a delay queue and checks, through a
 * dispatcher thread and a task executor, whether each can be reached again. addNewTask replaces
 * any pending task for the pair with one due after the minimum interval, one minute by default,
 * except on the "cloud" channel, where nothing is queued. Failed checks come back through
 * addNextTask, which queues a follow-up with a doubled delay unless a task for the pair already
 * exists. start must be called before tasks are processed; stop interrupts the dispatcher and
 * shuts the executor down with 2 and 5 second timeouts.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.util.Iterator;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

public class DeviceLostVerifier implements DeviceStateVerifier {
    private static final String TAG = "DeviceLostVerifier";
    private static final int MAX_CONFIRM_LOST_EXECUTOR_THREADS = 1;
    /**
     * With this default, a pair that keeps failing is checked about 1 minute after being reported,
     * then 2 minutes after that failure, then 4 minutes after the next, and then no more.
     */
    private static final long CONFIRMATION_INTERVAL_IN_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final long TIMEOUT_BEFORE_FORCE = TimeUnit.SECONDS.toMillis(2);
    private static final long TOTAL_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    private final DiscoveryManager discoveryManager;
    private final long minDevicecLostInterval;
    /**
     * Written in start and read in stop, both under this object's monitor.
     */
    @Concurrency.GuardedBy("this")
    private DeviceLostTaskDispatcher dispatcher;
    @Concurrency.GuardedBy("this")
    private final DelayQueue<DeviceLostVerifierTask> devicesToConfirmLost;
    private final TaskExecutor executor;

    public DeviceLostVerifier(DiscoveryManager discoveryManager) {
        this(discoveryManager, CONFIRMATION_INTERVAL_IN_MILLIS);
    }

    DeviceLostVerifier(DiscoveryManager discoveryManager, long minDevicecLostInterval) {
        this.discoveryManager = discoveryManager;
        this.minDevicecLostInterval = minDevicecLostInterval;
        this.devicesToConfirmLost = new DelayQueue<>();
        this.executor = new TaskExecutor("ConnetivityConfirmation");
    }

    /**
     * Linear scan of the queue; its only caller, addNextTask, holds the monitor.
     */
    private boolean hasExistingTask(String uuid, String channel) {
        Iterator it = this.devicesToConfirmLost.iterator();
        while (it.hasNext()) {
            if (((DeviceLostVerifierTask) it.next()).isSameTask(uuid, channel)) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldRetryToRecoverDevice(String channel) {
        return !"cloud".equals(channel);
    }

    public synchronized void addNewTask(String uuid, String channel) {
        // Removing first keeps one pending task per pair and restarts its backoff at multiplier 1;
        // on the "cloud" channel this also cancels any earlier task.
        removeTask(uuid, channel);
        if (shouldRetryToRecoverDevice(channel)) {
            this.devicesToConfirmLost.add(new DeviceLostVerifierTask(this.minDevicecLostInterval, uuid, channel));
        }
    }

    public synchronized void addNextTask(DeviceLostVerifierTask task) {
        DeviceLostVerifierTask nextTask = task.getNextTask();
        // Skips the follow-up when a task for the pair was added meanwhile, for example by
        // addNewTask while the check was running.
        if (nextTask != null && !hasExistingTask(nextTask.getUuid(), nextTask.getChannel())) {
            this.devicesToConfirmLost.add(nextTask);
        }
    }

    public synchronized void clear() {
        this.devicesToConfirmLost.clear();
    }

    public synchronized void clear(String channel) {
        Iterator it = this.devicesToConfirmLost.iterator();
        while (it.hasNext()) {
            if (channel.equals(((DeviceLostVerifierTask) it.next()).getChannel())) {
                it.remove();
            }
        }
    }

    public Device getDisabledDevice(String uuid, String channel) {
        Device device = this.discoveryManager.getDisabledDevice(uuid);
        // A device with no routes, or none keyed by this channel, counts as not found for this
        // task.
        if (device == null || device.getRoutesSize() == 0 || !device.getRoutes().containsKey(channel)) {
            return null;
        }
        return device;
    }

    /**
     * Not synchronized: take() blocks until a task ripens, and holding the monitor that long would
     * block addNewTask, removeTask and the rest.
     */
    public DeviceLostVerifierTask getNextTask() {
        try {
            return this.devicesToConfirmLost.take();
        } catch (InterruptedException e) {
            Log.debug(TAG, "Interrupted while waiting for next task");
            return null;
        }
    }

    synchronized int getSize() {
        return this.devicesToConfirmLost.size();
    }

    public synchronized void removeTask(String uuid, String channel) {
        Iterator it = this.devicesToConfirmLost.iterator();
        while (it.hasNext()) {
            if (((DeviceLostVerifierTask) it.next()).isSameTask(uuid, channel)) {
                it.remove();
            }
        }
    }

    public synchronized void start() {
        // The executor gets one worker, so connectivity checks run one after another.
        this.executor.initialize(1);
        this.dispatcher = new DeviceLostTaskDispatcher(this, this.discoveryManager, this.executor);
        this.dispatcher.start();
    }

    public synchronized void stop() {
        if (this.dispatcher != null) {
            this.dispatcher.interrupt();
        }
        this.executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
    }
}
