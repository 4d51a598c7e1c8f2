/*
 * Holds one pending notification's text, its allowed hour window and its snooze settings, and
 * converts it to and from JSON with Gson.
 */
package org.ixritra.engine.notification;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class PendingNotification {

    public String id;
    public String title;
    public String text;

    public String buttonText;

    /**
     * A value of -1 turns off that end of the hour window checked by
     * PendingNotificationManager.canShow.
     */
    public int minHour = -1;
    public int maxHour = -1;

    public int maxSnooze = -1;
    public long snoozeInterval = 86400000L;
    public double snoozeRepeatFactor = 1.0;

    public static PendingNotification fromJson(String json) {
        return new Gson().fromJson(json, PendingNotification.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
