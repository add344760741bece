package com.valrobex.lupingds.fromwjm.view;

import com.valrobex.lupingds.fromwjm.bean.LoginBean;

public interface ILoginCallback extends IBaseCallback {
    void onLoginSuccess(LoginBean loginBean);

    /** The server's message, or a network message when no answer came. */
    void onLoginError(String msg);
}
