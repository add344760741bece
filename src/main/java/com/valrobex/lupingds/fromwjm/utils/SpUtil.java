package com.valrobex.lupingds.fromwjm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.ads.ADConstants;
import com.elmemex.base.util.SharedPreferencesUtil;
import com.valrobex.lupingds.fromwjm.bean.LoginBean;

/**
 * The signed-in user, in the "user_info" preferences: isLogin, id, vip_level, vip_time, how the
 * user signed in and when. The VIP state also goes to ADConstants.AD_VIP, which spares VIP users
 * the ads.
 */
public class SpUtil {
    /** A login lasts 30 days; after that loginTimeOut() ends it and the user signs in again. */
    private static final long LOGIN_VALID_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static SharedPreferences sp() {
        return BaseApplication.getBaseAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * Stores how the user signs in ("1" QQ or "3" WeChat with openId, "2" phone with mobile and md5
     * password); returns the type for saveUserInfo.
     */
    public static String saveUserType(String type, String mobile, String md5Pwd, String openId) {
        sp().edit().putString("user_type", type).putString("mobile", mobile)
                .putString("password", md5Pwd).putString("openId", openId).apply();
        return type;
    }

    public static void saveUserInfo(LoginBean bean, String userType) {
        LoginBean.DataBean data = bean.getData();
        sp().edit().putBoolean("isLogin", true)
                .putString("id", data.getId())
                .putInt("vip_level", data.getVip())
                .putString("vip_time", data.getVipexpiretime())
                .putString("user_type", userType)
                .putLong("login_time", System.currentTimeMillis())
                .apply();
        SharedPreferencesUtil.getInstance().putBoolean(ADConstants.AD_VIP, data.getVip() > 0);
    }

    public static void deleteUserInfo() {
        sp().edit().clear().apply();
        SharedPreferencesUtil.getInstance().putBoolean(ADConstants.AD_VIP, false);
    }

    /**
     * Whether the stored login is older than 30 days; such a login is deleted.
     */
    public static boolean loginTimeOut() {
        SharedPreferences sp = sp();
        if (!sp.getBoolean("isLogin", false)
                || System.currentTimeMillis() - sp.getLong("login_time", 0) < LOGIN_VALID_MILLIS) {
            return false;
        }
        deleteUserInfo();
        return true;
    }
}
