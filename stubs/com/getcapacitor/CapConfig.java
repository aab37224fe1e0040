/* Stand-in for Capacitor's Android library (not served here): only what MainActivity calls. */
package com.getcapacitor;

import android.content.Context;

public class CapConfig {

    private final String serverUrl;

    private CapConfig(Builder builder) {
        serverUrl = builder.serverUrl;
    }

    /** The URL the bridge loads at start. */
    public String getServerUrl() {
        return serverUrl;
    }

    public static class Builder {

        private String serverUrl;

        public Builder(Context context) {
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public CapConfig create() {
            return new CapConfig(this);
        }
    }
}
