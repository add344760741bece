package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the GDT ad SDK: it serves the placeholder ad of stubs.AdPlaceholder. Every load with
 * a position id succeeds; one with an empty id fails with code 4001.
 */
public final class GDTAdSdk {
    public static final int NO_POS_ID = 4001;
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static boolean isInitialized() {
        return appId != null && !appId.isEmpty();
    }
}
