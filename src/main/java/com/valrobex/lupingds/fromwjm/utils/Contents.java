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
}
