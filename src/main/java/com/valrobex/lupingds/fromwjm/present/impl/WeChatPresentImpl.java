/*
 * A shared singleton presenter whose calls are independent of each other. The caller chains them,
 * calling accredit first and putting the resulting openid into the params of the later three.
 * Apart from accredit, whose error also covers a missing openid, errors are reported only when no
 * answer parses. Success beans carry whatever ret the server sent.
 */
package com.valrobex.lupingds.fromwjm.present.impl;

import android.net.Uri;

import com.valrobex.lupingds.fromwjm.bean.LoginBean;
import com.valrobex.lupingds.fromwjm.bean.RegisterBean;
import com.valrobex.lupingds.fromwjm.bean.ThirdlyRegisterBean;
import com.valrobex.lupingds.fromwjm.bean.WeiXinBean;
import com.valrobex.lupingds.fromwjm.utils.Contents;
import com.valrobex.lupingds.fromwjm.view.IWeChatCallback;

import java.util.Map;

/**
 * WeChat sign-in: the code of WeChat's answer gives WeChat's user (accredit); its openId is then
 * checked, registered and logged in on the user server with type Contents.WX_TYPE, as QQ's is
 * with "1".
 */
public class WeChatPresentImpl extends BasePresentImpl<IWeChatCallback> {
    private static final WeChatPresentImpl INSTANCE = new WeChatPresentImpl();

    public static WeChatPresentImpl getInstance() {
        return INSTANCE;
    }

    public void accredit(String code) {
        // The GET address is built from wxHost(), so the "wx_host" system property can redirect
        // it. Uri.Builder percent-encodes each query value, so a code with reserved characters
        // stays intact.
        String url = Uri.parse(Contents.wxHost() + "sns/oauth2/access_token").buildUpon()
                .appendQueryParameter("appid", Contents.WX_APP_ID)
                .appendQueryParameter("secret", Contents.WX_APP_SECRET)
                .appendQueryParameter("code", code)
                .appendQueryParameter("grant_type", "authorization_code").build().toString();
        requestGet(url, WeiXinBean.class, (callback, bean) -> {
            // A parsed answer without an openid, as when the code is refused, is reported as an
            // accredit failure, so onWxAccreditSuccess always has an openid.
            if (bean == null || bean.getOpenid() == null) callback.onWxAccreditError();
            else callback.onWxAccreditSuccess(bean);
        });
    }

    public void checkRegister(Map<String, String> params) {
        request("user/thirdCheck", params, RegisterBean.class, (callback, bean) -> {
            if (bean == null) callback.onCheckWxError();
            else callback.onCheckWxRegisterSuccess(bean);
        });
    }

    public void toRegister(Map<String, String> params) {
        request("user/thirdRegister", params, ThirdlyRegisterBean.class, (callback, bean) -> {
            if (bean == null) callback.onWxRegisterError();
            else callback.onWxRegisterSuccess(bean);
        });
    }

    public void toLogin(Map<String, String> params) {
        request("user/thirdLogin", params, LoginBean.class, (callback, bean) -> {
            if (bean == null) callback.onWxLoginError();
            else callback.onWxLoginSuccess(bean);
        });
    }
}
