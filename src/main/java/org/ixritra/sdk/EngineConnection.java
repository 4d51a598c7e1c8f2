package org.ixritra.sdk;

/**
 * The connection to the engine and the status listener it feeds.
 */
public class EngineConnection {
    /** Extra facts about a status report: where it came from. */
    public static class StatusDetails {
        public final String source;

        public StatusDetails(String source) {
            this.source = source;
        }
    }

    public interface ConnectionState {
        void onEngineStatus(PlaybackStatus status, StatusDetails details);

        /** True when the listener's player screen is active and wants status updates. */
        boolean updatePlayerActivity();
    }
}
