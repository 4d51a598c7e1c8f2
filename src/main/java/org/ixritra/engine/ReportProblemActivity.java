/*
 * Builds a plain-text problem report from the description, its source and, on request, the app
 * version, device model and Android release, then opens the system chooser so the person picks the
 * sending app.
 */
package org.ixritra.engine;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a problem report by the person's choice of app.
 */
public class ReportProblemActivity {
    public static void sendReport(String source, String description, boolean withDeviceInfo) {
        Context context = IxriTraEngineBaseApplication.context();
        // A null description becomes an empty string, so the report still carries the source line.
        StringBuilder text = new StringBuilder(description == null ? "" : description);
        text.append("\n\nsource: ").append(source);
        if (withDeviceInfo) {
            text.append("\nversion: ").append(IxriTraEngineBaseApplication.versionName())
                    .append("\ndevice: ").append(android.os.Build.MODEL)
                    .append("\nandroid: ").append(android.os.Build.VERSION.RELEASE);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "Problem report");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, null);
        // Needed because the application context, not an activity, starts the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
