/*
 * Reads values about the app's own package from the package manager: a manifest meta-data value as
 * text, and the version name. Each returns an empty string when the lookup throws
 * NameNotFoundException.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * A meta-data value of the application's manifest entry, or "" when it is missing.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Values that are not strings, such as numbers or booleans, become text through
                // String.valueOf; for example, an integer 5 gives "5".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup names this app's own package, but the checked exception must still be
            // handled; here it yields an empty string.
            return "";
        }
    }
}
