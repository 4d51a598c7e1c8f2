package org.ixritra.sdk.controller.api.response;

/**
 * One VAST ad tag from the engine's ad response, with the player that should show it.
 */
public class VastTag {
    public String url;
    public String targetPlayer;
    public ClickThroughUrl[] clickThroughUrls;
}
