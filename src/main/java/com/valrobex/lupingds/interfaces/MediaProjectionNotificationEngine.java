package com.valrobex.lupingds.interfaces;

import android.app.Notification;

/**
 * Makes the notification that the screen-capture service shows while it runs.
 */
public interface MediaProjectionNotificationEngine {
    Notification getNotification();
}
