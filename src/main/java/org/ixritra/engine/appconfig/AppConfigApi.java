package org.ixritra.engine.appconfig;

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.jvm.functions.Function0;

import org.ixritra.client.network.IxriTraHttpClient;
import org.ixritra.client.network.mirrors.MirrorConfig;
import org.ixritra.client.network.mirrors.MirrorFailover;
import org.ixritra.client.network.mirrors.MirrorLogger;
import org.ixritra.resolver.Resolver;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.BuildConfig;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Retrofit-based client for the {@code config/app} endpoint.
 *
 * <p>The endpoint base URLs come from
 * {@link org.ixritra.sdk.BuildConfig#APP_CONFIG_ENDPOINTS} (hard-coded
 * list) plus the dynamic list provided by {@link Resolver}. Requests are
 * run across these mirrors by {@link MirrorFailover}; this class only
 * owns the Retrofit interface and the {@link #execute(ApiCall)} entry.
 */
public class AppConfigApi {

    private static final List<String> HARDCODED_URLS = Arrays.stream(BuildConfig.APP_CONFIG_ENDPOINTS)
            .map(u -> u + "/")
            .collect(Collectors.toList());

    private static final MirrorConfig CONFIG;

    static {
        // Kept as a function so the Resolver list is read only when the function is invoked, not
        // at class initialisation.
        Function0 dynamicUrls = () -> Resolver.getInstance(IxriTra.context()).getAppConfigEndpoints().stream()
                .map(u -> u + "/")
                .collect(Collectors.toList());
        CONFIG = new MirrorConfig(
                "app-config",
                "app_config_last_good_url",
                HARDCODED_URLS,
                dynamicUrls);
    }

    /** Given a {@link Interfaces} service bound to a mirror URL,
     * produce the Retrofit {@link Call} to execute. */
    public interface ApiCall<T> {
        Call<T> apply(Interfaces api);
    }

    public interface Interfaces {
        @GET("config/app")
        Call<AppConfig> getAppConfig();
    }

    /**
     * Run {@code builder} against the configured mirror list with
     * failover. A non-2xx response is treated as a failure.
     */
    public static <T> Response<T> execute(ApiCall<T> builder) throws IOException {
        // The lambda runs once per mirror tried. It returns only successful responses, and success
        // is logged only after the status check.
        return MirrorFailover.executeBlocking(IxriTra.context(), CONFIG, baseUrl -> {
            Interfaces service = retrofitFor(baseUrl).create(Interfaces.class);
            Call<T> call = builder.apply(service);
            Response<T> response = call.execute();
            if (!response.isSuccessful()) {
                // Retrofit returns unsuccessful responses without
                // throwing, so report them as IOException.
                throw new java.io.IOException("HTTP " + response.code() + " from " + baseUrl);
            }
            MirrorLogger.verbose(CONFIG.getName(),
                    "success HTTP " + response.code() + " from " + baseUrl);
            return response;
        });
    }

    /**
     * A new Retrofit instance is built for each base URL attempted, but all of them share
     * IxriTraHttpClient's shared client.
     */
    private static Retrofit retrofitFor(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(IxriTraHttpClient.getShared())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
