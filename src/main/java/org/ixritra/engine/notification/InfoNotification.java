/*
 * Holds one info notification and converts it to and from JSON with Gson, which uses the field
 * names as the JSON keys.
 */
package org.ixritra.engine.notification;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class InfoNotification {
    public String id;
    public String title;
    public String text;
    public String buttonText;
    public IntentData intent;
    public BrowserIntentData browserIntent;
    /**
     * Passed to NotificationStore.snoozeFor() when the item is posted; snoozeTwoDays() passes
     * milliseconds to the same method.
     */
    public long defaultSnooze;

    public static InfoNotification fromJson(String json) {
        return new Gson().fromJson(json, InfoNotification.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
