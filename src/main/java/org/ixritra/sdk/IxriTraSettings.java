package org.ixritra.sdk;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player (renderer) a person picked for a content: its type and package. Type 3 is this
 * device's own player.
 */
public class IxriTraSettings {
    public static final int PLAYER_TYPE_VLC_BRIDGE = 2;

    private static int currentPlayerType;

    public int playerType;
    public String packageName;

    public static IxriTraSettings fromIntent(Intent intent) {
        IxriTraSettings settings = new IxriTraSettings();
        if (intent != null) {
            settings.playerType = intent.getIntExtra("player_type", 0);
            settings.packageName = intent.getStringExtra("player_package");
        }
        currentPlayerType = settings.playerType;
        return settings;
    }

    /** The type of the player picked last. */
    public static int getPlayerType() {
        return currentPlayerType;
    }

    public boolean isVlcBridgePlayer() {
        return playerType == PLAYER_TYPE_VLC_BRIDGE;
    }

    public String toJson() {
        try {
            return new JSONObject().put("player_type", playerType).put("player_package", packageName).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
