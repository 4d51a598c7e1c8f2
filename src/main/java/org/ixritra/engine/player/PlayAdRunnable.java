/*
 * Runs a play request that AdPlayer.playAd deferred onto the activity's handler.
 */
package org.ixritra.engine.player;

import org.ixritra.engine.logging.EngineLog;

class PlayAdRunnable implements Runnable {
    final AdPlayer player;

    PlayAdRunnable(AdPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        EngineLog.debug("AS/Player", "ads:ima_ad_player:doPlay: uri=" + player.adUri);

        // Play is skipped, and the SDK is not notified, until a URI has been loaded and the ad
        // media player exists.
        if (player.adUri != null && player.activity.adMediaPlayer != null) {
            player.activity.adMediaPlayer.play();

            player.activity.notifyImaSdkPlay();
        }
    }
}
