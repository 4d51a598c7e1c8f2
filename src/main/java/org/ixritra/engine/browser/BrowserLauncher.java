/*
 * Opens data.url in whatever app handles a view intent, adding NEW_TASK so a context that is not
 * an activity can start it.
 */
package org.ixritra.engine.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.ixritra.engine.notification.BrowserIntentData;

/** Opens a page in the device's browser. */
public class BrowserLauncher {
    public static void open(Context context, BrowserIntentData data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
