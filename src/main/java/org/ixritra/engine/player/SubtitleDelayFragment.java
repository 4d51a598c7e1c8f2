/*
 * Steps the player's subtitle delay down or up by a fixed 50000 per press and shows the new value.
 */
package org.ixritra.engine.player;

import org.ixritra.engine.R;

public class SubtitleDelayFragment extends DelayControlFragment {

    @Override
    protected void decreaseDelay() {
        // Each step starts from the value read back through playerControls, so steps build on the
        // player's actual delay.
        playerControls.setSpuDelay(playerControls.getSpuDelay() - 50000);
        updateDelayLabel();
    }

    @Override
    protected int getTitleResId() {
        return R.string.spu_delay;
    }

    @Override
    protected void increaseDelay() {
        playerControls.setSpuDelay(playerControls.getSpuDelay() + 50000);
        updateDelayLabel();
    }

    @Override
    protected void updateDelayLabel() {
        showDelay(playerControls.getSpuDelay());
    }
}
