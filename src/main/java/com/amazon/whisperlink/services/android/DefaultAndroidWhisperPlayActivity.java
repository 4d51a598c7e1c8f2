package com.amazon.whisperlink.services.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Implement this to make your WhisperPlay activity initialize and cleanup device and other Whisperlink resouces when its onCreate and onDestroy
 * are called. This is for you to separate these actions from normal activity code for communicating with the WhisperLink platform library
 */
public abstract class DefaultAndroidWhisperPlayActivity extends Activity {
    private static final String TAG = DefaultAndroidWhisperPlayActivity.class.getSimpleName();
    
    // keeps track of the connect status of the WhisperPlayCore
    private final WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            // This runs on the platform's single callback thread, not the UI thread. setUp comes
            // first so onWhisperPlayCoreConnected can rely on whatever it prepared.
            setUp();
            onWhisperPlayCoreConnected();

        }

        @Override
        public void onDisconnected() {
            // This is the reverse of the connect order, so the subclass hears of the disconnect
            // while its resources still exist.
            onWhisperPlayCoreDisconnected();

            tearDown();
        }

        @Override
        public void onConnectFailed(int errorCode) {
            // no-op
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            // no-op
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WhisperLinkPlatform.bind(this, whisperLinkPlatformListener);
    }

    @Override
    protected void onDestroy() {
        // tearDown can also be reached from onDisconnected, so overrides should tolerate a second
        // call. It runs before unbind, while this listener is still registered.
        tearDown();
        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
        super.onDestroy();
    }

    /**
     * Override to perform custom setup that needs to take place before WhisperPlay callbacks are delivered.
     */
    protected void setUp() {
    }

    /**
     * Override to perform custom cleanup that needs to take place before WhisperPlay callbacks are stopped.
     */
    protected void tearDown() {
    }
    
    /**
     * Notifies our client that the WhisperPlayCore has been connected.  This method is called
     * after {@link #setUp()}.
     */
    protected void onWhisperPlayCoreConnected() {
        
    }
    
    /**
     * Notifies our client that the WhisperPlayCore has been disconnected.  This method is called
     * before {@link #tearDown()}.
     */
    protected void onWhisperPlayCoreDisconnected() {
        
    }
}
