/*
 * Handles the four notification button actions: each one cancels the notification whose id the
 * intent carries, updates the info or pending notification state the action names, and closes the
 * activity; an unknown action only cancels and closes.
 */
package org.ixritra.engine.notification;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.sdk.IxriTra;

/**
 * Target of every notification button: cancels the notification, acts on the tapped button
 * and finishes.
 */
public class NotificationReceiverActivity extends NotificationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        // Cancelled before any action runs; without the id extra the id falls back to 0.
        NotificationManagerCompat.from(this).cancel(intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0));

        if("org.ixritra.ACTION_INFO_NOTIFICATION_SHOW".equals(action)) {
            InfoNotificationManager.create(this).dismiss(infoNotification(intent));
        }
        else if("org.ixritra.ACTION_INFO_NOTIFICATION_SNOOZE".equals(action)) {
            InfoNotificationManager.create(this).snoozeOneDay(infoNotification(intent));
        }
        else if("org.ixritra.ACTION_NOTIFICATION_MAINTAIN_APPLY".equals(action)) {
            // Both maintenance actions first clear the pending-updates flag; apply then asks the
            // app, by local broadcast, to run its internal maintenance.
            IxriTra.notifyGotPendingUpdates(false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(IxriTraEngineBaseApplication.ACTION_DO_INTERNAL_MAINTAIN));
        }
        else if("org.ixritra.ACTION_NOTIFICATION_MAINTAIN_SNOOZE".equals(action)) {
            IxriTra.notifyGotPendingUpdates(false);
            // Raises the stored snooze count by one and records the time, which later widens the
            // snooze interval.
            PendingNotificationStore.getInstance(this).snooze(PendingNotification.fromJson(
                    intent.getStringExtra("org.ixritra.EXTRA_PENDING_NOTIFICATION_DATA")));
        }

        finish();
    }

    private static InfoNotification infoNotification(Intent intent) {
        return InfoNotification.fromJson(intent.getStringExtra("org.ixritra.EXTRA_INFO_NOTIFICATION_DATA"));
    }
}
