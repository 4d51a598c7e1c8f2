/*
 * Exercises InfoNotificationManager against Robolectric's notification shadow: showAll posts one
 * item from an array under a given notification id, the Open and Later actions are tapped by
 * starting NotificationReceiverActivity with the saved intents, and snooze and shown state are
 * read back through fresh managers and NotificationStore. The tests also check which missing field
 * validate reports and how showAll skips snoozed items and stops at an invalid one.
 */
package org.ixritra.engine.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.ixritra.engine.BuildConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class InfoNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    private final InfoNotificationManager manager = InfoNotificationManager.create(app);

    /**
     * Builds a complete item from JSON: the title is "Title " plus the id, the browser URL ends in
     * the id, and defaultSnooze is passed through in milliseconds.
     */
    private static InfoNotification item(String id, long defaultSnooze) {
        return InfoNotification.fromJson("{\"id\":\"" + id + "\",\"title\":\"Title " + id + "\",\"text\":\"Text\","
                + "\"buttonText\":\"Open\",\"browserIntent\":{\"url\":\"https://example.org/" + id + "\"},"
                + "\"defaultSnooze\":" + defaultSnooze + "}");
    }

    /** Starts the receiver activity as the system does when a notification button is tapped. */
    private NotificationReceiverActivity tap(PendingIntent pendingIntent) {
        // The intent is taken from the pending intent and must resolve to a declared activity
        // before the activity is built and taken through its lifecycle, as a tap would start it.
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(NotificationReceiverActivity.class, intent).setup().get();
    }

    @Test
    public void showAllPostsOnTheDefaultChannelWithOpenAndLaterActions() {
        manager.showAll(5, new InfoNotification[]{item("a", 0)});

        Notification notification = notifications.getNotification(5);
        assertEquals(BuildConfig.DEFAULT_NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("Title a", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, notification.actions.length);
        assertEquals("Open", notification.actions[0].title.toString());
        assertEquals("Later", notification.actions[1].title.toString());
    }

    @Test
    public void laterActionSnoozesTheItemForADay() {
        InfoNotification item = item("a", 0);
        manager.showAll(5, new InfoNotification[]{item});

        // Action 1 is the Later button, per the order asserted in the test above.
        NotificationReceiverActivity activity = tap(notifications.getNotification(5).actions[1].actionIntent);

        assertTrue(activity.isFinishing());
        assertNull(notifications.getNotification(5));
        // A freshly created manager still refuses the item, so the snooze is kept outside the
        // manager instance.
        assertFalse(InfoNotificationManager.create(app).shouldShow(item));
    }

    @Test
    public void tappingTheNotificationDismissesItAndOpensItsPage() {
        InfoNotification item = item("a", 0);
        manager.showAll(5, new InfoNotification[]{item});

        // The content intent is the body tap, as opposed to the Open action button.
        tap(notifications.getNotification(5).contentIntent);

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());
        assertNull(notifications.getNotification(5));
        // Showing the same item again under a new id posts nothing, so a tap that opens the page
        // also marks the item as done.
        manager.showAll(6, new InfoNotification[]{item});
        assertNull(notifications.getNotification(6));
    }

    @Test
    public void validateNamesTheFirstMissingField() {
        // Each JSON lacks exactly one field, and the missing ones follow the order title, text,
        // button text, url or intent, intent action, so each message names the first check that
        // fails.
        String[][] cases = {
                {"{\"text\":\"t\",\"buttonText\":\"b\",\"browserIntent\":{}}", "missing title"},
                {"{\"title\":\"t\",\"buttonText\":\"b\",\"browserIntent\":{}}", "missing text"},
                {"{\"title\":\"t\",\"text\":\"t\",\"browserIntent\":{}}", "missing button text"},
                {"{\"title\":\"t\",\"text\":\"t\",\"buttonText\":\"b\"}", "missing both url and intent"},
                {"{\"title\":\"t\",\"text\":\"t\",\"buttonText\":\"b\",\"intent\":{}}", "missing intent action"},
        };
        for (String[] c : cases) {
            try {
                manager.validate(InfoNotification.fromJson(c[0]));
                // fail throws an AssertionError, which the catch below does not take, so an item
                // that passes validation fails the test.
                fail(c[1]);
            } catch (InfoNotificationManager.ValidationException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    @Test
    public void showAllGoesOnOnlyPastSnoozedItemsAndStopsAtAnInvalidOne() {
        InfoNotification last = item("c", 0);
        // Item a is snoozed for 3600_000 ms, one hour, so showAll must pass over it.
        manager.snooze(item("a", 0), 3600_000);
        manager.showAll(5, new InfoNotification[]{item("a", 3600_000), item("b", 3600_000), last});
        assertEquals("Title b", notifications.getNotification(5).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Item c is never marked shown, so showAll stops after posting b and shows one item per
        // call.
        assertFalse(NotificationStore.getInstance(app).wasShown(last));

        InfoNotification invalid = item("d", 3600_000);
        invalid.title = null;
        // The invalid first item ends the call, so the valid item e after it is not posted either.
        manager.showAll(6, new InfoNotification[]{invalid, item("e", 0)});
        assertNull(notifications.getNotification(6));
    }

    @Test
    public void findNextPendingSkipsSnoozedItems() {
        manager.snooze(item("a", 0), 3600_000);
        // A snooze of 0 ms has already run out, so b is pending again while a is still snoozed.
        manager.snooze(item("b", 0), 0);

        assertEquals("b", manager.findNextPending().id);
    }
}
