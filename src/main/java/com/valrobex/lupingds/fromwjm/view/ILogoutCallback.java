package com.valrobex.lupingds.fromwjm.view;

import com.valrobex.lupingds.fromwjm.bean.RegisterBean;

public interface ILogoutCallback extends IBaseCallback {
    /** Any answer of the server, ret 200 or not. */
    void onLogoutSuccess(RegisterBean registerBean);

    void onLogoutError();
}
