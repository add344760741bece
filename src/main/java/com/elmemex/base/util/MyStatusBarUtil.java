/*
 * Puts an activity into sticky immersive mode. Given focus, it hides the status and navigation
 * bars and lays the content out behind them, so the content keeps its size when the bars appear.
 */
package com.elmemex.base.util;

import android.app.Activity;
import android.view.View;

public class MyStatusBarUtil {

    /**
     * Hides the status and navigation bars while the window has focus.
     */
    public static void fullScreenWindow(boolean hasFocus, Activity activity) {
        // When hasFocus is false, the current flags are left as they are.
        if (hasFocus) {
            // With IMMERSIVE_STICKY, a swipe shows the bars only briefly and does not clear the
            // hide flags.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
