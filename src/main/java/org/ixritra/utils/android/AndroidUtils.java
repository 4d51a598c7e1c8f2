package org.ixritra.utils.android;

import android.app.Application;
import android.content.Context;

public class AndroidUtils {
    public enum MainProcessState {
        MAIN,
        SECONDARY,
    }

    /** The main process is the one named after the package; services may run in others. */
    public static MainProcessState isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName())
                ? MainProcessState.MAIN
                : MainProcessState.SECONDARY;
    }
}
