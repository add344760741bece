package com.valrobex.lupingds.library.view.listener;

import android.view.View;

/**
 * Told how far a picture has loaded, on the progress layout shown meanwhile.
 */
public interface OnOriginProgressListener {
    void progress(View progressLayout, int progress);

    void finish(View progressLayout);
}
