package com.valrobex.lupingds.fromwjm.utils;

import android.content.Context;

import com.elmemex.base.util.PackageUtils;

public class PackageUtil {

    public static String getAppMetaData(Context context, String key) {
        return PackageUtils.getAppMetaData(context, key);
    }

    /**
     * The string resId with this app's name (the APP_NAME meta-data) filled in for its %s, so one
     * text serves every app of the platform.
     */
    public static String difPlatformName(Context context, int resId) {
        return context.getString(resId, getAppMetaData(context, "APP_NAME"));
    }
}
