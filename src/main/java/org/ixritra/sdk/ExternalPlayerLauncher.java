/*
 * Turns a content's transport, infohash, type and MIME type into a VIEW intent for another player
 * app. Call setForceChooser before buildIntent, which builds the ixritra URI from the stored
 * fields on each call.
 */
package org.ixritra.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that opens a content in another player app.
 */
public class ExternalPlayerLauncher {
    private final Context context;
    private final String transportType;
    private final String infohash;
    private final String type;
    private final String mime;
    private boolean forceChooser;

    public ExternalPlayerLauncher(Context context, String transportType, String infohash, String type, String mime) {
        this.context = context;
        this.transportType = transportType;
        this.infohash = infohash;
        this.type = type;
        this.mime = mime;
    }

    public void setForceChooser(boolean forceChooser) {
        this.forceChooser = forceChooser;
    }

    public Intent buildIntent() {
        Uri uri = new Uri.Builder().scheme("ixritra").authority(transportType == null ? "content" : transportType)
                .appendPath(infohash == null ? "" : infohash).appendQueryParameter("type", type).build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // The chooser wraps the VIEW intent with no title, so the system asks each time instead of
        // using a default app.
        return forceChooser ? Intent.createChooser(intent, null) : intent;
    }
}
