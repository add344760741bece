package com.bytedance.sdk.openadsdk;

/** Stand-in for the toutiao SDK's configuration (see TTAdSdk). */
public final class TTAdConfig {
    final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            // Ignores the app name, which the real builder keeps.
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
