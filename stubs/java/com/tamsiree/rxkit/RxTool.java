package com.tamsiree.rxkit;

import android.content.Context;

/**
 * Stand-in for RxTool's entry point (not served): keeps the application context that the
 * context-free RxToast calls use. The application calls init(Context) once in onCreate.
 */
public class RxTool {
    private static Context context;

    public static void init(Context context) {
        RxTool.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
