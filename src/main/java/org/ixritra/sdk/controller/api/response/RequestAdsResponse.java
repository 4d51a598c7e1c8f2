package org.ixritra.sdk.controller.api.response;

/**
 * The engine's answer to an ad request.
 */
public class RequestAdsResponse {
    public VastTag[] vast_tags;
}
