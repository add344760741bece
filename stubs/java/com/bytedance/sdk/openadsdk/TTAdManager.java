package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the toutiao SDK's ad manager (see TTAdSdk). */
public final class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
