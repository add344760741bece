package com.valrobex.lupingds.fromwjm.bean;

/**
 * WeChat's answer to a sign-in code: the user's openid, missing when the code is refused.
 */
public class WeiXinBean {
    private String openid;

    public String getOpenid() {
        return openid;
    }
}
