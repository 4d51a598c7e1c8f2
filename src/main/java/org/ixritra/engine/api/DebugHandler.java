package org.ixritra.engine.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.ixritra.sdk.callback.ResultCallback;
import org.ixritra.sdk.controller.api.response.RequestAdsResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * A client of the engine's local HTTP API (GET {base}/server/api?method=...&token=...). Answers
 * are JSON objects {"result": ..., "error": ...}; callbacks run on the main thread.
 */
public class DebugHandler {
    private final String baseUrl;
    private final String accessToken;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public DebugHandler(String baseUrl, String accessToken) {
        this.baseUrl = baseUrl;
        this.accessToken = accessToken;
    }

    public void requestAds(String placement, String infohash, int isLive, boolean showAds, String extra,
                           ResultCallback<RequestAdsResponse> callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("placement", placement);
        params.put("infohash", infohash);
        params.put("is_live", String.valueOf(isLive));
        params.put("show_ads", showAds ? "1" : "0");
        params.put("extra", extra);
        call("request_ads", params, RequestAdsResponse.class, callback);
    }

    public void setAdRequestCount(int count, ResultCallback<String> callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("count", String.valueOf(count));
        call("set_ad_request_count", params, String.class, callback);
    }

    public void setDebugLevel(int level, ResultCallback<String> callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("level", String.valueOf(level));
        call("set_debug_level", params, String.class, callback);
    }

    public void sendAdPoint(String point, int position, boolean force) {
        Map<String, String> params = new TreeMap<>();
        params.put("point", point);
        params.put("position", String.valueOf(position));
        params.put("force", force ? "1" : "0");
        call("ad_point", params, String.class, null);
    }

    public void liveSeek(int position) {
        Map<String, String> params = new TreeMap<>();
        params.put("pos", String.valueOf(position));
        call("live_seek", params, String.class, null);
    }

    private <T> void call(final String method, final Map<String, String> params, final Class<T> type,
                          final ResultCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String error;
                try {
                    JsonObject answer = gson.fromJson(get(method, params), JsonObject.class);
                    error = answer.has("error") && !answer.get("error").isJsonNull() ? answer.get("error").getAsString() : null;
                    if (error == null) {
                        result = type == String.class ? type.cast(String.valueOf(answer.get("result")))
                                : gson.fromJson(answer.get("result"), type);
                    }
                } catch (IOException | RuntimeException e) {
                    error = e.toString();
                }
                final T finalResult = result;
                final String finalError = error;
                if (callback == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) {
                            callback.onError(finalError);
                        } else {
                            callback.onSuccess(finalResult);
                        }
                    }
                });
            }
        }, "engine-api").start();
    }

    private String get(String method, Map<String, String> params) throws IOException {
        Uri.Builder uri = Uri.parse(baseUrl).buildUpon().appendEncodedPath("server/api")
                .appendQueryParameter("method", method).appendQueryParameter("token", accessToken);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
