/*
 * Runs a maintenance task on a new background thread when the process is the main app; otherwise
 * it only reports completion to the listener. The constructor stores the mode, context, callback
 * and listener. start() either spawns a MaintenanceThread or calls listener.onComplete() straight
 * away. The thread turns the mode into arguments and runs a MaintenanceTask with the stored
 * context, callback and listener.
 */
package org.ixritra.engine.maintain;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.ixritra.engine.python.PyEmbedded;
import org.ixritra.sdk.IxriTra;

public class MaintenanceLauncher {
    private final Context context;
    private final String mode;
    private final PyEmbedded.Callback callback;
    private final MaintenanceTask.Listener listener;

    public MaintenanceLauncher(String mode,
                               Context context,
                               PyEmbedded.Callback callback,
                               MaintenanceTask.Listener listener) {
        this.mode = mode;
        this.context = context;
        this.callback = callback;
        this.listener = listener;
    }

    public void start() {
        if(IxriTra.isMainApp()) {
            MaintenanceThread thread = new MaintenanceThread();
            thread.start();
        }
        else if(listener != null) {
            listener.onComplete();
        }
    }

    class MaintenanceThread extends Thread {
        @Override
        public void run() {
            // The task gets null arguments when mode is null; for example, mode "full" yields
            // ["--mode", "full"].
            List<String> args = null;

            if(mode != null) {
                args = new ArrayList<>();
                args.add("--mode");
                args.add(mode);
            }

            MaintenanceTask maintenanceTask = new MaintenanceTask(
                    context,
                    args,
                    callback,
                    listener);

            // The task runs on this thread, so start() returns before maintenance finishes.
            maintenanceTask.run();
        }
    }
}
