package org.ixritra.sdk;

public final class BuildConfig {
  /** Fixed mirrors of the app-config server (no trailing "/"): this machine. */
  public static final String[] APP_CONFIG_ENDPOINTS = { "http://127.0.0.1:6880" };
}
