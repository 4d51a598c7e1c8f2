package org.ixritra.engine.notification;

import androidx.annotation.Keep;

/**
 * Gson-mapped browser target of an info notification: the page that dismissing it opens.
 */
@Keep
public class BrowserIntentData {
    public String url;
}
