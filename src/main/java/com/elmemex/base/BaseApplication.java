/*
 * Keeps the running Application in static fields so other code can reach a Context and a
 * main-thread Handler. At startup it also opens the app's preferences store and registers one
 * activity lifecycle callback.
 */
package com.elmemex.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elmemex.base.ads.LifecycleCallbacks;
import com.elmemex.base.util.SharedPreferencesUtil;

public class BaseApplication extends Application {

    public static BaseApplication sInstance;
    private static Handler mMainThreadHandler;
    public static String leftVideoTimeStr;
    public static int orientation;
    public static boolean isRecording = false;

    public static boolean doNotShowAd = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        initPrefs();
        // Created in onCreate on the main thread, so the no-argument Handler binds to the main
        // looper; getMainHandler returns null until onCreate has run.
        mMainThreadHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
            }
        };
        registerActivityLifecycleCallbacks(LifecycleCallbacks.Companion.getInstance());
    }

    protected void initPrefs() {
        // The file name is the package name plus _prefutil, e.g. com.example.app gives
        // com.example.app_prefutil.
        SharedPreferencesUtil.init(getApplicationContext(),
                getPackageName() + "_prefutil",
                Context.MODE_PRIVATE);
    }

    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    public static Context getBaseAppContext() {
        return sInstance;
    }
}
