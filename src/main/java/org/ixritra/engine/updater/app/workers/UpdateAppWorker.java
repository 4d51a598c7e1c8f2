/*
 * Schedules and runs the daily update check through WorkManager. init enqueues a unique periodic
 * request under one name with KEEP, so repeated calls leave the existing schedule in place. Each
 * run calls UpdateAppService.update and asks WorkManager to retry when the server could not be
 * asked.
 */
package org.ixritra.engine.updater.app.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import org.ixritra.engine.updater.app.UpdateAppService;

/** Checks for an app update once a day. */
public class UpdateAppWorker extends Worker {
    private static final String WORK_NAME = "update_app";

    public UpdateAppWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void init(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(UpdateAppWorker.class, 1, TimeUnit.DAYS).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A Worker's doWork runs on a background thread, which the blocking network call in update
        // needs.
        return UpdateAppService.getInstance().update() ? Result.success() : Result.retry();
    }
}
