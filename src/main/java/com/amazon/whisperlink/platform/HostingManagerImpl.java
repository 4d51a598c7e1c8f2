package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.util.Log;

/**
 * WhisperPlay's hosting side. The services an app hosts run in its own
 * DefaultAndroidWhisperPlayService, so there is nothing here to stop but the record of it.
 */
public class HostingManagerImpl {
    private static final String TAG = "HostingManagerImpl";

    public void shutDown() {
        Log.debug(TAG, "hosting shut down");
    }
}
