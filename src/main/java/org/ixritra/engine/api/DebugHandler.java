/*
 * Adds player-specific engine calls on top of EngineApi. Each method builds a sorted parameter map
 * whose method key names the engine call, adds its values as strings, and passes it to sendRequest
 * with a Gson type token for the expected answer. Calls answered by a plain string go through
 * send, which puts a no-op callback in place of null, so fire-and-forget calls such as ad points,
 * live seek and stream selection pass none.
 */
package org.ixritra.engine.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.ixritra.sdk.EngineSession;
import org.ixritra.sdk.PlaybackStatus;
import org.ixritra.sdk.callback.ResultCallback;
import org.ixritra.sdk.controller.EngineApi;
import org.ixritra.sdk.controller.api.TransportFileDescriptor;
import org.ixritra.sdk.controller.api.response.AdConfig;
import org.ixritra.sdk.controller.api.response.EngineApiResponse;
import org.ixritra.sdk.controller.api.response.MediaFilesResponse;
import org.ixritra.sdk.controller.api.response.RequestAdsResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * The engine API calls of the player: starting content and its status, the stream, ads, the ad
 * config, ad points, live seek and the debug level. A callback may be null where the answer does not matter.
 */
public class DebugHandler extends EngineApi {
    /**
     * Shared no-op callback: a success or an error is dropped without a trace.
     */
    private static final ResultCallback<String> IGNORED = new ResultCallback<String>() {
        @Override
        public void onSuccess(String data) {
        }

        @Override
        public void onError(String error) {
        }
    };

    public DebugHandler(Context context) {
        super(context);
    }

    /**
     * Example: requestAds("preroll", null, 1, true, null, cb) sends infohash="", is_live="1",
     * method="request_ads", placement="preroll", show_ads="1"; a null extra is left out rather
     * than sent empty.
     */
    public void requestAds(String placement, String infohash, int isLive, boolean showAds, String extra,
                           ResultCallback<RequestAdsResponse> callback) {
        Map<String, String> params = params("request_ads");
        params.put("placement", placement);
        params.put("infohash", infohash == null ? "" : infohash);
        params.put("is_live", String.valueOf(isLive));
        params.put("show_ads", showAds ? "1" : "0");
        if (extra != null) {
            params.put("extra", extra);
        }
        sendRequest(params, callback, new TypeToken<EngineApiResponse<RequestAdsResponse>>() {});
    }

    public void getAdConfig(ResultCallback<AdConfig> callback) {
        sendRequest(params("get_ad_config"), callback, new TypeToken<EngineApiResponse<AdConfig>>() {});
    }

    public void setAdRequestCount(int count, ResultCallback<String> callback) {
        Map<String, String> params = params("set_ad_request_count");
        params.put("count", String.valueOf(count));
        send(params, callback);
    }

    public void setDebugLevel(int level, ResultCallback<String> callback) {
        Map<String, String> params = params("set_debug_level");
        params.put("level", String.valueOf(level));
        send(params, callback);
    }

    /**
     * force travels as 1 or 0, and the engine's answer is ignored.
     */
    public void sendAdPoint(String point, int position, boolean force) {
        Map<String, String> params = params("ad_point");
        params.put("point", point);
        params.put("position", String.valueOf(position));
        params.put("force", force ? "1" : "0");
        send(params, null);
    }

    public void liveSeek(int position) {
        Map<String, String> params = params("live_seek");
        // The key here is pos, unlike the position key of ad_point.
        params.put("pos", String.valueOf(position));
        send(params, null);
    }

    /** Starts an engine item's content; the session holds the URL the player opens. */
    public void startContent(String contentId, ResultCallback<EngineSession> callback) {
        Map<String, String> params = params("start_content");
        params.put("content_id", contentId);
        sendRequest(params, callback, new TypeToken<EngineApiResponse<EngineSession>>() {});
    }

    public void getStatus(ResultCallback<PlaybackStatus> callback) {
        sendRequest(params("get_status"), callback, new TypeToken<EngineApiResponse<PlaybackStatus>>() {});
    }

    /** The media files of a transport file, as the engine reads it. */
    public void getMediaFiles(TransportFileDescriptor descriptor, ResultCallback<MediaFilesResponse> callback) {
        Map<String, String> params = params("get_media_files");
        // String.valueOf turns a null field into the text null, whereas requestAds sends a null
        // infohash as an empty string.
        params.put("transport_type", String.valueOf(descriptor.transportType));
        params.put("infohash", String.valueOf(descriptor.infohash));
        sendRequest(params, callback, new TypeToken<EngineApiResponse<MediaFilesResponse>>() {});
    }

    public void setStreamIndex(int index) {
        Map<String, String> params = params("set_stream");
        params.put("index", String.valueOf(index));
        send(params, null);
    }

    private static Map<String, String> params(String method) {
        // A TreeMap iterates its keys alphabetically, so the parameters come out in the same order
        // whatever order they were put in.
        Map<String, String> params = new TreeMap<>();
        params.put("method", method);
        return params;
    }

    private void send(Map<String, String> params, ResultCallback<String> callback) {
        // Every caller of send expects a plain string answer, hence the String type token.
        sendRequest(params, callback == null ? IGNORED : callback, new TypeToken<EngineApiResponse<String>>() {});
    }
}
