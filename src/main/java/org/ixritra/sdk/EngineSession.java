package org.ixritra.sdk;

/**
 * The engine's current playback session.
 */
public class EngineSession {
    public String infohash;
    public int isLive = -1;
    public String playbackUrl;
}
