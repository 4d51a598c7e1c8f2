// Stand-in for the engine's local HTTP API (served by the engine, a host program): GET /server/api?method=…
// on 127.0.0.1. It refuses every purchase validation (a licence server); it starts given content, reports its status, and hands out the ad config and VAST tag it was given.
package org.ixritra.engine.python;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class EngineApiServer {
    private final HttpServer mServer;
    private volatile int mAuthLevel = 0;
    private volatile boolean mUseAcknowledgedPurchaseCache = true;
    private final Map<String, String> mContent = new HashMap<>();
    private final Map<String, String[]> mStreams = new HashMap<>();
    private volatile String mPlaying;
    private volatile int mStreamIndex;
    private volatile int mProgress;
    private volatile int mPeers;
    private volatile String mAdConfig;
    private volatile String mVastTag;
    public final Map<String, Integer> calls = new HashMap<>();

    public EngineApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/server/api", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The level of the signed-in user; 0 (nobody signed in) until set. */
    public void setAuthLevel(int authLevel) {
        mAuthLevel = authLevel;
    }

    /** The engine's Android config: whether the app may skip purchases it validated before. */
    public void setUseAcknowledgedPurchaseCache(boolean use) {
        mUseAcknowledgedPurchaseCache = use;
    }

    /** Content the engine can stream: its id, the URL it serves it at, and its streams' names. */
    public void addContent(String id, String playbackUrl, String... streams) {
        mContent.put(id, playbackUrl);
        mStreams.put(id, streams);
    }

    /** The peers the engine is connected to for the content playing. */
    public void setPeers(int peers) {
        mPeers = peers;
    }

    /** The engine's ad config as JSON; without one the engine has none to give. */
    public void setAdConfig(String json) {
        mAdConfig = json;
    }

    /** The VAST tag the engine hands out for the custom ad player, with the click-through of its first ad; null for none. */
    public void setVastTag(String url, String clickThroughUrl) {
        mVastTag = url == null ? null : ("{\"url\":\"" + url + "\",\"targetPlayer\":\"custom\",\"clickThroughUrls\":[{\"index\":0,\"url\":\"" + clickThroughUrl + "\"}]}");
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String method = String.valueOf(params.get("method"));
        synchronized (calls) {
            calls.merge(method, 1, Integer::sum);
        }
        String body;
        switch (method) {
            case "get_auth_info":
                body = "{\"result\":{\"auth_level\":" + mAuthLevel + "}}";
                break;
            case "get_android_config":
                body = "{\"result\":{\"use_acknowledged_purchase_cache\":" + mUseAcknowledgedPurchaseCache + "}}";
                break;
            case "validate_in_app_purchase":
                body = "{\"result\":{\"status\":0,\"error\":\"purchase not validated\"}}";
                break;
            case "start_content":
                String url = mContent.get(params.get("content_id"));
                mPlaying = url == null ? null : params.get("content_id");
                mStreamIndex = 0;
                mProgress = 0;
                body = url == null ? "{\"error\":\"no such content\"}"
                        : "{\"result\":{\"infohash\":\"" + mPlaying.hashCode() + "\",\"playbackUrl\":\"" + url + "\"}}";
                break;
            case "get_ad_config":
                body = mAdConfig == null ? "{\"error\":\"no ad config\"}" : "{\"result\":" + mAdConfig + "}";
                break;
            case "request_ads":
                body = "{\"result\":{\"vast_tags\":[" + (mVastTag != null && "1".equals(params.get("show_ads")) ? mVastTag : "") + "]}}";
                break;
            case "get_media_files":
                body = "{\"result\":{\"files\":[{\"transport_type\":\"" + params.get("transport_type") + "\",\"infohash\":\""
                        + params.get("infohash") + "\",\"type\":\"video\",\"mime\":\"video/mp4\"}]}}";
                break;
            case "set_stream":
                mStreamIndex = Integer.parseInt(params.get("index"));
                body = "{\"result\":\"ok\"}";
                break;
            case "get_status":
                StringBuilder streams = new StringBuilder();
                for (String name : mPlaying == null ? new String[0] : mStreams.get(mPlaying)) {
                    streams.append(streams.length() == 0 ? "" : ",").append("{\"name\":\"").append(name).append("\",\"streamType\":2}");
                }
                String state = mProgress < 100 ? "prebuf" : "dl";
                body = mPlaying == null ? "{\"error\":\"not playing\"}" : "{\"result\":{\"state\":\"" + state + "\",\"progress\":" + mProgress + ",\"peers\":" + mPeers
                        + ",\"outputFormat\":\"http\",\"streams\":[" + streams + "],\"currentStreamIndex\":" + mStreamIndex + "}}";
                mProgress = Math.min(100, mProgress + 50);
                break;
            default:
                body = "{\"error\":\"unknown method\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
