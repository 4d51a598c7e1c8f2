/*
 * Steps the player's audio delay down or up by a fixed 50000 per press and shows the new value.
 */
package org.ixritra.engine.player;

import org.ixritra.engine.R;

public class AudioDelayFragment extends DelayControlFragment{

    @Override
    protected void decreaseDelay() {
        // Each step starts from the value read back through playerControls, so steps build on the
        // player's actual delay.
        playerControls.setAudioDelay(playerControls.getAudioDelay() - 50000);
        updateDelayLabel();
    }

    @Override
    protected int getTitleResId() {
        return R.string.audio_delay;
    }

    @Override
    protected void increaseDelay() {
        playerControls.setAudioDelay(playerControls.getAudioDelay() + 50000);
        updateDelayLabel();
    }

    @Override
    protected void updateDelayLabel() {
        showDelay(playerControls.getAudioDelay());
    }
}
