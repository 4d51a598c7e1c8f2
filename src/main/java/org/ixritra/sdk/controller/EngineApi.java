/*
 * Sends GET requests to the engine's local API on ThreadManager's background thread and hands the
 * unwrapped result back on the main thread. Each public method fills a sorted parameter map and
 * passes sendRequest a Gson type token for the response envelope. The base URL is read from
 * default preferences on every request, so a changed setting applies to the next call.
 */
package org.ixritra.sdk.controller;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.ixritra.engine.R;
import org.ixritra.sdk.api.response.ValidateInAppPurchaseResponse;
import org.ixritra.sdk.controller.api.response.AndroidConfig;
import org.ixritra.sdk.controller.api.response.AuthInfo;
import org.ixritra.sdk.controller.api.response.EngineApiResponse;
import org.ixritra.sdk.utils.ThreadManager;

/**
 * Client of the engine's local HTTP API (GET /server/api?method=…). Its address is the setting
 * "engine_api_url" (default R.string.engine_api_url). Callbacks run on the main thread.
 */
public class EngineApi {
    public static final int STATUS_OK = 1;
    public static final String PREF_ENGINE_API_URL = "engine_api_url";

    private final Context mContext;
    private final Gson mGson = new Gson();

    public EngineApi(Context context) {
        mContext = context;
    }

    public void validateInAppPurchase(String sku, String purchaseToken, Callback<ValidateInAppPurchaseResponse> callback) {
        // A TreeMap keeps the query parameters in key order, so the same arguments always give the
        // same URL.
        Map<String, String> params = new TreeMap<>();
        params.put("method", "validate_in_app_purchase");
        params.put("app_id", mContext.getPackageName());
        params.put("sku", sku);
        params.put("token", purchaseToken);
        // The anonymous TypeToken subclass keeps the generic argument, which Gson needs to build
        // the inner result type.
        sendRequest(params, callback, new TypeToken<EngineApiResponse<ValidateInAppPurchaseResponse>>() {});
    }

    public void getAuthInfo(Callback<AuthInfo> callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("method", "get_auth_info");
        sendRequest(params, callback, new TypeToken<EngineApiResponse<AuthInfo>>() {});
    }

    public void getAndroidConfig(Callback<AndroidConfig> callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("method", "get_android_config");
        sendRequest(params, callback, new TypeToken<EngineApiResponse<AndroidConfig>>() {});
    }

    private String baseUrl() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_ENGINE_API_URL, mContext.getString(R.string.engine_api_url));
    }

    protected <T> void sendRequest(Map<String, String> params, Callback<T> callback, TypeToken<EngineApiResponse<T>> type) {
        // appendEncodedPath adds server/api under whatever path the base URL has;
        // appendQueryParameter then escapes each key and value, so a token holding & or = arrives
        // intact.
        Uri.Builder builder = Uri.parse(baseUrl()).buildUpon().appendEncodedPath("server/api");
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        String url = builder.build().toString();

        // The URL is built on the caller's thread; only connecting and parsing run in the
        // background, one request at a time, since that thread has a single looper.
        ThreadManager.getInstance().postBackground(() -> {
            EngineApiResponse<T> response;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    response = mGson.fromJson(reader, type.getType());
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                String error = "engine api: " + e;
                ThreadManager.getInstance().postOnMainThread(() -> callback.onError(error), 0);
                return;
            }
            // Three cases fail: no body (Gson returns null at end of input), an error text from
            // the engine, or a missing result.
            if (response == null || response.error != null || response.result == null) {
                // The engine's own text is passed on when present; otherwise the caller sees
                // "empty response", also when only result is missing.
                String error = response == null || response.error == null ? "empty response" : response.error;
                ThreadManager.getInstance().postOnMainThread(() -> callback.onError(error), 0);
            } else {
                T result = response.result;
                ThreadManager.getInstance().postOnMainThread(() -> callback.onSuccess(result), 0);
            }
        }, 0);
    }
}
