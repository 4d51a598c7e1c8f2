package org.ixritra.engine;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "org.ixritra.engine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "acestreamGoogleArmv7";
  public static final String FLAVOR_brand = "ixritra";
  public static final String FLAVOR_arch = "armv7";
  public static final String FLAVOR_distribution = "google";
  public static final boolean USE_INPROC_ENGINE = true;
  public static final boolean enableDebugLogging = true;
  public static final boolean USE_INPROC_TORRSERVER = true;
  public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "org.ixritra.default_notification_channel";
  public static final String SERVICE_NOTIFICATION_CHANNEL_ID = "org.ixritra.service_notification_channel";
  public static final int pythonVersion = 3;
  public static final boolean canSignRequests = false;
  public static final boolean allowExternalPlayers = true;
  public static final String ALERTS_NOTIFICATION_CHANNEL_ID = "org.ixritra.important_notification_channel";
}
