/*
 * Each of the four steps has a pair of methods: one carrying the parsed answer of that step, and
 * one without arguments for its failure. The check, registration and login beans are the same
 * types IThirdlyLoginCallback uses.
 */
package com.valrobex.lupingds.fromwjm.view;

import com.valrobex.lupingds.fromwjm.bean.LoginBean;
import com.valrobex.lupingds.fromwjm.bean.RegisterBean;
import com.valrobex.lupingds.fromwjm.bean.ThirdlyRegisterBean;
import com.valrobex.lupingds.fromwjm.bean.WeiXinBean;

/**
 * WeChat sign-in, step by step: authorisation, registration check, registration, login.
 */
public interface IWeChatCallback extends IBaseCallback {
    /**
     * Only authorisation has a bean of its own, WeiXinBean.
     */
    void onWxAccreditSuccess(WeiXinBean weiXinBean);

    void onWxAccreditError();

    void onCheckWxRegisterSuccess(RegisterBean bean);

    void onCheckWxError();

    void onWxRegisterSuccess(ThirdlyRegisterBean thirdlyRegisterBean);

    void onWxRegisterError();

    void onWxLoginSuccess(LoginBean loginBean);

    void onWxLoginError();
}
