/*
 * Holds the package, action, data and MIME type for an intent; validate() requires only action.
 */
package org.ixritra.engine.notification;

import androidx.annotation.Keep;

@Keep
public class IntentData {
    public String packageName;
    public String action;
    public String data;
    public String mime;
}
