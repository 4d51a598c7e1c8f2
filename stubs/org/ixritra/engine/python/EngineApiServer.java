// Stand-in for the engine's local HTTP API (served by the engine, a host program): GET /server/api?method=…
// on 127.0.0.1. It is a licence server for purchases, so it refuses every validation.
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
