/*
 * Starts the app under Robolectric, whose runner creates the Application named in the manifest,
 * and prints what that start produced: the Application class, the engine Application singleton
 * with its maintenance interval, the notification channels and the activity classes. It makes no
 * assertions, so it passes whenever the start and these lookups throw nothing.
 */
package org.ixritra;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start under Robolectric, the app's host here (README: "Start"): the host creates the
 * Application named in the manifest; this prints what the start did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        IxriTraEngineBaseApplication engine = IxriTraEngineBaseApplication.getInstance();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("engine application: " + engine.getClass().getName()
                + ", maintenance every " + engine.internalMaintainInterval() / 1000 + " s");
        // Lists every channel the start registered with its id and display name.
        for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("notification channel: " + channel.getId() + " (" + channel.getName() + ")");
        }
        System.out.println("activities: webview=" + IxriTraEngineBaseApplication.getWebViewActivityClass().getName()
                + " login=" + IxriTraEngineBaseApplication.getLoginActivityClass().getName()
                + " resolver=" + IxriTraEngineBaseApplication.getResolverActivityClass().getName());
    }
}
