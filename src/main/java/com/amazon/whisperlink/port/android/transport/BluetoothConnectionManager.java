/*
 * Tracks the device's Bluetooth adapter and turns Android system broadcasts about it into calls on
 * registered BTListener objects. The constructor fails with NotSupportedException when there is no
 * adapter or no adapter address, so later methods can rely on a non-null adapter. start registers
 * an inner broadcast receiver and stop removes it. Between those calls, each handled event updates
 * the cached connected or enabled flag where relevant and then fans out to every listener.
 * Listener calls, registration and flag reads all synchronize on the manager instance, and the
 * socket factory takes the same lock around its adapter use.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.whisperlink.util.NotSupportedException;

import java.util.ArrayList;

public class BluetoothConnectionManager {
    /**
     * Listeners are notified in registration order. A listener added twice is called twice, and
     * deregistering removes only its first occurrence.
     */
    private ArrayList<BTListener> listeners;
    private BluetoothAdapter mBtAdapter;
    /**
     * Starts false and changes only through connection-state broadcasts received after start, so
     * it does not reflect connections already open at construction.
     */
    private boolean isConnected;
    /**
     * Seeded from the adapter at construction, then kept current only by state-change broadcasts
     * while the receiver is registered.
     */
    private boolean isEnabled;
    private Context ctx;
    /**
     * Non-null exactly while the receiver is registered with the context; start and stop test it
     * so that repeated calls do nothing.
     */
    private BroadcastReceiver receiver;

    public BluetoothConnectionManager(Context ctx) throws NotSupportedException {
        // Any exception here, including the deliberate NullPointerException below, is reported as
        // NotSupportedException, so callers see a single failure type.
        try {
            this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            this.listeners = new ArrayList<>();
            this.isEnabled = this.mBtAdapter != null && this.mBtAdapter.isEnabled();
            this.isConnected = false;
            this.ctx = ctx;

            // An adapter whose address cannot be read is treated the same as having no adapter.
            if (this.mBtAdapter == null || this.mBtAdapter.getAddress() == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            throw new NotSupportedException("Bluetooth not supported on this device.");
        }
    }

    /**
     * Runs on the broadcast thread while holding the manager lock, so a listener that blocks also
     * blocks registration, the flag getters and the socket factory's synchronized sections.
     */
    private synchronized void deviceConnected(boolean connected, BluetoothDevice brought) {
        isConnected = connected;
        for (BTListener listener : listeners) {
            listener.connected(connected, brought);
        }
    }

    private synchronized void deviceFound(BluetoothDevice found) {
        for (BTListener listener : listeners) {
            listener.deviceFound(found);
        }
    }

    private synchronized void deviceSetEnabled(boolean enabled) {
        this.isEnabled = enabled;
        for (BTListener listener : listeners) {
            listener.setEnabled(enabled);
        }
    }

    private synchronized void discoverFinished() {
        for (BTListener listener : listeners) {
            listener.discoveryStopped();
        }
    }

    private synchronized void discoverStart() {
        for (BTListener listener : listeners) {
            listener.discoveryStarted();
        }
    }

    private synchronized void discoverableFinished() {
        for (BTListener listener : listeners) {
            listener.discoverableFinished();
        }
    }

    public synchronized void deregisterListener(BTListener listener) {
        this.listeners.remove(listener);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return this.mBtAdapter;
    }

    public synchronized boolean isConnected() {
        return this.isConnected;
    }

    public synchronized boolean isDiscoverable() {
        // Reads the adapter's live scan mode rather than a cached value, so the result holds even
        // before start is called.
        return this.mBtAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    public synchronized boolean isEnabled() {
        return this.isEnabled;
    }

    public synchronized boolean isSearching() {
        return this.mBtAdapter.isDiscovering();
    }

    public synchronized void registerListener(BTListener listener) {
        this.listeners.add(listener);
    }

    public void setDiscoverable() {
        // Asks the system to show the discoverability prompt for 300 seconds. The new-task flag is
        // needed because the stored context may not be an Activity. The user's answer is not
        // awaited; the end of discoverability arrives later as a scan-mode broadcast.
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        discoverableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(discoverableIntent);
    }

    /**
     * A second call while already started registers nothing new. The filter lists exactly the six
     * actions that BluetoothEventReceiver handles.
     */
    public synchronized void start() {
        if (this.receiver == null) {
            this.receiver = new BluetoothEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.ctx.registerReceiver(this.receiver, filter);
        }
    }

    public synchronized void stop() {
        if (this.receiver != null) {
            this.ctx.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    public interface BTListener {
        void connected(boolean connected, BluetoothDevice bluetoothDevice);

        void deviceFound(BluetoothDevice bluetoothDevice);

        void discoverableFinished();

        void discoveryStarted();

        void discoveryStopped();

        void setEnabled(boolean enabled);
    }

    private class BluetoothEventReceiver extends BroadcastReceiver {
        private BluetoothEventReceiver() {
        }

        /**
         * States are compared as raw integers, and a missing extra reads as -1. Any value other
         * than the ones tested produces no callback. Only the connected case carries the device;
         * the disconnected case passes null.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                if (connectionState == 2) {
                    BluetoothConnectionManager.this.deviceConnected(true, (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                } else if (connectionState == 0) {
                    BluetoothConnectionManager.this.deviceConnected(false, null);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                BluetoothConnectionManager.this.discoverFinished();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                BluetoothConnectionManager.this.discoverStart();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothConnectionManager.this.deviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
                int prevMode = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, -1);
                // Fires only on a change away from mode 23, so repeated broadcasts that stay in
                // the same mode do not notify.
                if (prevMode == 23 && extra != 23) {
                    BluetoothConnectionManager.this.discoverableFinished();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only the values 10 and 12 update isEnabled; any other state leaves the cached
                // flag and the listeners untouched.
                int state_on = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state_on == 10) {
                    BluetoothConnectionManager.this.deviceSetEnabled(false);
                } else if (state_on == 12) {
                    BluetoothConnectionManager.this.deviceSetEnabled(true);
                }
            }
        }
    }
}
