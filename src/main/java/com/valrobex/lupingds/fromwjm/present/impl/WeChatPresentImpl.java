package com.valrobex.lupingds.fromwjm.present.impl;

import com.valrobex.lupingds.fromwjm.view.IWeChatCallback;

/**
 * WeChat sign-in's presenter. WeChat's answer reaches no screen of the app (it has no WeChat
 * entry activity), so no request goes out here; screens only register with it.
 */
public class WeChatPresentImpl extends BasePresentImpl<IWeChatCallback> {
    private static final WeChatPresentImpl INSTANCE = new WeChatPresentImpl();

    public static WeChatPresentImpl getInstance() {
        return INSTANCE;
    }
}
