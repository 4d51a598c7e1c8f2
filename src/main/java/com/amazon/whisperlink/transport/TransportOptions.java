/*
 * Carries an external channel's connection settings, filled in through Builder and read-only once
 * built. build copies the builder's fields, so changing the builder afterwards leaves options
 * already built unchanged.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;

/** What an external channel needs to open a transport: the route and the timeouts. */
public class TransportOptions {
    /**
     * Null when never set; TExternalSocketFactory then returns no transport.
     */
    private final Route connInfo;
    /**
     * Both timeouts stay 0 when never set, which for Java sockets means no limit.
     */
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Only the secure transport uses it; without it, TExternalSocketFactory returns no secure
     * transport.
     */
    private final PasswordProvider passwordProvider;

    private TransportOptions(Builder builder) {
        this.connInfo = builder.connInfo;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.passwordProvider = builder.passwordProvider;
    }

    public Route getConnInfo() {
        return connInfo;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public PasswordProvider getPasswordProvider() {
        return passwordProvider;
    }

    public static class Builder {
        private Route connInfo;
        private int connectTimeout;
        private int readTimeout;
        private PasswordProvider passwordProvider;

        public Builder connInfo(Route connInfo) {
            this.connInfo = connInfo;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder passwordProvider(PasswordProvider passwordProvider) {
            this.passwordProvider = passwordProvider;
            return this;
        }

        /**
         * Each call makes a new options object, so one builder can produce several, each
         * reflecting the fields at its own call.
         */
        public TransportOptions build() {
            return new TransportOptions(this);
        }
    }
}
