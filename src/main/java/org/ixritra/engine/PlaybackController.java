package org.ixritra.engine;

import org.ixritra.engine.api.DebugHandler;
import org.ixritra.sdk.controller.api.response.AdConfig;

/**
 * What a screen may ask of the playback manager, and the listeners it hands over.
 */
public interface PlaybackController {
    interface AdConfigCallback {
        void onAdConfig(AdConfig config);
    }

    /** The engine's life as the player screen follows it. */
    interface EngineListener {
        void onEngineStopped();

        void onEngineUnpacking();

        void onEngineFailed();

        void onEngineStarting();

        void onEngineConnected(DebugHandler service);
    }

    int getAuthLevel();

    void liveSeek(int position);
}
