package com.valrobex.lupingds.xfloatview.surfacecamera.Cameras;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows a camera's preview on a SurfaceView: the camera opens when the surface is created and is
 * released when it is destroyed, or by release().
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceHolder implements SurfaceHolder.Callback {
    private Activity activity;
    private int facing;
    private Camera camera;

    /** The front camera's preview. */
    public void setCameraSurfaceHolder(Activity activity, SurfaceView surfaceView) {
        setCameraSurfaceHolder(activity, surfaceView, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** The preview of the first camera facing the given way (Camera.CameraInfo.CAMERA_FACING_*). */
    public void setCameraSurfaceHolder(Activity activity, SurfaceView surfaceView, int facing) {
        this.activity = activity;
        this.facing = facing;
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) continue;
            try {
                camera = Camera.open(id);
                camera.setDisplayOrientation(displayOrientation(info));
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                release();
            }
            return;
        }
    }

    /** Turns the picture upright for the screen's rotation, as Camera.setDisplayOrientation's docs do. */
    private int displayOrientation(Camera.CameraInfo info) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90
                : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    public void release() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
