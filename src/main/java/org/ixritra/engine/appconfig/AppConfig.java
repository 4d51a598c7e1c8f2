package org.ixritra.engine.appconfig;

/**
 * Gson model of the config/app answer. Nothing in the app reads a field of it yet, so it declares
 * none; Gson skips the fields it does not know.
 */
public class AppConfig {
}
