package org.ixritra.engine.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Pending (maintenance) notifications and how often each was snoozed, kept in SharedPreferences
 * so that they outlive the process.
 */
public class PendingNotificationStore {
    private final SharedPreferences prefs;

    private PendingNotificationStore(Context context) {
        prefs = context.getSharedPreferences("pending_notifications", Context.MODE_PRIVATE);
    }

    public static PendingNotificationStore getInstance(Context context) {
        return new PendingNotificationStore(context);
    }

    public void save(PendingNotification notification) {
        prefs.edit().putString("data:" + notification.id, notification.toJson()).apply();
    }

    public void snooze(PendingNotification notification) {
        prefs.edit()
                .putInt("snooze_count:" + notification.id, snoozeCount(notification) + 1)
                .putLong("snoozed_at:" + notification.id, System.currentTimeMillis())
                .apply();
    }

    /**
     * The first snooze lasts snoozeInterval; each later one lasts snoozeRepeatFactor times the one
     * before.
     */
    public boolean isSnoozed(PendingNotification notification) {
        int count = snoozeCount(notification);
        if (count == 0) {
            return false;
        }
        long interval = (long) (notification.snoozeInterval * Math.pow(notification.snoozeRepeatFactor, count - 1));
        return System.currentTimeMillis() < prefs.getLong("snoozed_at:" + notification.id, 0) + interval;
    }

    /** Disabled once snoozed more than maxSnooze times; -1 sets no limit. */
    public boolean isDisabled(PendingNotification notification) {
        return notification.maxSnooze != -1 && snoozeCount(notification) > notification.maxSnooze;
    }

    private int snoozeCount(PendingNotification notification) {
        return prefs.getInt("snooze_count:" + notification.id, 0);
    }
}
