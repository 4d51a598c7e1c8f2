/*
 * Runs as a thread that blocks on the verifier's delay queue and hands each ripe confirmation task
 * to the shared executor as a worker. The worker looks the device up again among disabled devices:
 * if it is gone or no longer has a route on the task's channel, pending tasks for that pair are
 * dropped. Otherwise a connectivity check runs, and success reports the device as found to each
 * explorer of that channel. Failure asks the verifier to queue the backed-off follow-up task. The
 * loop ends when the thread is interrupted or getNextTask returns null.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

public class DeviceLostTaskDispatcher extends Thread {
    private static final String TAG = "DeviceLostTaskDispatcher";
    /**
     * Timeout value passed to every connectivity check made by a worker.
     */
    private static final int DEFAULT_CONFIRMATION_CONNECTION_TIMEOUT = 30000;
    private final DeviceLostVerifier deviceLostVerifier;
    private final DiscoveryManager discoveryManager;
    private final TaskExecutor executor;

    private class WorkerTask extends TaskExecutor.Task {
        private final DeviceLostVerifierTask confirmationTask;

        public WorkerTask(DeviceLostVerifierTask confirmationTask) {
            this.confirmationTask = confirmationTask;
        }

        @Override
        protected void doRun() {
            String uuid = this.confirmationTask.getUuid();
            String channel = this.confirmationTask.getChannel();
            // Null here means the device is no longer disabled or has lost its route for this
            // channel, so there is nothing left to confirm.
            Device disabledDevice = DeviceLostTaskDispatcher.this.deviceLostVerifier.getDisabledDevice(uuid, channel);
            if (disabledDevice == null) {
                DeviceLostTaskDispatcher.this.deviceLostVerifier.removeTask(uuid, channel);
                return;
            }
            boolean connectToDevice = DeviceLostTaskDispatcher.this.connectToDevice(disabledDevice, channel);
            Log.debug(DeviceLostTaskDispatcher.TAG, "device=" + WhisperLinkUtil.printDeviceUuidAndRoutes(disabledDevice) + ", channel=" + channel + ", success=" + connectToDevice);
            if (connectToDevice) {
                DeviceLostTaskDispatcher.this.triggerDeviceCallback(disabledDevice, channel);
            } else {
                // The follow-up is due after twice the previous delay; once the multiplier would
                // pass 4, none is queued and retries for this pair stop.
                DeviceLostTaskDispatcher.this.deviceLostVerifier.addNextTask(this.confirmationTask);
            }
        }
    }

    public DeviceLostTaskDispatcher(DeviceLostVerifier deviceLostVerifier, DiscoveryManager discoveryManager, TaskExecutor executor) {
        this.deviceLostVerifier = deviceLostVerifier;
        this.discoveryManager = discoveryManager;
        this.executor = executor;
    }

    private void triggerDeviceCallback(Device device, String channel) {
        for (Explorer explorer : this.discoveryManager.getExplorersByTransport(channel)) {
            this.discoveryManager.deviceFound(explorer, device);
        }
    }

    boolean connectToDevice(Device device, String channel) {
        return WhisperLinkUtil.checkConnectivity(device, channel, DEFAULT_CONFIRMATION_CONNECTION_TIMEOUT);
    }

    @Override
    public void run() {
        // An interrupt during take() is caught inside getNextTask, which clears the flag, so the
        // null return below is what actually ends the loop.
        while (!Thread.currentThread().isInterrupted()) {
            DeviceLostVerifierTask nextTask = this.deviceLostVerifier.getNextTask();
            if (nextTask != null) {
                this.executor.execute(new WorkerTask(nextTask));
            } else {
                return;
            }
        }
    }
}
