/*
 * The static start and stop wrap startService and stopService. start also remembers a calling
 * activity weakly, so onCreate can pass it to the SmartView. The running flag is set in onCreate
 * and cleared in onDestroy, so callers can check it without binding. Orientation changes go to
 * BaseApplication.orientation and to the view's anchor.
 */
package com.valrobex.lupingds.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.elmemex.base.BaseApplication;
import com.valrobex.lupingds.xfloatview.smart.SmartAnchorView;
import com.valrobex.lupingds.xfloatview.smart.SmartView;

import java.lang.ref.WeakReference;

/**
 * Shows the floating ball (a SmartView) while it runs and removes it when stopped.
 */
public class SmartViewService extends Service {
    /**
     * Weak, so the service does not keep a finished activity alive; get() returns null if the
     * activity was collected or never given.
     */
    private static WeakReference<Activity> starter = new WeakReference<>(null);
    private static boolean running;
    private SmartView smartView;

    /** The SmartView needs the activity that starts it, so start it from one. */
    public static void start(Context context) {
        if (context == null) return;
        // A context that is not an activity keeps the previously remembered activity, which may be
        // none.
        if (context instanceof Activity) starter = new WeakReference<>((Activity) context);
        context.startService(new Intent(context, SmartViewService.class));
    }

    public static void stop(Context context) {
        if (context != null) context.stopService(new Intent(context, SmartViewService.class));
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Built once per service instance; start() while the service is already running does not
        // rebuild it, since onCreate runs only on creation.
        smartView = new SmartView(this, starter.get());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Keeps the camera anchor's shape with the screen's orientation. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BaseApplication.orientation = newConfig.orientation;
        SmartAnchorView anchorView = smartView.getAnchorView();
        // A SmartView without an anchor view skips the rotation.
        if (anchorView != null) anchorView.screenRotate(newConfig.orientation);
    }

    @Override
    public void onDestroy() {
        running = false;
        smartView.destroy();
        super.onDestroy();
    }
}
