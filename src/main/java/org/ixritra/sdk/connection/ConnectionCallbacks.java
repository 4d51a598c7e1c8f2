/*
 * The calls a player screen answers: it hands out its playback manager and stream id, hears of P2P
 * playback, VAST tags, restarts and a chosen date, and obeys tune, play, pause and stop.
 */
package org.ixritra.sdk.connection;

import android.net.Uri;

import org.ixritra.engine.PlaybackManager;
import org.ixritra.sdk.controller.api.response.VastTag;

import java.util.Calendar;

/**
 * What the playback manager calls on the player screen it serves.
 */
public interface ConnectionCallbacks {
    PlaybackManager getPlaybackManager();

    void onP2PPlaybackStarted(Uri uri);

    void onP2PFailed(String error);

    void onVastTagsReceived(VastTag[] tags);

    void onRestartPlayer();

    void onDateSelected(Calendar calendar);

    void tune();

    String getStreamId();

    void play();

    void pause();

    void stop();
}
