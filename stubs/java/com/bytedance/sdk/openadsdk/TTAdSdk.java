package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the toutiao (Pangle/CSJ) ad SDK: it serves the placeholder ad of stubs.AdPlaceholder.
 */
public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        // The context is ignored; unlike the SDK, only the config is kept.
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            callback.fail(4000, "appId is empty");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
