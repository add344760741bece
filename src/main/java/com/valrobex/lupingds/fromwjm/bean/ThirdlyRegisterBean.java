package com.valrobex.lupingds.fromwjm.bean;

/**
 * The user server's answer to registering a QQ or WeChat account.
 */
public class ThirdlyRegisterBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
