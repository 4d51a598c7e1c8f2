package org.ixritra.resolver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.ixritra.engine.R;

/**
 * The app's own name resolver, read from settings (default SharedPreferences):
 * "resolver_hosts" ("host=address" pairs, default R.string.resolver_hosts),
 * "resolver_webview" (use it for WebView requests, default R.bool.resolver_webview) and
 * "app_config_endpoints" (extra app-config mirrors, default R.string.app_config_endpoints).
 */
public class Resolver {
    public static final String PREF_HOSTS = "resolver_hosts";
    public static final String PREF_WEBVIEW = "resolver_webview";
    public static final String PREF_APP_CONFIG_ENDPOINTS = "app_config_endpoints";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private Resolver(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A view of the current settings; cheap, so each call makes one. */
    public static Resolver getInstance(Context context) {
        return new Resolver(context.getApplicationContext());
    }

    public boolean useCustomResolverForWebView() {
        return mPrefs.getBoolean(PREF_WEBVIEW, mContext.getResources().getBoolean(R.bool.resolver_webview));
    }

    public boolean has(String host) {
        return address(host) != null;
    }

    /** The addresses the resolver knows for a host. */
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        String address = address(host);
        if (address == null) {
            throw new UnknownHostException(host);
        }
        return Collections.singletonList(InetAddress.getByName(address));
    }

    public List<String> getAppConfigEndpoints() {
        return list(mPrefs.getString(PREF_APP_CONFIG_ENDPOINTS, mContext.getString(R.string.app_config_endpoints)));
    }

    private String address(String host) {
        for (String pair : list(mPrefs.getString(PREF_HOSTS, mContext.getString(R.string.resolver_hosts)))) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equalsIgnoreCase(host)) {
                return parts[1];
            }
        }
        return null;
    }

    private static List<String> list(String value) {
        List<String> items = new ArrayList<>(Arrays.asList(value.trim().split("\\s+")));
        items.remove("");
        return items;
    }
}
