package com.elmemex.base.util;

import com.elmemex.base.ads.ADConstants;

public class AdVIPUtil {

    /**
     * Whether the signed-in user is VIP, as the login last stored it; VIP users see no ads.
     */
    public static boolean isVIP() {
        return SharedPreferencesUtil.getInstance().getBoolean(ADConstants.AD_VIP, false);
    }
}
