package org.ixritra.engine.maintain;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.ixritra.engine.python.PyEmbedded;
import org.ixritra.sdk.utils.Logger;

/**
 * One maintenance run of the engine: its main.py in the app's files, run by the embedded Python
 * with the given arguments. The listener completes when the run ends, whether or not it failed.
 */
public class MaintenanceTask {
    private final static String TAG = "AS/Maintain";

    public interface Listener {
        void onComplete();
    }

    private final Context context;
    private final List<String> args;
    private final PyEmbedded.Callback callback;
    private final Listener listener;

    public MaintenanceTask(Context context, List<String> args, PyEmbedded.Callback callback, Listener listener) {
        this.context = context;
        this.args = args;
        this.callback = callback;
        this.listener = listener;
    }

    /** Runs on the calling thread. */
    public void run() {
        File script = new File(context.getFilesDir(), "main.py");
        Logger.i(TAG, "run: args=" + args);
        try {
            int code = PyEmbedded.run(script.getAbsolutePath(), args, callback);
            Logger.i(TAG, "done: code=" + code);
        }
        catch(Throwable t) {
            Logger.e(TAG, "run failed", t);
        }
        if(listener != null) {
            listener.onComplete();
        }
    }
}
