/*
 * Stores int and long values for each media item in the "media_metadata" SharedPreferences file,
 * keyed by the item's URI plus a value name.
 */
package org.ixritra.engine.player;

import android.content.Context;
import android.content.SharedPreferences;

import org.ixritra.sdk.MediaItem;

public class MediaMetadataStore {
    private Context context;

    public MediaMetadataStore(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getApplicationContext().getSharedPreferences("media_metadata", Context.MODE_PRIVATE);
    }

    private String buildKey(MediaItem item, String name) {
        return item.getUri().toString() + ":" + name;
    }

    public int getInt(MediaItem item, String name, int defaultValue) {
        // With a null item, getters return the default and putters do nothing.
        if(item == null) {
            return defaultValue;
        }

        return getPrefs().getInt(buildKey(item, name), defaultValue);
    }

    public long getLong(MediaItem item, String name, long defaultValue) {
        if(item == null) {
            return defaultValue;
        }

        return getPrefs().getLong(buildKey(item, name), defaultValue);
    }

    public void putInt(MediaItem item, String name, int value) {
        if(item == null) {
            return;
        }
        // apply() writes to disk in the background, while getters see the new value immediately.
        getPrefs().edit().putInt(buildKey(item, name), value).apply();
    }

    public void putLong(MediaItem item, String name, long value) {
        if(item == null) {
            return;
        }
        getPrefs().edit().putLong(buildKey(item, name), value).apply();
    }
}
