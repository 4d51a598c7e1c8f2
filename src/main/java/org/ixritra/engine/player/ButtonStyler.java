package org.ixritra.engine.player;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

/**
 * Small view helpers of the player.
 */
public class ButtonStyler {
    /** Whether the app may change system settings (screen brightness). */
    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
    }

    /** Sets a view's visibility; a missing view is left alone. */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setDrawableRes(View view, int drawableRes) {
        if (view != null) {
            view.setBackgroundResource(drawableRes);
        }
    }
}
