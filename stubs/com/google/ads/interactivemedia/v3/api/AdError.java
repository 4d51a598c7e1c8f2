// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): an ad error.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
