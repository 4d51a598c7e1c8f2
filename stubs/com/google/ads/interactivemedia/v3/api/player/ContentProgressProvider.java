// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): the content's progress for ad timing.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
