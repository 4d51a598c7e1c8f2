/*
 * Turns the hours and minutes typed into the dialog into an absolute wall-clock time and passes it
 * to the player as the sleep time.
 */
package org.ixritra.engine.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import org.ixritra.engine.R;

public class SleepTimerFragment extends TimeInputFragment{

    protected static long maxInterval = 86400000L;

    @Override
    protected void applyTime() {
        long time = 0;
        if(!hoursText.equals("")) {
            long hours = Long.parseLong(hoursText);
            time += hours * hourUnit;
        }

        if(!minutesText.equals("")) {
            long minutes = Long.parseLong(minutesText);
            time += minutes * minuteUnit;
        }

        // After this division, time is in milliseconds; for example, 1 hour 30 minutes gives
        // 5400000.
        time /= unitsPerMillisecond;

        // An interval of maxInterval or more is dropped silently, but the dialog still closes.
        if(time < maxInterval) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cal.getTimeInMillis() + time);
            // Seconds are zeroed so the sleep time falls on a whole minute, while the milliseconds
            // field is left as it was.
            cal.set(Calendar.SECOND, 0);

            // Without attached controls, nothing is set.
            if(playerControls != null) {
                playerControls.setSleepTime(cal);
            }
        }

        closeDialog();
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_sleep_dark;
    }

    @Override
    protected int getTitleResId() {
        return R.string.sleep_in;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        maxDigits = 4;

        return view;
    }
}
