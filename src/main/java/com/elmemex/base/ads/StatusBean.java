package com.elmemex.base.ads;

/**
 * Settings of one ad type: on or off, its period in seconds (times), the banner's source change
 * period (change_times), and the sources with their shares, both underscore-separated
 * ("toutiao_gdt" with "50_50").
 */
public class StatusBean {
    boolean status;
    int times;
    int change_times;
    String ad_origin;
    String ad_percent;

    public boolean getStatus() {
        return status;
    }

    public int getTimes() {
        return times;
    }

    public int getChange_times() {
        return change_times;
    }

    public String getAd_origin() {
        return ad_origin;
    }

    public String getAd_percent() {
        return ad_percent;
    }
}
