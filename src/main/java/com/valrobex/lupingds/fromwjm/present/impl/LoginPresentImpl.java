/*
 * Handles login with phone number and password through one shared presenter instance. toLogin
 * posts to the user server and reports onLoginError or onLoginSuccess to every registered
 * callback.
 */
package com.valrobex.lupingds.fromwjm.present.impl;

import com.valrobex.lupingds.fromwjm.bean.LoginBean;
import com.valrobex.lupingds.fromwjm.view.ILoginCallback;

import java.util.Map;

public class LoginPresentImpl extends BasePresentImpl<ILoginCallback> {
    private static final LoginPresentImpl INSTANCE = new LoginPresentImpl();

    public static LoginPresentImpl getInstance() {
        return INSTANCE;
    }

    /** Logs in with mobile and md5 password; a refusal reports the server's message. */
    public void toLogin(Map<String, String> params) {
        request("user/login", params, LoginBean.class, (callback, bean) -> {
            if (bean == null) {
                callback.onLoginError("网络异常，请稍后重试");
            } else if (bean.getRet() != 200 || bean.getData() == null) {
                // A non-200 ret and a missing data block both count as a refusal, so
                // onLoginSuccess always gets a bean that has data.
                callback.onLoginError(bean.getMsg());
            } else {
                callback.onLoginSuccess(bean);
            }
        });
    }
}
