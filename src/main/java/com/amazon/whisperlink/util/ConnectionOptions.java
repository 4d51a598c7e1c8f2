/*
 * Per-connect settings built through the nested Builder: build() copies the builder's read and
 * idle timeouts into the new object, whose getters expose them along with the channel set and the
 * data-channel filter.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.transport.TransportFeatures;

/** Options of one connect: timeouts, the channel set to use, and a requested data channel. */
public class ConnectionOptions {
    private final int readTimeout;
    private final int idleTimeout;
    private String communicationChannels;
    private TransportFeatures.TransportFeaturesFilter dataChannelFilter;

    private ConnectionOptions(Builder builder) {
        this.readTimeout = builder.readTimeout;
        this.idleTimeout = builder.idleTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    /** "FILTERED_CHANNELS" makes a connect try only the channels it was given. */
    public String getCommunicationChannels() {
        return communicationChannels;
    }

    public boolean isDataChannelRequested() {
        // A data channel counts as requested exactly when a filter is present; a null filter means
        // none was requested.
        return dataChannelFilter != null;
    }

    public TransportFeatures.TransportFeaturesFilter getDataChannelFilter() {
        return dataChannelFilter;
    }

    public static class Builder {
        /**
         * Both timeouts default to 0 when their setter is never called, and build() passes that 0
         * through unchanged.
         */
        private int readTimeout;
        private int idleTimeout;

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder idleTimeout(int idleTimeout) {
            this.idleTimeout = idleTimeout;
            return this;
        }

        public ConnectionOptions build() {
            return new ConnectionOptions(this);
        }
    }
}
