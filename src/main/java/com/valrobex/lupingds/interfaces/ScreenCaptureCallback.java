package com.valrobex.lupingds.interfaces;

import android.graphics.Bitmap;

/**
 * Told how a screenshot went: the picture, or a failure (no capture service).
 */
public class ScreenCaptureCallback {
    public void onSuccess(Bitmap bitmap) {
    }

    public void onFail() {
    }
}
