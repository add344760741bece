/*
 * Sends the user to the MIUI security center's permission editor for this app, and falls back to
 * the standard app details settings page when that activity is not found.
 */
package com.valrobex.lupingds.xfloatview.permission.rom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class MiuiUtils {

    /** Opens MIUI's permission editor of this app, else the app's settings page. */
    public static void jumpToPermissionsEditorActivity(Activity activity) {
        // An explicit component inside the security center, with this app's package passed as
        // extra_pkgname.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR")
                .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                .putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
