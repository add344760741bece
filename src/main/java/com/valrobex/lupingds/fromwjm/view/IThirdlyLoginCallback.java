package com.valrobex.lupingds.fromwjm.view;

import com.valrobex.lupingds.fromwjm.bean.LoginBean;
import com.valrobex.lupingds.fromwjm.bean.RegisterBean;
import com.valrobex.lupingds.fromwjm.bean.ThirdlyRegisterBean;

/**
 * QQ sign-in against the user server. The success methods get any answer of the server, whose
 * ret the callback checks; the error methods mean no answer came.
 */
public interface IThirdlyLoginCallback extends IBaseCallback {
    void onCheckThirdlyRegisterSuccess(RegisterBean bean);

    void onCheckError();

    void onThirdlyRegisterSuccess(ThirdlyRegisterBean bean);

    void onThirdlyRegisterError();

    void onThirdlyLoginSuccess(LoginBean loginBean);

    void onThirdlyLoginError();
}
