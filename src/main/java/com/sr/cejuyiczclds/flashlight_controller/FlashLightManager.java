package com.sr.cejuyiczclds.flashlight_controller;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/** Turns the torch of the camera that has a flash on and off; does nothing without such a camera. */
public class FlashLightManager {
    private static final FlashLightManager INSTANCE = new FlashLightManager();
    private CameraManager cameraManager;
    private String cameraId;
    private boolean on;

    public static FlashLightManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        cameraId = null;
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    return;
                }
            }
        } catch (CameraAccessException e) {
            cameraId = null;
        }
    }

    public boolean getFlashLightState() {
        return on;
    }

    public void startFlashLight(boolean on) {
        if (cameraId == null) return;
        try {
            cameraManager.setTorchMode(cameraId, on);
            this.on = on;
        } catch (CameraAccessException e) {
            // The camera is busy or gone: the torch keeps its state.
        }
    }

    public void killFlashLight() {
        startFlashLight(false);
    }
}
