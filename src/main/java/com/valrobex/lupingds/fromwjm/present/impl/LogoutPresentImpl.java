/*
 * Handles account cancellation through one shared presenter. toLogout posts the id to user/logout
 * and reports onLogoutError when no answer parses, else onLogoutSuccess.
 */
package com.valrobex.lupingds.fromwjm.present.impl;

import com.valrobex.lupingds.fromwjm.bean.RegisterBean;
import com.valrobex.lupingds.fromwjm.view.ILogoutCallback;

import java.util.Collections;

public class LogoutPresentImpl extends BasePresentImpl<ILogoutCallback> {
    private static final LogoutPresentImpl INSTANCE = new LogoutPresentImpl();

    public static LogoutPresentImpl getInstance() {
        return INSTANCE;
    }

    /** Cancels the account with this id on the server. */
    public void toLogout(String id) {
        request("user/logout", Collections.singletonMap("id", id), RegisterBean.class, (callback, bean) -> {
            // onLogoutSuccess receives the bean whatever its ret, so callbacks must check ret
            // themselves.
            if (bean == null) callback.onLogoutError();
            else callback.onLogoutSuccess(bean);
        });
    }
}
