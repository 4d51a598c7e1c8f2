package org.ixritra.sdk.controller.api.response;

/** The engine's settings for the Android app. */
public class AndroidConfig {
    public boolean use_acknowledged_purchase_cache;
}
