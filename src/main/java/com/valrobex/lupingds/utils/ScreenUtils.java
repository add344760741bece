/*
 * Reads the default display's size in pixels from the window manager and turns dp into px by a
 * display density, rounding to the nearest pixel.
 */
package com.valrobex.lupingds.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /** The screen width in px; with real, including the system bars. */
    public static int getScreenWidth(Context context, boolean real) {
        return metrics(context, real).widthPixels;
    }

    public static int getScreenHeight(Context context, boolean real) {
        return metrics(context, real).heightPixels;
    }

    private static DisplayMetrics metrics(Context context, boolean real) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full panel size, while getMetrics gives the area left to apps,
        // which is smaller when system bars take space.
        if (real) wm.getDefaultDisplay().getRealMetrics(metrics);
        else wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.0, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Takes the density from the system resources, so it needs no Context.
     */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
