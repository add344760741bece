package com.valrobex.lupingds.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import androidx.core.content.ContextCompat;

import com.elmemex.base.util.SharedPreferencesUtil;
import com.valrobex.lupingds.interfaces.MediaProjectionNotificationEngine;
import com.valrobex.lupingds.interfaces.MediaRecorderCallback;
import com.valrobex.lupingds.interfaces.ScreenCaptureCallback;
import com.valrobex.lupingds.service.MediaProjectionService;
import com.valrobex.lupingds.service.SmartViewService;

/**
 * Entry to screen capture: starts the capture service, asks the user's consent, and hands the
 * record and screenshot calls to the service while it runs.
 */
public class MediaProjectionHelper {
    /** Request code of the consent screen; its answer goes to the activity's onActivityResult. */
    public static final int REQUEST_CODE = 10086;
    private static final MediaProjectionHelper INSTANCE = new MediaProjectionHelper();

    private MediaProjectionNotificationEngine notificationEngine;
    private MediaProjectionService service;
    private Activity activity;
    private boolean hasFloat;
    private boolean isLandScape;

    public static MediaProjectionHelper getInstance() {
        return INSTANCE;
    }

    public void setNotificationEngine(MediaProjectionNotificationEngine notificationEngine) {
        this.notificationEngine = notificationEngine;
    }

    public MediaProjectionNotificationEngine getNotificationEngine() {
        return notificationEngine;
    }

    /** Called by the capture service when it starts and, with null, when it ends. */
    public void setService(MediaProjectionService service) {
        this.service = service;
    }

    /**
     * Starts the capture service and asks for consent; the answer goes to
     * createVirtualDisplay. With hasFloat the floating window shows once consent is given.
     * hasVoice is not kept: each recording reads the sound choice when it starts.
     */
    public void startService(Activity activity, boolean hasFloat, boolean hasVoice, boolean isLandScape) {
        if (activity == null) return;
        this.activity = activity;
        this.hasFloat = hasFloat;
        this.isLandScape = isLandScape;
        ContextCompat.startForegroundService(activity, new Intent(activity, MediaProjectionService.class));
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** Whether the capture service runs with the user's consent. */
    public boolean isServiceOn() {
        return service != null && service.hasProjection();
    }

    /** Takes the consent (the result of the consent screen) into the capture service. */
    public void createVirtualDisplay(int requestCode, int resultCode, Intent data,
                                     boolean isScreenCaptureEnable, boolean isMediaRecorderEnable) {
        if (service == null || requestCode != REQUEST_CODE) return;
        service.setProjection(resultCode, data, isScreenCaptureEnable);
        if (hasFloat && service.hasProjection() && !SmartViewService.isRunning()) {
            SmartViewService.start(activity);
        }
    }

    /** Records with the sound choice ("has_voice") in force now, also on a reused capture. */
    public void startMediaRecorder(MediaRecorderCallback callback) {
        if (service == null) callback.onFail();
        else service.startRecorder(callback, SharedPreferencesUtil.getInstance().getBoolean("has_voice"), isLandScape);
    }

    public void pauseMediaRecorder() {
        if (service != null) service.pauseRecorder();
    }

    public void resumeMediaRecorder() {
        if (service != null) service.resumeRecorder();
    }

    public void stopMediaRecorder() {
        if (service != null) service.stopRecorder();
    }

    public void capture(ScreenCaptureCallback callback) {
        if (service == null) callback.onFail();
        else service.capture(callback);
    }

    /** Ends any recording, gives the consent back and stops the capture service. */
    public void stopService(Context context) {
        if (service != null) service.release();
        if (context != null) context.stopService(new Intent(context, MediaProjectionService.class));
    }
}
