/*
 * Decides which info notification to post, posts it with two actions, and records its shown,
 * snoozed and dismissed state in a shared NotificationStore. showAll() validates items in order
 * and marks each one shown. It asks shouldShow() and hands the first eligible item to show().
 * show() snoozes the item for its defaultSnooze, then posts it with Show and Later actions. Each
 * action reopens NotificationReceiverActivity with the item's JSON. show() sets IxriTra's
 * got-notifications flag to true, and dismiss() and the snooze methods set it to false.
 */
package org.ixritra.engine.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.ixritra.engine.R;
import org.ixritra.engine.browser.BrowserLauncher;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.utils.AppLogger;

public class InfoNotificationManager {
    private final Context context;
    private final NotificationStore store;

    /**
     * The constructor is private, so create() is the only way to build a manager.
     */
    private InfoNotificationManager(Context context) {
        this.context = context;
        this.store = NotificationStore.getInstance(context);
    }

    public static InfoNotificationManager create(Context context) {
        return new InfoNotificationManager(context);
    }

    /**
     * Returns false for snoozed or dismissed items; whether the item was already shown is not
     * checked here.
     */
    public boolean shouldShow(InfoNotification item) {
        if(store.isSnoozed(item)) {
            return false;
        }

        // already dismissed
        if(store.isDismissed(item)) {
            return false;
        }

        return true;
    }

    /**
     * Walks store.getAll() in order, skipping snoozed items. The first non-snoozed item is
     * returned if it was never shown, and otherwise ends the search with null. For [A snoozed, B
     * shown, C new], the result is null because B stops the loop before C.
     */
    public InfoNotification findNextPending() {
        for (InfoNotification infoNotification : store.getAll()) {
            if (store.isSnoozed(infoNotification)) {
                // already snoozed, just skip
                continue;
            }

            if (!store.wasShown(infoNotification)) {
                // show first non-snoozed notification that wasn't shown yet
                return infoNotification;
            }

            break;
        }

        return null;
    }

    /**
     * Marking the item dismissed makes shouldShow() return false for it from then on. Only a
     * browserIntent opens anything; an intent-only item is just marked dismissed.
     */
    public void dismiss(InfoNotification item) {
        IxriTra.notifyGotNotifications(false);
        store.markDismissed(item);

        if(item.browserIntent != null) {
            BrowserLauncher.open(context, item.browserIntent);
        }
        else if(item.intent != null) {
            // intent-based notifications are not handled here
        }
    }

    /**
     * nid is the Android notification id, so posting again under the same nid replaces the
     * notification already shown.
     */
    public void show(int nid, InfoNotification data) {
        AppLogger.info("AS/InfoNotifManager", "show: id=" + data.id);

        // The same JSON goes into both intents so the activity can rebuild the item whichever
        // action is tapped.
        String json = data.toJson();

        IxriTra.notifyGotNotifications(true);
        // The item is snoozed as soon as it is posted, so shouldShow() rejects it while the store
        // counts it snoozed.
        store.snoozeFor(data, data.defaultSnooze);

        Intent snoozeIntent = new Intent(context, NotificationReceiverActivity.class);
        snoozeIntent.setAction("org.ixritra.ACTION_INFO_NOTIFICATION_SNOOZE");
        snoozeIntent.putExtra("android.intent.extra.NOTIFICATION_ID", nid);
        snoozeIntent.putExtra("org.ixritra.EXTRA_INFO_NOTIFICATION_DATA", json);
        snoozeIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        // Both PendingIntents use the nid as request code. FLAG_UPDATE_CURRENT replaces the extras
        // of an earlier post under the same nid, so the latest JSON reaches the activity.
        PendingIntent snoozePendingIntent = PendingIntent.getActivity(
                context,
                nid,
                snoozeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Differs from snoozeIntent only in its action, which keeps the two PendingIntents
        // distinct despite sharing the nid request code.
        Intent showIntent = new Intent(context, NotificationReceiverActivity.class);
        showIntent.setAction("org.ixritra.ACTION_INFO_NOTIFICATION_SHOW");
        showIntent.putExtra("android.intent.extra.NOTIFICATION_ID", nid);
        showIntent.putExtra("org.ixritra.EXTRA_INFO_NOTIFICATION_DATA", json);
        showIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                context,
                nid,
                showIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Priority 0 is NotificationCompat.PRIORITY_DEFAULT. Auto-cancel removes the notification
        // when its body is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "org.ixritra.default_notification_channel")
                .setSmallIcon(R.drawable.ic_ixritra)
                .setContentTitle(data.title)
                .setContentText(data.text)
                .setPriority(0)
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true);

        // The main button and a tap on the body send the same SHOW intent; "later" sends the
        // SNOOZE intent.
        builder.addAction(0, data.buttonText, notifyPendingIntent);
        builder.addAction(0, context.getString(R.string.later), snoozePendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(nid, builder.build());
    }

    /**
     * Null entries are skipped. The first invalid item ends the whole batch. Each valid item is
     * marked shown before shouldShow() runs. The loop ends once an item is shown; otherwise it moves
     * on only while the item just handled is snoozed.
     */
    public void showAll(int nid, InfoNotification[] data) {
        if(data == null) {
            return;
        }

        for(InfoNotification item : data) {
            if(item == null) {
                continue;
            }

            try {
                validate(item);
            }
            catch (ValidationException e) {
                AppLogger.error("AS/InfoNotifManager", "validation failed: " + e.getMessage());
                return;
            }

            // save as shown
            store.markShown(item);

            if(shouldShow(item)) {
                show(nid, item);
                return;
            }

            // Example: for [A, B], A is marked shown and, if snoozed, is skipped, then B is
            // checked; if A is neither showable nor snoozed, as when dismissed, B is never
            // reached.
            if (!store.isSnoozed(item)) {
                // item is not snoozed - do not process next items
                return;
            }
        }
    }

    /**
     * Snoozes for 172,800,000 ms through snoozeFor(), the call show() uses. snoozeOneDay() instead
     * goes through scheduleSnooze().
     */
    public void snoozeTwoDays(InfoNotification item) {
        IxriTra.notifyGotNotifications(false);
        store.snoozeFor(item, 1000L * 60 * 60 * 24 * 2);
    }

    /**
     * Snoozes through snooze(), using 86,400,000 ms.
     */
    public void snoozeOneDay(InfoNotification item) {
        snooze(item, 1000L * 60 * 60 * 24);
    }

    /**
     * The timeout is passed to scheduleSnooze() unchanged, after the got-notifications flag is
     * cleared.
     */
    public void snooze(InfoNotification item, long timeout) {
        IxriTra.notifyGotNotifications(false);
        store.scheduleSnooze(item, timeout);
    }

    /**
     * Checks run in order, and only the first failure is thrown. TextUtils.isEmpty() treats null
     * and "" alike. browserIntent's contents are not checked. Of intent, only a non-empty action
     * is required.
     */
    public void validate(InfoNotification data) throws ValidationException {
        // required fields
        if(TextUtils.isEmpty(data.title)) {
            throw new ValidationException("missing title");
        }

        if(TextUtils.isEmpty(data.text)) {
            throw new ValidationException("missing text");
        }

        if(TextUtils.isEmpty(data.buttonText)) {
            throw new ValidationException("missing button text");
        }

        if(data.browserIntent == null && data.intent == null) {
            throw new ValidationException("missing both url and intent");
        }

        if(data.intent != null) {
            if(TextUtils.isEmpty(data.intent.action)) {
                throw new ValidationException("missing intent action");
            }
        }
    }

    /**
     * A checked exception whose message showAll() logs before stopping the batch.
     */
    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}
