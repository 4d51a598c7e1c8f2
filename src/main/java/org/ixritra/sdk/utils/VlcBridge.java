package org.ixritra.sdk.utils;

import android.content.Context;
import android.content.Intent;

import org.ixritra.engine.IxriTraEngineBaseApplication;

/**
 * The bridge to a separate VLC-based player app.
 */
public class VlcBridge {
    /** Opens the bridge app's main screen. */
    public static void openMainActivity() {
        Context context = IxriTraEngineBaseApplication.context();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("org.videolan.vlc");
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
