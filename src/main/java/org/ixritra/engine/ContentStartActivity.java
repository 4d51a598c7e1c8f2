package org.ixritra.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.ixritra.sdk.IxriTraSettings;
import org.ixritra.sdk.controller.api.TransportFileDescriptor;

/**
 * Starts a content in the player the person picked.
 */
public class ContentStartActivity {
    /** A view intent for the picked player's package, carrying the descriptor and the settings. */
    public static Intent createIntent(Context context, TransportFileDescriptor descriptor, IxriTraSettings settings) {
        Intent intent = new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("ixritra")
                .authority(descriptor.transportType == null ? "content" : descriptor.transportType)
                .appendPath(descriptor.infohash == null ? "" : descriptor.infohash).build());
        if (settings.packageName != null) {
            intent.setPackage(settings.packageName);
        }
        intent.putExtra("descriptor", descriptor.toJson());
        intent.putExtra("player_settings", settings.toJson());
        return intent;
    }
}
