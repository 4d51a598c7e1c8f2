/*
 * Performs a WebView request through OkHttp, so hosts listed in the Resolver settings go to their
 * configured addresses. handle derives a client from the shared IxriTraHttpClient with that DNS
 * rule and the caller's redirect choice. It copies the request's URL, method and headers, runs the
 * call synchronously and wraps the answer as a WebResourceResponse. For a 3xx status it closes the
 * response and returns null.
 */
package org.ixritra.resolver;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ixritra.client.network.IxriTraHttpClient;

/** Fetches a WebView request itself, with the hosts the Resolver knows taken to its addresses. */
public class CustomNetworkHandler {

    public static WebResourceResponse handle(Context context, WebResourceRequest request, boolean followRedirects) throws IOException {
        Resolver resolver = Resolver.getInstance(context);
        // Hosts not in the Resolver's list fall back to system DNS; the Resolver reads its
        // settings on every lookup.
        OkHttpClient client = IxriTraHttpClient.getShared().newBuilder()
                .dns(host -> resolver.has(host) ? resolver.lookup(host) : Dns.SYSTEM.lookup(host))
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .build();

        // No body is sent, since WebResourceRequest exposes none.
        Request.Builder builder = new Request.Builder().url(request.getUrl().toString()).method(request.getMethod(), null);
        for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Response response = client.newCall(builder.build()).execute();

        MediaType type = response.body().contentType();
        Map<String, String> headers = new HashMap<>();
        // A header that repeats keeps only the single value response.header returns.
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        // A 3xx arrives here only when redirects are not followed; its body is closed before null
        // is returned.
        if (response.code() >= 300 && response.code() < 400) {
            response.close();
            return null;
        }
        // HTTP/2 responses carry no reason phrase and WebResourceResponse rejects an empty one, so
        // the status digits are used instead, for example "200".
        String reason = response.message().isEmpty() ? String.valueOf(response.code()) : response.message();
        // An unknown content type becomes application/octet-stream. The body stream is handed over
        // open for the WebView to read and close.
        return new WebResourceResponse(
                type == null ? "application/octet-stream" : type.type() + "/" + type.subtype(),
                type == null || type.charset() == null ? null : type.charset().name(),
                response.code(), reason, headers, response.body().byteStream());
    }
}
