package org.ixritra.sdk.controller.api.response;

/**
 * A click-through link of a VAST ad, by the ad's index in its pod.
 */
public class ClickThroughUrl {
    public int index;
    public String url;
}
