package org.ixritra.core;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.ixritra.engine.BuildConfig;
import org.ixritra.engine.IxriTraEngineBaseApplicationPrivate;
import org.ixritra.engine.R;
import org.ixritra.sdk.IxriTra;

/**
 * The Android Application: sets up the SDK facade, creates the engine application and the
 * notification channels, then starts the workers.
 */
public class CoreApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();

        IxriTra.initialize(this);
        IxriTraEngineBaseApplicationPrivate.initialize(this);
        createNotificationChannels();
        initWorkers();
    }

    /**
     * Sets WorkManager up from this application's configuration (no manifest merger adds its
     * initializer); subclasses add their workers after this.
     */
    protected void initWorkers() {
        WorkManager.getInstance(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(BuildConfig.DEFAULT_NOTIFICATION_CHANNEL_ID,
                getString(R.string.default_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(BuildConfig.SERVICE_NOTIFICATION_CHANNEL_ID,
                getString(R.string.service_notification_channel), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(BuildConfig.ALERTS_NOTIFICATION_CHANNEL_ID,
                getString(R.string.alerts_notification_channel), NotificationManager.IMPORTANCE_HIGH));
    }
}
