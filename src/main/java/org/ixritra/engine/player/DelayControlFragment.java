/*
 * Builds its own row of minus button, label and plus button in code; subclasses supply the title
 * and the delay changes, and redraw the label through showDelay.
 */
package org.ixritra.engine.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

/**
 * A dialog that moves a delay (in µs, as libVLC keeps them) down or up by one step per press and
 * shows it in ms.
 */
public abstract class DelayControlFragment extends DialogFragment {
    protected PlayerControls playerControls;
    private TextView delayLabel;

    protected abstract void decreaseDelay();

    protected abstract void increaseDelay();

    protected abstract void updateDelayLabel();

    protected abstract int getTitleResId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement PlayerControls, or this cast throws when the
        // fragment attaches; the result is kept in a protected field for subclasses.
        playerControls = (PlayerControls) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        getDialog().setTitle(getTitleResId());
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        Button minus = new Button(activity);
        minus.setText("-");
        minus.setOnClickListener(v -> decreaseDelay());
        delayLabel = new TextView(activity);
        delayLabel.setGravity(Gravity.CENTER);
        delayLabel.setMinWidth(200);
        Button plus = new Button(activity);
        plus.setText("+");
        plus.setOnClickListener(v -> increaseDelay());
        row.addView(minus);
        row.addView(delayLabel);
        row.addView(plus);
        // Runs after delayLabel exists, so the first label can be drawn through showDelay before
        // the dialog appears.
        updateDelayLabel();
        return row;
    }

    /** Shows a delay given in µs as ms: 50000 shows "50 ms". */
    protected void showDelay(long delay) {
        // Integer division truncates toward zero, so 1500 µs shows "1 ms" and -1500 µs shows "-1
        // ms"; Locale.US keeps the digits ASCII in every locale.
        delayLabel.setText(String.format(Locale.US, "%d ms", delay / 1000));
    }
}
