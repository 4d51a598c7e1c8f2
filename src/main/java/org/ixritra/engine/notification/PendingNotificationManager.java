/*
 * Decides whether a pending notification may be shown now and posts it to the system with apply
 * and later actions. canShow checks the current hour against the notification's window, then asks
 * PendingNotificationStore about snooze and disabled state. showIfAllowed joins that check to
 * showNotification, and savePending hands a notification to the same store. Both actions open
 * NotificationReceiverActivity with the notification as JSON and its request code, which also
 * serves as the system notification id.
 */
package org.ixritra.engine.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.ixritra.engine.R;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.utils.AppLogger;
import org.ixritra.sdk.utils.NetworkTypes;

public class PendingNotificationManager {

    private final Context context;
    private final PendingNotificationStore store;

    private PendingNotificationManager(Context context) {
        this.context = context;
        store = PendingNotificationStore.getInstance(context);
    }

    /**
     * Builds a new manager on each call, so instances share state only through the store they
     * obtain.
     */
    public static PendingNotificationManager getInstance(Context context) {
        return new PendingNotificationManager(context);
    }

    /**
     * The hour bounds are inclusive: with minHour 9 and maxHour 18, hours 9 through 18 pass and
     * hour 19 fails. The hour checks run before the store is consulted, and only the first failing
     * reason is logged.
     */
    public boolean canShow(PendingNotification notification) {
        int hour = NetworkTypes.getCurrentHour();
        if(notification.minHour != -1 && hour < notification.minHour) {
            AppLogger.log("AS/PendingNotifMan", "canShow: no: min hour");
            return false;
        }
        if(notification.maxHour != -1 && hour > notification.maxHour) {
            AppLogger.log("AS/PendingNotifMan", "canShow: no: max hour");
            return false;
        }
        if(store.isSnoozed(notification)) {
            AppLogger.log("AS/PendingNotifMan", "canShow: no: snoozed");
            return false;
        }
        if(store.isDisabled(notification)) {
            AppLogger.log("AS/PendingNotifMan", "canShow: no: disabled");
            return false;
        }
        return true;
    }

    public void showNotification(int requestCode, PendingNotification notification) {
        // The whole notification travels as JSON in both intents, so the receiver can rebuild it
        // with fromJson.
        String data = notification.toJson();

        Intent snoozeIntent = new Intent(context, NotificationReceiverActivity.class);
        snoozeIntent.setAction("org.ixritra.ACTION_NOTIFICATION_MAINTAIN_SNOOZE");
        snoozeIntent.putExtra("android.intent.extra.NOTIFICATION_ID", requestCode);
        snoozeIntent.putExtra("org.ixritra.EXTRA_PENDING_NOTIFICATION_DATA", data);
        // CLEAR_TASK together with NEW_TASK starts the receiver activity in a fresh task and
        // clears any existing task for it.
        snoozeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both PendingIntents use the notification's request code; their different actions keep
        // them apart.
        // FLAG_UPDATE_CURRENT makes a later post replace the extras of the earlier one with the
        // same action and request code.
        PendingIntent snoozePendingIntent = PendingIntent.getActivity(context, requestCode, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent applyIntent = new Intent(context, NotificationReceiverActivity.class);
        applyIntent.setAction("org.ixritra.ACTION_NOTIFICATION_MAINTAIN_APPLY");
        applyIntent.putExtra("android.intent.extra.NOTIFICATION_ID", requestCode);
        applyIntent.putExtra("org.ixritra.EXTRA_PENDING_NOTIFICATION_DATA", data);
        applyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent applyPendingIntent = PendingIntent.getActivity(context, requestCode, applyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On Android 8.0 and later, the post appears only if a channel with this id was created
        // beforehand.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "org.ixritra.default_notification_channel");

        builder.setSmallIcon(R.drawable.ic_ixritra);
        builder.setContentTitle(notification.title);
        builder.setContentText(notification.text);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Tapping the body and pressing the first button both send the apply intent, and
        // setAutoCancel removes the notification after a body tap.
        builder.setContentIntent(applyPendingIntent);
        builder.setAutoCancel(true);
        builder.addAction(0, notification.buttonText, applyPendingIntent);
        builder.addAction(0, context.getString(R.string.later), snoozePendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting again with the same requestCode replaces the notification already shown under
        // that id.
        notificationManager.notify(requestCode, builder.build());

        // This is reported after every post, whether the post came through showIfAllowed or from a
        // direct call.
        IxriTra.notifyGotPendingUpdates(true);
    }

    /**
     * When canShow refuses, nothing is posted and the caller gets no signal; the reason is only
     * logged.
     */
    public void showIfAllowed(int requestCode, PendingNotification notification) {
        if(canShow(notification)) {
            showNotification(requestCode, notification);
        }
    }

    public void savePending(PendingNotification notification) {
        store.save(notification);
    }
}
