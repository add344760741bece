package com.valrobex.lupingds.fromwjm.bean;

/**
 * The user server's answer to register, reset, logout and the registration check; for the check,
 * data is "1" when the account is registered and "0" when not.
 */
public class RegisterBean {
    private int ret;
    private String msg;
    private String data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
