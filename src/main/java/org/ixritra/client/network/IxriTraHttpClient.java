package org.ixritra.client.network;

import okhttp3.OkHttpClient;

/** One OkHttp client for the whole app, so that all requests share its connections and threads. */
public class IxriTraHttpClient {
    private static OkHttpClient sShared;

    public static synchronized OkHttpClient getShared() {
        if (sShared == null) {
            sShared = new OkHttpClient();
        }
        return sShared;
    }
}
