/*
 * Turns the hours, minutes and seconds typed into the dialog into a position and seeks the player
 * there.
 */
package org.ixritra.engine.player;

import org.ixritra.engine.R;

public class JumpToTimeFragment extends TimeInputFragment {

    @Override
    protected void applyTime() {
        // Empty fields add nothing; for example, minutes "5" alone gives 5 * minuteUnit. Text that
        // is not a number makes Long.parseLong throw NumberFormatException.
        long time = 0;
        if(!hoursText.equals("")) {
            long hours = Long.parseLong(hoursText);
            time += hours * TimeInputFragment.hourUnit;
        }

        if(!minutesText.equals("")) {
            long minutes = Long.parseLong(minutesText);
            time += minutes * TimeInputFragment.minuteUnit;
        }

        if(!secondsText.equals("")) {
            long seconds = Long.parseLong(secondsText);
            time += seconds * TimeInputFragment.secondUnit;
        }

        // The unit total is divided by 1000 before seeking, and the dialog closes only after the
        // seek call.
        playerControls.seekTo(time / 1000);
        closeDialog();
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_jumpto_dark;
    }

    @Override
    protected int getTitleResId() {
        return R.string.jump_to_time;
    }
}
