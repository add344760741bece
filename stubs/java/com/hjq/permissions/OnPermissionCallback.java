package com.hjq.permissions;

import java.util.List;

/** Stand-in for XXPermissions (see XXPermissions): told which permissions were granted or denied. */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
