package com.valrobex.lupingds.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service of the floating ball.
 */
public class SmartViewService extends Service {

    public static void stop(Context context) {
        context.stopService(new Intent(context, SmartViewService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
