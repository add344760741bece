package com.valrobex.lupingds.xfloatview.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.valrobex.lupingds.event.DismissFloat;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the overlay permission that the floating window needs.
 */
public class FloatWindowPermission {
    /** Request code of the overlay settings page; its answer goes to the activity's onActivityResult. */
    public static final int REQUEST_CODE = 10087;
    private static final FloatWindowPermission INSTANCE = new FloatWindowPermission();

    public static FloatWindowPermission getInstance() {
        return INSTANCE;
    }

    /**
     * The dialog that leads to the overlay settings page, or null when the permission is held.
     * Declining turns the floating window off.
     */
    public Dialog applyFloatWindowPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("悬浮窗权限")
                .setMessage("显示录屏悬浮窗需要开启悬浮窗权限，是否前往开启？")
                .setPositiveButton("去开启", (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())), REQUEST_CODE))
                .setNegativeButton("取消", (dialog, which) -> EventBus.getDefault().post(new DismissFloat()))
                .show();
    }
}
