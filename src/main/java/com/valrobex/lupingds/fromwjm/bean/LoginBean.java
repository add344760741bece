package com.valrobex.lupingds.fromwjm.bean;

/**
 * The user server's answer to a login: the user's id and VIP state in data.
 */
public class LoginBean {
    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        /** VIP level; 0 for none. */
        private int vip;
        private String vipexpiretime;

        public String getId() {
            return id;
        }

        public int getVip() {
            return vip;
        }

        public String getVipexpiretime() {
            return vipexpiretime;
        }
    }
}
