/*
 * Shows a list dialog of four player options and opens the chosen option's own dialog from the
 * parent fragment manager.
 */
package org.ixritra.engine.player;

import android.app.Dialog;
import org.ixritra.engine.R;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The player's options menu: audio delay, subtitle delay, jump to time and sleep timer, each in
 * its own dialog.
 */
public class PlayerOptionsFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order here must match the indices open tests: 0 audio delay, 1 subtitle delay, 2
        // jump to time, and any other index the sleep timer.
        final int[] titles = {R.string.audio_delay, R.string.spu_delay, R.string.jump_to_time, R.string.sleep_in};
        CharSequence[] names = new CharSequence[titles.length];
        for (int i = 0; i < titles.length; i++) {
            names[i] = getString(titles[i]);
        }
        return new AlertDialog.Builder(requireActivity())
                .setItems(names, (dialog, which) -> open(which))
                .create();
    }

    private void open(int which) {
        DialogFragment fragment;
        if (which == 0) {
            fragment = new AudioDelayFragment();
        } else if (which == 1) {
            fragment = new SubtitleDelayFragment();
        } else if (which == 2) {
            fragment = new JumpToTimeFragment();
        } else {
            fragment = new SleepTimerFragment();
        }
        FragmentManager fm = getParentFragmentManager();
        // The tag holds the index, so option 2 is shown as "player_option_2".
        fragment.show(fm, "player_option_" + which);
    }
}
