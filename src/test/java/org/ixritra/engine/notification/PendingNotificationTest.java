/*
 * Exercises PendingNotificationManager and PendingNotificationStore: showIfAllowed posts only
 * inside the item's minHour and maxHour, the Later action snoozes with a growing interval until
 * maxSnooze is exceeded and the item is disabled, and the content tap sends the local
 * "do_internal_maintain" broadcast. setUp shifts the default time zone so the current local hour
 * is always 12, and tearDown restores it.
 */
package org.ixritra.engine.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PendingNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    private final PendingNotificationManager manager = PendingNotificationManager.getInstance(app);
    private final TimeZone zone = TimeZone.getDefault();

    /** Moves the default time zone so that the current local hour is 12. */
    @Before
    public void setUp() {
        // The offset is 12 minus the UTC hour; at 20:00 UTC the zone becomes GMT-8 and at 00:00
        // UTC GMT+12, so the offset stays between -11 and +12.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
    }

    @After
    public void tearDown() {
        // Restores the zone saved at construction so other tests see the original default.
        TimeZone.setDefault(zone);
    }

    /**
     * The extra text is spliced in after buttonText, so each non-empty argument begins with a
     * comma.
     */
    private static PendingNotification notification(String extra) {
        return PendingNotification.fromJson("{\"id\":\"update\",\"title\":\"Update\",\"text\":\"Ready\","
                + "\"buttonText\":\"Apply\"" + extra + "}");
    }

    private void tap(PendingIntent pendingIntent) {
        Robolectric.buildActivity(NotificationReceiverActivity.class, shadowOf(pendingIntent).getSavedIntent()).setup();
    }

    @Test
    public void showIfAllowedPostsOnlyWithinItsHours() {
        manager.showIfAllowed(3, notification(",\"minHour\":13"));
        manager.showIfAllowed(3, notification(",\"maxHour\":11"));
        // With the local hour at 12, a minHour of 13 and a maxHour of 11 both rule the item out,
        // so neither call posts.
        assertNull(notifications.getNotification(3));

        // Setting minHour and maxHour both to 12 shows that both bounds are inclusive.
        manager.showIfAllowed(3, notification(",\"minHour\":12,\"maxHour\":12"));
        Notification posted = notifications.getNotification(3);
        assertEquals("Update", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Apply", posted.actions[0].title.toString());
        assertEquals("Later", posted.actions[1].title.toString());
    }

    @Test
    public void laterSnoozesUntilASnoozeBeyondMaxSnoozeDisablesIt() throws InterruptedException {
        // maxSnooze allows one snooze; snoozeInterval is 86400000 ms, one day, so the first snooze
        // cannot expire during the test.
        PendingNotification pending = notification(",\"maxSnooze\":1,\"snoozeInterval\":86400000,\"snoozeRepeatFactor\":0.000001");
        manager.showNotification(3, pending);

        // Action 1 is Later; tapping it performs the first snooze and cancels the notification.
        tap(notifications.getNotification(3).actions[1].actionIntent);

        assertNull(notifications.getNotification(3));
        assertFalse(PendingNotificationManager.getInstance(app).canShow(pending));
        PendingNotificationStore store = PendingNotificationStore.getInstance(app);
        assertTrue(store.isSnoozed(pending));
        // A single snooze stays within maxSnooze, so the item is snoozed but not disabled.
        assertFalse(store.isDisabled(pending));

        // The second snooze lasts snoozeRepeatFactor times the first (86 ms), one more than maxSnooze allows.
        store.snooze(pending);
        // Sleeping 100 ms outlasts the short second snooze, so after it the item is no longer
        // snoozed yet stays disabled; disabling outlives the snooze period.
        Thread.sleep(100);
        assertFalse(store.isSnoozed(pending));
        assertTrue(store.isDisabled(pending));
    }

    @Test
    public void applyRequestsMaintenance() {
        boolean[] maintained = {false};
        // The receiver is registered with the local broadcast manager, so only a local broadcast
        // with this action sets the flag.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                maintained[0] = true;
            }
        }, new IntentFilter("do_internal_maintain"));
        manager.showNotification(3, notification(""));

        // The content intent carries the Apply action; the test expects it to cancel the
        // notification and send the maintenance broadcast.
        tap(notifications.getNotification(3).contentIntent);

        assertNull(notifications.getNotification(3));
        assertTrue(maintained[0]);
    }
}
