package org.ixritra.sdk.events;

import android.os.Bundle;

/** A named event with parameters, published to the app through IxriTra.publishAppEvent. */
public class AppEvent {
    private final String mName;
    private final Bundle mParameters = new Bundle();

    private AppEvent(String name) {
        mName = name;
    }

    public static AppEvent create(String name) {
        return new AppEvent(name);
    }

    public String getName() {
        return mName;
    }

    public Bundle getParameters() {
        return mParameters;
    }
}
