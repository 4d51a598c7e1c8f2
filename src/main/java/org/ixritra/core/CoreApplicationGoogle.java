/*
 * Adds an app-update step on top of the base application: only the main process schedules a
 * delayed background update check, and worker setup also registers the update worker.
 */
package org.ixritra.core;

import org.ixritra.engine.updater.app.UpdateAppService;
import org.ixritra.engine.updater.app.workers.UpdateAppWorker;
import org.ixritra.sdk.utils.ThreadManager;
import org.ixritra.utils.android.AndroidUtils;

public class CoreApplicationGoogle extends CoreApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        if(AndroidUtils.isMainProcess(this) == AndroidUtils.MainProcessState.MAIN) {
            runBackgroundStartupTasks();
        }
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();

        UpdateAppWorker.init(this);
    }

    private void runBackgroundStartupTasks() {
        // 1000*60*3 = 180000 ms, so the update check starts three minutes after startup.
        ThreadManager.getInstance().postBackground(
                () -> UpdateAppService.getInstance().update(),
                1000*60*3);
    }
}
