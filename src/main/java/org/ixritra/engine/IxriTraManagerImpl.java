package org.ixritra.engine;

import android.content.Context;

import org.ixritra.sdk.controller.EngineApi;

/** The engine's manager: its API client and the playback manager that keeps the user's state. */
public class IxriTraManagerImpl {
    private final EngineApi mEngineApi;

    public IxriTraManagerImpl(Context context) {
        mEngineApi = new EngineApi(context);
        PlaybackManager.start(context, mEngineApi);
    }

    public EngineApi getEngineApi() {
        return mEngineApi;
    }

    public int getAuthLevel() {
        PlaybackManager pm = PlaybackManager.getInstance();
        return pm == null ? 0 : pm.getAuthLevel();
    }
}
