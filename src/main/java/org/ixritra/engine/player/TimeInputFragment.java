/*
 * A dialog builds its view in code: a large time readout above a three-column keypad of digits, a
 * backspace key and OK. Each press goes through onKey, which edits the typed digit string, splits
 * it from the right into hour, minute and optional second parts, and redraws. Subclasses supply
 * the title, the icon and applyTime, which OK calls and which reads the three text parts. The host
 * activity must implement PlayerControls, because onAttach casts the context to it.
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
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog for a time typed as digits, filled from the right as on a microwave: with six digits
 * "1234" reads 0:12:34, with four (hours and minutes) "130" reads 1:30. The parts are digit text,
 * empty where nothing was typed; the units are µs.
 */
public abstract class TimeInputFragment extends DialogFragment {
    /**
     * The units are microseconds, so a second is 1,000,000, a minute 60,000,000 and an hour
     * 3,600,000,000. Dividing by unitsPerMillisecond gives milliseconds.
     */
    protected static long secondUnit = 1000000L;
    protected static long minuteUnit = 60 * secondUnit;
    protected static long hourUnit = 60 * minuteUnit;
    protected static long unitsPerMillisecond = 1000L;

    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    protected PlayerControls playerControls;
    protected String hoursText = "";
    protected String minutesText = "";
    protected String secondsText = "";
    /**
     * Above 4, seconds are split off and shown; at 4 or below, only hours and minutes are.
     */
    protected int maxDigits = 6;

    /**
     * The typed digits, oldest first, never longer than maxDigits and never starting with zero.
     */
    private String digits = "";
    private TextView timeView;

    protected abstract void applyTime();

    protected abstract int getIconResId();

    protected abstract int getTitleResId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PlayerControls makes this throw ClassCastException.
        playerControls = (PlayerControls) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        getDialog().setTitle(getTitleResId());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        timeView = new TextView(activity);
        timeView.setGravity(Gravity.CENTER);
        timeView.setTextSize(28);
        timeView.setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0, 0, 0);
        root.addView(timeView);
        GridLayout keys = new GridLayout(activity);
        keys.setColumnCount(3);
        // The grid fills three columns row by row, which gives rows 1-3, 4-6 and 7-9 and a bottom
        // row of backspace, zero and OK.
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "<", "0", "OK"}) {
            Button button = new Button(activity);
            button.setText(key);
            button.setOnClickListener(v -> onKey(key));
            keys.addView(button);
        }
        root.addView(keys);
        // Shows any parts left from earlier input, or zeros such as 00:00:00 when nothing was
        // typed.
        showTime();
        return root;
    }

    /** A digit is added, "<" takes the last one off, "OK" applies the time. */
    protected void onKey(String key) {
        // OK applies the time and then still falls through to the split and redraw below, with the
        // digits unchanged.
        if ("OK".equals(key)) {
            applyTime();
        } else if ("<".equals(key)) {
            digits = digits.isEmpty() ? digits : digits.substring(0, digits.length() - 1);
        } else if (digits.length() < maxDigits && !(digits.isEmpty() && "0".equals(key))) {
            digits += key;
        }
        // The string is split from the right. With six allowed and "1234", seconds take "34" and
        // split drops to 2, then minutes take "12" and hours take "". With four allowed and "130",
        // minutes take "30" and hours take "1".
        int split = digits.length();
        if (maxDigits > 4) {
            secondsText = digits.substring(Math.max(0, split - 2));
            split = Math.max(0, split - 2);
        } else {
            secondsText = "";
        }
        minutesText = digits.substring(Math.max(0, split - 2), split);
        hoursText = digits.substring(0, Math.max(0, split - 2));
        showTime();
    }

    private void showTime() {
        if (timeView == null) {
            return;
        }
        String time = pad(hoursText) + ":" + pad(minutesText);
        timeView.setText(maxDigits > 4 ? time + ":" + pad(secondsText) : time);
    }

    private static String pad(String part) {
        // Left-pads to two characters with zeros, so "" becomes "00" and "5" becomes "05"; longer
        // parts are kept as they are.
        return part.length() >= 2 ? part : "00".substring(part.length()) + part;
    }

    protected void closeDialog() {
        dismiss();
    }
}
