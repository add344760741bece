package com.mask.photo.interfaces;

import java.io.File;

/**
 * Stand-in for the photo library's save callback (not served): told where a bitmap was saved, or why
 * it was not.
 */
public class SaveBitmapCallback {
    public void onSuccess(File file) {
    }

    public void onFail(Exception e) {
    }
}
