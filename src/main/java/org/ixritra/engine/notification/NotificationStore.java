package org.ixritra.engine.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Per-item state of info notifications (shown, dismissed, snoozed until), kept in
 * SharedPreferences so that it outlives the process. Items are listed in the order the store
 * first got state for them.
 */
public class NotificationStore {
    private static final String KEY_ITEMS = "items";

    private final SharedPreferences prefs;

    private NotificationStore(Context context) {
        prefs = context.getSharedPreferences("info_notifications", Context.MODE_PRIVATE);
    }

    public static NotificationStore getInstance(Context context) {
        return new NotificationStore(context);
    }

    public List<InfoNotification> getAll() {
        InfoNotification[] items = new Gson().fromJson(prefs.getString(KEY_ITEMS, "[]"), InfoNotification[].class);
        return new ArrayList<>(Arrays.asList(items));
    }

    public boolean isSnoozed(InfoNotification item) {
        return System.currentTimeMillis() < prefs.getLong("snoozed_until:" + item.id, 0);
    }

    public boolean isDismissed(InfoNotification item) {
        return prefs.getBoolean("dismissed:" + item.id, false);
    }

    public boolean wasShown(InfoNotification item) {
        return prefs.getBoolean("shown:" + item.id, false);
    }

    public void markShown(InfoNotification item) {
        edit(item).putBoolean("shown:" + item.id, true).apply();
    }

    public void markDismissed(InfoNotification item) {
        edit(item).putBoolean("dismissed:" + item.id, true).apply();
    }

    public void snoozeFor(InfoNotification item, long timeout) {
        edit(item).putLong("snoozed_until:" + item.id, System.currentTimeMillis() + timeout).apply();
    }

    public void scheduleSnooze(InfoNotification item, long timeout) {
        snoozeFor(item, timeout);
    }

    /** An editor that also adds the item to the list when the store does not hold it yet. */
    private SharedPreferences.Editor edit(InfoNotification item) {
        SharedPreferences.Editor editor = prefs.edit();
        List<InfoNotification> items = getAll();
        for (InfoNotification known : items) {
            if (TextUtils.equals(known.id, item.id)) {
                return editor;
            }
        }
        items.add(item);
        return editor.putString(KEY_ITEMS, new Gson().toJson(items));
    }
}
