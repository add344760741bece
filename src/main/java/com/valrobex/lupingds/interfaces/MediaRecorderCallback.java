package com.valrobex.lupingds.interfaces;

import java.io.File;

/**
 * Told how a recording ended: the saved file, or a failure.
 */
public class MediaRecorderCallback {
    public void onSuccess(File file) {
    }

    public void onFail() {
    }
}
