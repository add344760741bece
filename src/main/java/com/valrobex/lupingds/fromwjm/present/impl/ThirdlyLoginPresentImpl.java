/*
 * One shared presenter runs the three user-server steps of third-party sign-in: checkRegister,
 * toThirdlyRegister and toThirdlyLogin. Each posts the caller's params and reports to every
 * registered callback. Each step reports its error callback only when no answer parses. Otherwise
 * the success callback gets the bean with any ret, so callers must read ret and, for the check,
 * data.
 */
package com.valrobex.lupingds.fromwjm.present.impl;

import com.valrobex.lupingds.fromwjm.bean.LoginBean;
import com.valrobex.lupingds.fromwjm.bean.RegisterBean;
import com.valrobex.lupingds.fromwjm.bean.ThirdlyRegisterBean;
import com.valrobex.lupingds.fromwjm.view.IThirdlyLoginCallback;

import java.util.Map;

/**
 * QQ sign-in on the user server, by openId and type ("1" QQ).
 */
public class ThirdlyLoginPresentImpl extends BasePresentImpl<IThirdlyLoginCallback> {
    private static final ThirdlyLoginPresentImpl INSTANCE = new ThirdlyLoginPresentImpl();

    public static ThirdlyLoginPresentImpl getInstance() {
        return INSTANCE;
    }

    public void checkRegister(Map<String, String> params) {
        // This is the same user/thirdCheck path that WeChatPresentImpl uses; only the callbacks
        // differ.
        request("user/thirdCheck", params, RegisterBean.class, (callback, bean) -> {
            if (bean == null) callback.onCheckError();
            else callback.onCheckThirdlyRegisterSuccess(bean);
        });
    }

    public void toThirdlyRegister(Map<String, String> params) {
        request("user/thirdRegister", params, ThirdlyRegisterBean.class, (callback, bean) -> {
            if (bean == null) callback.onThirdlyRegisterError();
            else callback.onThirdlyRegisterSuccess(bean);
        });
    }

    public void toThirdlyLogin(Map<String, String> params) {
        request("user/thirdLogin", params, LoginBean.class, (callback, bean) -> {
            if (bean == null) callback.onThirdlyLoginError();
            else callback.onThirdlyLoginSuccess(bean);
        });
    }
}
