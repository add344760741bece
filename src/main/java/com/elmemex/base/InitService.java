/*
 * Runs one-time SDK setup on the IntentService worker thread. start records the Application in a
 * static field and sends an intent carrying APP_INIT_ACTION. On Android O and later, onCreate
 * promotes the service to the foreground. onHandleIntent then dispatches that action to
 * handleInitApp. handleInitApp reads the static application, so start must have run first in this
 * process.
 */
package com.elmemex.base;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class InitService extends IntentService {
    public static String APP_INIT_ACTION = "app_init_action";
    private String PACKAGE_NAME;
    private static Application application;

    public InitService() {
        super("com.valrobex.InitService");
    }

    public static void start(Application application) {
        InitService.application = application;
        Intent ins = new Intent(application, InitService.class);
        ins.setAction(APP_INIT_ACTION);
        // From O on, a service started from the background must go through startForegroundService
        // and then call startForeground promptly, which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(ins);
        } else {
            application.startService(ins);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel("40", "App Service",
                            NotificationManager.IMPORTANCE_DEFAULT));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "40");
            // Uses notification id 2 on channel "40". An IntentService stops itself once the
            // intent is handled, which also ends this foreground state.
            startForeground(2, builder.build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equals(APP_INIT_ACTION))
                handleInitApp();
        }
    }

    private void handleInitApp() {
        PACKAGE_NAME = application.getPackageName();
        RxFFmpegInvoke.getInstance().setDebug(false);
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

}
