package com.valrobex.lupingds.fromwjm.utils;

public class Contents {
    public static final String APP_PACKAGE = "com.valrobex.lupingds";
    /** The user server: accounts, login, registration, QQ and WeChat sign-in. */
    public static final String USER_HOST = "http://203.0.113.2:8080/";

    /**
     * The user server to call: the "user_host" system property, else USER_HOST.
     */
    public static String host() {
        return System.getProperty("user_host", USER_HOST);
    }

    /** WeChat's sign-in service, which gives the openId of a sign-in code. */
    public static final String WX_HOST = "https://api.weixin.qq.com/";
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /** The type of a WeChat account on the user server and in SpUtil ("1" is QQ, "2" phone). */
    public static final String WX_TYPE = "3";

    /**
     * WeChat's sign-in service to call: the "wx_host" system property, else WX_HOST.
     */
    public static String wxHost() {
        return System.getProperty("wx_host", WX_HOST);
    }
}
