/*
 * createSystem returns a builder with the app icon and the app name as title, after registering
 * the low-importance "screen_record" channel on Android O and later. Callers add the rest of the
 * content and build it; MediaProjectionService builds it as it is when no notification engine is
 * set.
 */
package com.valrobex.lupingds.notifycation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valrobex.lupingds.MRApplication;
import com.valrobex.lupingds.R;

/**
 * Builds the app's notifications on its one channel.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "screen_record";
    private static final NotificationHelper INSTANCE = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public NotificationCompat.Builder createSystem() {
        Context context = MRApplication.getBaseAppContext();
        // Registering an existing channel id again adds no second channel, so repeating this on
        // every call causes no duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon_float)
                .setContentTitle(context.getString(R.string.app_name));
    }
}
