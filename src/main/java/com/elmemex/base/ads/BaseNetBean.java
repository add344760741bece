package com.elmemex.base.ads;

/**
 * Status part of every server answer: ret 200 means success, msg says why otherwise.
 */
public class BaseNetBean {
    int ret;
    String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
